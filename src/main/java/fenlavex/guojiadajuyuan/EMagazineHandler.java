/*
 * Turns one SAX parse into two parallel lists that a caller reads once parsing ends. Keys are
 * EMagazineMainForm's start, text and end markers or attribute names, and values are the matching
 * element names, attribute values or text. The getters return the lists themselves, so a caller
 * that edits them changes the record.
 */
package fenlavex.guojiadajuyuan;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Records the magazine document as two parallel lists, in document order. A start tag gives the
 * entry (TAG_START, element name) and then one (attribute name, attribute value) entry per
 * attribute; character data gives (TAG_TEXT, characters); an end tag gives (TAG_END, element
 * name).
 */
public class EMagazineHandler extends DefaultHandler {
	/**
	 * Only add writes to these lists, so both always have the same length and entry i of one pairs
	 * with entry i of the other.
	 */
	private ArrayList<String> _keys		= new ArrayList<String>();
	private ArrayList<String> _values	= new ArrayList<String>();

	public ArrayList<String> GetKeys()
	{
		return _keys;
	}

	public ArrayList<String> GetValues()
	{
		return _values;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// The parser is not namespace aware, so the name arrives as qName.
		add(EMagazineMainForm.TAG_START, qName);
		for(int i = 0; i < attributes.getLength(); i++)
		{
			add(attributes.getQName(i), attributes.getValue(i));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		// A parser may hand one run of text over in pieces: they make one entry.
		String text = new String(ch, start, length);
		int last = _keys.size() - 1;
		// Text is merged only onto a text entry, so runs that a tag separates stay apart; "a &amp;
		// b" handed over in pieces still ends as the single entry "a & b".
		if(last >= 0 && _keys.get(last).equals(EMagazineMainForm.TAG_TEXT))
		{
			_values.set(last, _values.get(last) + text);
		}
		else
		{
			add(EMagazineMainForm.TAG_TEXT, text);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		add(EMagazineMainForm.TAG_END, qName);
	}

	/**
	 * Both lists are appended together here, which keeps them parallel.
	 */
	private void add(String key, String value)
	{
		_keys.add(key);
		_values.add(value);
	}
}

/*
 * Runs a small page through the platform's default SAX parser into an EMagazineHandler and checks
 * both recorded lists entry by entry.
 */
package fenlavex.guojiadajuyuan;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class EMagazineHandlerTest {
	@Test
	public void recordsTagsAttributesInOrderAndEachRunOfTextOnce() throws Exception
	{
		EMagazineHandler handler = new EMagazineHandler();
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		// The entity can make the parser split the Pic text over several characters calls, which
		// must still give one entry; the empty Item gives a start and an end with nothing between.
		reader.parse(new InputSource(new StringReader("<Page No=\"3\" Type=\"2\"><Pic>a &amp; b</Pic><Item/></Page>")));
		assertEquals(Arrays.asList("startTag", "No", "Type", "startTag", "text", "endTag", "startTag", "endTag", "endTag"),
				handler.GetKeys());
		assertEquals(Arrays.asList("Page", "3", "2", "Pic", "a & b", "Pic", "Item", "Item", "Page"), handler.GetValues());
	}
}

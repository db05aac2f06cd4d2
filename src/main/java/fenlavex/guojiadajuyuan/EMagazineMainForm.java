package fenlavex.guojiadajuyuan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Shows the magazine as a ViewFlipper that holds at most three pages: the previous page, the
 * current page (_index) and the next page. Pages are rebuilt from the handler's parallel key and
 * value lists, so every position used here is an index into both lists at once.
 */
public class EMagazineMainForm extends Activity implements GestureDetector.OnGestureListener {
	private final String	 TAG_START_TEXT					= "Text";
	private final String	 TAG_PAGE						= "Page";
	private final String	 TAG_PIC						= "Pic";
	private final String	 TAG_PIC_SRC					= "PicSrc";
	private final String	 TAG_TITLE						= "title";
	private final String	 TAG_SMALLPIC					= "SmallPic";
	private final String	 TAG_TEXTSIZE					= "FontSize";
	private final String	 TAG_WIDTH						= "Width";
	private final String	 TAG_COPYRIGHT					= "Copyright";
	private final String	 TAG_TYPE						= "Type";
	private final String	 TAG_ITEM						= "Item";
	private final String	 TAG_CONTENT_COLOR				= "ContentColor";
	private final String	 TAG_CONTENT_BACK_COLOR			= "ContentBKColor";
	private final String	 TAG_BACK_COVER_URL				= "ApkUrl";
	private final String	 CONTENT_TYPE					= "3";
	/**
	 * Read as UTF-16 by ResolveXml, so the asset must be stored in that encoding.
	 */
	private final String  	 XML_PATH						= "emagazine.Xml";
	private final String	 TEXT_BUTTON_PATH				= "Resource/Pic/textbutton.png"; 
	private final String	 BACK_COVER_PIC_URL_PATH		= "Resource/Pic/apkurl.png";
	
	private final int     	 MENU_PREVIOUS     				= Menu.FIRST;
	private final int     	 MENU_CONTENT      				= Menu.FIRST + 1;
	private final int     	 MENU_NEXT         				= Menu.FIRST + 2;
	private final int     	 MENU_COPYRIGHT    				= Menu.FIRST + 3;
	private final int     	 MENU_MUSIC        				= Menu.FIRST + 4;
	private final int     	 MENU_EXIT         				= Menu.FIRST + 5;	
	
	public final static String TAG_START			= "startTag";
	public final static String TAG_END				= "endTag";
	public final static String TAG_TEXT				= "text";
	
	/**
	 * Fling threshold in screen pixels, not density-independent units.
	 */
	private final int     	 MIN_SLIDE_LEN     				= 120;
	
	EMagazineHandler handler							= new EMagazineHandler();	
	
	public static float 	ZOOM_RATE;
	public static int   	MAX_HEIGHT;
	public static int   	MAX_WIDTH;
	public static int 		SCREEN_WIDTH    									= 0;
	public static int 		SCREEN_HEIGHT   									= 0;	
	public static int 		LEFT_PADDING    									= 0;
	public static int 		TOP_PADDING     									= 0;	
	public static int 		CONTENT_PIC_NO;
			
	/**
	 * _start.get(i) and _end.get(i) are the list positions of page i's start and end Page tags, so
	 * page i is the entry range between them. Pages are zero-based here, but page numbers in the
	 * XML are one-based.
	 */
	private ArrayList<Integer> _start           									= new ArrayList<Integer>();
	private ArrayList<Integer> _end             									= new ArrayList<Integer>();	
	
	private ViewFlipper             				_flipper		    			;
	private GestureDetector							_detector 					;
	private String 									_defMusicPath				;
	private int										_contentPageNo				;
	private String									_copyright					;
	private MediaPlayer 							_pagePlayer					;
	private MediaPlayer 							_defPlayer					;
	
	private int                   					_index          			= 0 ;	
	/**
	 * Player state: 0 means the user switched music off, 1 means a player exists and is playing, 3
	 * means there is no player to release. Starting at 3 keeps the first onPlayMusic call from
	 * stopping a null player.
	 */
	private int										_pageFlag					= 3 ;
	private int										_defFlag					= 3 ;
	private int										_toastFlag					= 0 ;
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // The order matters: the tag positions need the parsed lists, and the zoom rate needs both
        // the screen size and MAX_WIDTH/MAX_HEIGHT. The window setup has to come before
        // findViewById, because it is what sets the content view.
        super.onCreate(savedInstanceState);
        // parse the xml file
        ResolveXml(XML_PATH);
        // set the position of the tag
        setTag();
        // initialize the screen size
        setScreenSize();
        // get max width and max height
        setMaxSize();
        // initialize the screen width, height, padding and zoom rate
        setZoomRate();
        // generate the full screen without title size
        setFullNoTitleScreen(this);
		// the first page view
        _flipper   = findViewById(R.id.vfEMagazine);
		_detector  = new GestureDetector(this);
		_flipper.setDrawingCacheEnabled(false);
		_flipper.setPadding(LEFT_PADDING, TOP_PADDING, LEFT_PADDING, TOP_PADDING);
		// get the content page number 
		_contentPageNo = getContentPageNo();
		// get the content picture number
        CONTENT_PIC_NO = getContentPicNo(_start.get(_contentPageNo - 1), _end.get(_contentPageNo - 1));
        // get the copyright of the magazine
        _copyright = getCopyright();

		// generate view before show
		GenerateMagazine(0);		
		_index++;
		GenerateMagazine(1);
		_index--;		
		_flipper.setDisplayedChild(0);
		// background music
        _defMusicPath = getDefMusicPath();
        // The default track loops. The page track that follows plays once.
        onPlayDefMusic(_defMusicPath);
		// page music control		
        onPlayMusic(getMusicPath());
    }  
    
    /**
	 * Make full screen modes without the title bar
	 * 
	 * @param activity
	 *            Current Activity
	 * */
	public static void setFullNoTitleScreen(Activity activity)
	{
		// Android requires requestWindowFeature to run before setContentView.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.setContentView(R.layout.main);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);				
	}
	
	/**
	 * Parse the XML file
	 * 
	 * @param fileName
	 *            the XML file path
	 * */
	public void ResolveXml(String fileName)
	{
		 // Any failure is swallowed. An unreadable or malformed asset leaves the key lists partly
		 // filled or empty.
		 try
		 {
		    SAXParserFactory spf = SAXParserFactory.newInstance();
		    SAXParser sp = spf.newSAXParser();
		    XMLReader xr = sp.getXMLReader();
		    xr.setContentHandler(handler);
		    InputStream  inputStream =getAssets().open(fileName);
		    InputStreamReader  read=new InputStreamReader(inputStream,"utf-16");
		    InputSource is = new InputSource(read);
		    xr.parse(is);
		    inputStream.close();
		 }
		 catch(Exception e)
		 {
		 }
	}
	
	/**
	 * Generate the magazine page
	 * 
	 * @param childIndex
	 *  	       view index
	 * */
	public void GenerateMagazine(int childIndex)
	{
		// A failure while building a page is swallowed, so no view is added at childIndex. An
		// unknown page type also adds nothing.
		try
		{
			FriendlyScrollView sv     = new FriendlyScrollView(this,_detector);						
            // The Type value sits two entries after the page's start tag. The title sits at +3,
            // the back cover ApkUrl at +4 and the content links from +5 on.
            switch(getPageType(_start.get(_index) + 2))
            {
	            case 1:	
	            case 2:
	            case 4:				            	
	            	// page view
	    			PageView pageView = new PageView(this);	
	    			setPageTitle(_start.get(_index) + 3, pageView);
	    			setPageBigPic(_start.get(_index), _end.get(_index), pageView);
	    			setPageText(_start.get(_index), _end.get(_index), pageView);   
	    			// The text size, small picture and text button are set only when the page has
	    			// text.
	    			if(!pageView.getText().isEmpty())
	    			{
	    				setPageTextSize(pageView);
	    				setPageSmallPic(_start.get(_index), _end.get(_index), pageView);    	    			
	    				setPageTextButton(TEXT_BUTTON_PATH, pageView);  
	    			}
	    			sv.addView(pageView);
        			_flipper.addView(sv,childIndex); 
	                break;
	                
	            case 3:				            	
	            	// content page view
	    			ContentView contentView = new ContentView(this);  
	    			setContentTopPic(_start.get(_index) + 3, _end.get(_index), contentView);		    			
	    			setContentLinkPic(_start.get(_index) + 5, _end.get(_index), contentView);			    			
	        		sv.addView(contentView);
        			_flipper.addView(sv,childIndex);
	                break;
	                
	            case 5:	
	            	// back cover view
	            	BackCoverView backCover = new BackCoverView(this);
	            	setBackCoverPageBigPic(_start.get(_index), _end.get(_index), backCover);
	            	setPageBackCoverUrlPic(_start.get(_index) + 4, backCover);
	            	sv.addView(backCover);
        			_flipper.addView(sv, childIndex);
	            	break;
            }		
		}
		catch(Exception ex)
		{
		}				
	}
		
	/**
	 * Initialize the screen size
	 * */
	public void setScreenSize()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);		
		SCREEN_WIDTH  = displayMetrics.widthPixels;
		SCREEN_HEIGHT = displayMetrics.heightPixels;
	} 
	
	/**
	 * Initialize the screen width, height, padding and zoom rate
	 * */
	public void setZoomRate()
	{
        // Fits a MAX_WIDTH x MAX_HEIGHT design into the screen, keeping its aspect ratio, and
        // centres it with padding. It never scales up: when both screen sides are larger, the rate
        // stays 1. For example, an 800x1280 screen with a 600x1024 design gives rate 1, left
        // padding 100 and top padding 128. A 480x800 screen gives rateHeight 0.78125 and rateWidth
        // 0.8, so the rate is 0.78125, the left padding is (480 - 468.75) / 2 = 5 and the top
        // padding is 0.
        if(SCREEN_WIDTH > MAX_WIDTH)
        {
        	if(SCREEN_HEIGHT > MAX_HEIGHT)
        	{
        		ZOOM_RATE    = 1;
        		LEFT_PADDING = (SCREEN_WIDTH - MAX_WIDTH) / 2;
        		TOP_PADDING  = (SCREEN_HEIGHT - MAX_HEIGHT) / 2;
	        }
        	else
        	{
        		ZOOM_RATE 	 = (float)SCREEN_HEIGHT/(float)MAX_HEIGHT;
        		LEFT_PADDING = (int)((SCREEN_WIDTH - MAX_WIDTH * ZOOM_RATE) / 2);
        		TOP_PADDING  = 0;
        	}
        }
        else
        {
        	if(SCREEN_HEIGHT > MAX_HEIGHT)
        	{
        		ZOOM_RATE 	 = (float)SCREEN_WIDTH/(float)MAX_WIDTH;
        		LEFT_PADDING = 0;
        		TOP_PADDING  = (int)((SCREEN_HEIGHT - MAX_HEIGHT * ZOOM_RATE) / 2);
        	}
        	else
        	{
        		float rateHeight = (float)SCREEN_HEIGHT/(float)MAX_HEIGHT;
        		float rateWidth  = (float)SCREEN_WIDTH/(float)MAX_WIDTH;	        		
        		if(rateHeight > rateWidth)
	            {
        			ZOOM_RATE    = rateWidth;
	            	LEFT_PADDING = 0;
	            	TOP_PADDING  = (int)((SCREEN_HEIGHT - MAX_HEIGHT * ZOOM_RATE) / 2);
	            }	        			
	            else 
	            {
	            	ZOOM_RATE    = rateHeight;
	            	LEFT_PADDING = (int)((SCREEN_WIDTH - MAX_WIDTH * ZOOM_RATE) / 2);
	            	TOP_PADDING  = 0;
	            }
	        }
        }
        Log.i("","");
	}
	
	 /**
	  * Get max width and max height
	  * */
	private void setMaxSize()
	{
		// Only the first Width entry counts. The height value must be the very next entry after
		// it.
		for(int i = 0; i < handler.GetKeys().size(); i++)
		{
			if(handler.GetKeys().get(i).equals(TAG_WIDTH))
			{
	        	MAX_WIDTH  =  Integer.parseInt(handler.GetValues().get(i));
	        	MAX_HEIGHT =  Integer.parseInt(handler.GetValues().get(i + 1));
	        	break;
			}
		}		
	}
	   
	 /**
	  * Get the copyright of the magazine
	  *
	  * @return the copyright
	  * */
	private String getCopyright()
	{ 
		StringBuffer buff             		= new StringBuffer();
		ArrayList<String> copyright			= new ArrayList<String>();
		for(int i = 0; i < handler.GetKeys().size(); i++)
		{	
			if(handler.GetKeys().get(i).equals(TAG_START) && handler.GetValues().get(i).equals(TAG_COPYRIGHT))
			{
				for(int j = i; j < handler.GetKeys().size(); j++)
				{				
					if(handler.GetKeys().get(j).equals(TAG_END) && handler.GetValues().get(j).equals(TAG_COPYRIGHT))
					{
						ArrayList<Integer> textTags = getTextTag(i, j);
						// getTextTag returns start and end positions in pairs, so this steps by
						// two. An unpaired trailing position is ignored.
						for(int k = 0; k < textTags.size() - 1; k = k + 2)
						{
							String str = "";
							for(int l = textTags.get(k); l <= textTags.get(k + 1); l++)
							{
								if(handler.GetKeys().get(l).equals(TAG_TEXT))
								{
									str += handler.GetValues().get(l);
								}
							}
							copyright.add(str);
						}
						break;
					}
				}				
				break;
			}
		}
		for(int m = 0; m < copyright.size(); m++)
		{
			buff.append("\0\0" + copyright.get(m) + "\n");
		}			
		return String.valueOf(buff);
	}
	
	/**
	 * Get the content page number
	 * 
	 * @return the content page number
	 * */
	private int getContentPageNo()
	{  
		// Falls back to page 2 when no Type of 3 is found. The page number is the value stored
		// just before the Type entry.
		int pageNo = 2;
		for(int i = 0; i < handler.GetKeys().size(); i++)
		{
			if(handler.GetKeys().get(i).equals(TAG_TYPE) && handler.GetValues().get(i).equals(CONTENT_TYPE))
			{
				pageNo = Integer.parseInt(handler.GetValues().get(i - 1));
				break;
			}
		} 
		return pageNo;
	}
	
	/**
	 * Get the content picture number
	 * 
	 * @param start
	 *            the position of the content page start tag
	 * @param end
	 *            the position of the content page end tag
	 * @return the content picture number
	 * */
	private int getContentPicNo(int start,int end)
	{ 
		int picNo = 0;
		// Counts the Item start tags inside the content page. The result is published through the
		// static CONTENT_PIC_NO.
		for(int i = start; i < end; i++)
		{
			if(handler.GetKeys().get(i).equals(TAG_START) && handler.GetValues().get(i).equals(TAG_ITEM))
			{
				picNo ++;
			}
		}  		
		return picNo;
	}
	
	/**
	 * Set the page tag
	 * */
	private void setTag()
	{
		int i;
		for(i = 0; i < handler.GetKeys().size(); i++)
		{
			if(handler.GetKeys().get(i).equals(TAG_START) && handler.GetValues().get(i).equals(TAG_PAGE))
			{
				_start.add(i);
			}
			if(handler.GetKeys().get(i).equals(TAG_END) && handler.GetValues().get(i).equals(TAG_PAGE))
			{
				_end.add(i);
			}
		}
	}
	
	/**
	 * get the page music path
	 * 
	 * @return the music path
	 * */
	private String getMusicPath()
	{
		// The literal string "null" is the marker for a page without music. The play methods test
		// for it.
		String path = "null";
		for(int i = _start.get(_index); i < _end.get(_index); i++)
        { 
    		if(handler.GetKeys().get(i).equals("Music"))
    		{
    			path = handler.GetValues().get(i);   
    			Log.i("Path", "===" + path);
    			break;
    		}    		
        }
		return path;
	}
	
	/**
	 * get the default music path
	 * 
	 * @return the music path
	 * */
	private String getDefMusicPath()
	{
		String path = "null";
		// The default track is the first Music entry before the first Page tag. Music entries
		// inside pages are never used for it.
		for(int i = 0; i < _start.get(0); i++)
        { 
    		if(handler.GetKeys().get(i).equals("Music"))
    		{
    			path = handler.GetValues().get(i);
    			Log.i("DefPath", "===" + path);
    			break;
    		}
        }
		return path;
	}
	
	/**
	 * Play the music
	 * 
	 * @param path
	 *            the music path
	 * */
	private void onPlayMusic(String path)
	{ 
		try 
		{  
			// case 0 does nothing, so a switched-off track stays off across page changes. The
			// default branch releases the old player and then falls through into case 3 on
			// purpose, so the new track starts.
			switch(_pageFlag)
			{
				case 0:  // music switched off
					break;
					
				default:  // release the current player
					_pagePlayer.stop();   
					_pagePlayer.release();   
					_pageFlag = 0;
								    
				case 3:  // no player to release
					if(!path.equals("null"))
					{
						AssetFileDescriptor fileDescriptor = getAssets().openFd(path);						
						_pagePlayer = new MediaPlayer();
						_pagePlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
						_pagePlayer.prepare();						
						_pagePlayer.start(); 
						// Page music plays once, unlike the looping default track.
						_pagePlayer.setLooping(false);
						_pageFlag = 1;
						fileDescriptor.close();
					}
					else{
						// A page without music still leaves the state at 3, so the next call does
						// not try to release a player.
						_pageFlag = 3;
					}
					break;			   
			} 		   
		}
		catch (Exception e) 
		{   
			e.printStackTrace();   
		}
	} 
	
	/**
	 * Play the default music
	 * 
	 * @param path
	 *            the music path
	 * */
	private void onPlayDefMusic(String path)
	{ 
		try 
		{  
			// Same state machine as onPlayMusic, but for the looping default track in _defPlayer and
			// _defFlag.
			switch(_defFlag)
			{
				case 0:  // music switched off
					break;
					
				default:  // release the current player
					_defPlayer.stop();   
					_defPlayer.release();   
					_defFlag = 0;
								    
				case 3:  // no player to release
					if(!path.equals("null"))
					{
						AssetFileDescriptor fileDescriptor = getAssets().openFd(path);						
						_defPlayer = new MediaPlayer();
						_defPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
						_defPlayer.prepare();						
						_defPlayer.start(); 
						_defPlayer.setLooping(true);
						_defFlag = 1;
						fileDescriptor.close();
					}
					else{
						_defFlag = 3;
					}
					break;			   
			} 		   
		}
		catch (Exception e) 
		{   
			e.printStackTrace();   
		}
	} 
	
	/**
	 * get the page type (page1,page2,page3...)
	 * 
	 * @param typeIndex
	 *            the position of the type tag
	 * @return the page type(1,2,3...)
	 * */
	private int getPageType(int typeIndex)
	{ 
		return Integer.parseInt(handler.GetValues().get(typeIndex));
	}
	
	/**
	 * get the bitmap from the file 
	 * 
	 * @param path
	 *            the bitmap path
	 * @return the bitmap
	 * */
	private Bitmap getBitmap(String path)
	{  		
	  byte[] data = null; 
	  Bitmap bmp = null;	  
	  try 
	  { 
		  	AssetManager am = getAssets();				
			BufferedInputStream bufferin = new BufferedInputStream(am.open(path));			
			// The buffer size is taken from available(). The image needs at least ten bytes: a
			// shorter file throws, and the method then returns null.
			data = new byte[bufferin.available()];
			bufferin.read(data);			
			// the first ten bytes of the stored image are negated
			for(int i = 0; i < 10; i++){
				data[i] = (byte) -data[i];
			}			
			bmp = BitmapFactory.decodeByteArray(data, 0,data.length);	  			
			bufferin.close();
	  }
	  catch (Exception e) 
	  { 
	  } 	
	  return bmp;
	}
	
	/**
	 * Generate the button to display the large text
	 * 
	 * @param path
	 *            the button path
	 * @param pageView
	 *            the text button
	 * */
	private void setPageTextButton(String path, PageView pageView) throws IOException
    {
    	pageView.setTextbutton(getBitmap(path));   
    	
    }  
	
	/**
	 * Add the content top picture 
	 * 
	 * @param start
	 *            the start position
	 * @param end
	 *            the end position
	 * @param contentView
	 *            the ContentView instance
	 * */
    private void setContentTopPic(int start, int end, ContentView contentView) throws IOException
    {
    	for(int i = start; i < end; i++)
        { 
    		// This matches on values, not keys, and only the first Pic inside the range is used.
    		if(handler.GetValues().get(i).equals(TAG_PIC))
    		{
    			Bitmap mbitmap 	 = getBitmap(handler.GetValues().get(i + 1));     
    			ImageView iv 	 = new ImageView(this);
    			iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageBitmap(mbitmap);					
				contentView.addView(iv);
    			break;
    		}
        }
    }     
    
    /**
	 * Get the color of the text in content page
	 *  
	 * @return the color
	 * */
    private int getContentColor()
	{ 
		int color = 0;
		for(int i = 0; i < handler.GetKeys().size(); i++)
		{
			if(handler.GetKeys().get(i).equals(TAG_CONTENT_COLOR))
			{
				color = Integer.parseInt(handler.GetValues().get(i));
				break;
			}
		} 
		return color;
	}
    
    /**
	 * Get the background color of the content page
	 *  
	 * @return the back color
	 * */
    private int getContentBackColor()
	{ 
		int backColor = 0;
		for(int i = 0; i < handler.GetKeys().size(); i++)
		{
			if(handler.GetKeys().get(i).equals(TAG_CONTENT_BACK_COLOR))
			{
				backColor = Integer.parseInt(handler.GetValues().get(i));
				break;
			}
		} 
		return backColor;
	}
    
	 /**
	  * Generate the page's link content 
	  *
	  * @param start
	  *         the start position
	  *
	  * @param end
	  *         the end position
	  *         
	  * @param contentView
	  *         the ContentView instance
	  *
	  * */
    private void setContentLinkPic(int start, int end, ContentView contentView) throws IOException
    {
    	for(int i = start; i < end; i++)
        { 
    		// Each PicSrc entry is followed by the link title at +1 and the one-based target page
    		// number at +2.
    		if(handler.GetKeys().get(i).equals(TAG_PIC_SRC))
    		{
    			String picUrl		  	= handler.GetValues().get(i);
    			String picTitle   		= handler.GetValues().get(i + 1);
    			final int intLinkNum	= Integer.parseInt(handler.GetValues().get(i + 2));
    			Bitmap bitmap			= getBitmap(picUrl);     
    			ImageView iv 			= new ImageView(this);    		
    			iv.setImageBitmap(bitmap);
    			View.OnClickListener listener = new View.OnClickListener()
    			{        
	    			@Override
	    			public void onClick(View v)
	    			{
	    				// Rebuilds the three-page window around the linked page. The target is
	    				// built at 0 first, then the previous page is inserted before it and the
	    				// next page is appended after it. Neither exists at the ends of the
	    				// magazine, so on the first page the linked page stays child 0.
	    				_flipper.removeAllViews();
	    				_flipper.clearDisappearingChildren();
	    				_flipper.clearAnimation();
	    				_index = intLinkNum - 1;
	    				GenerateMagazine(0);	    				
	    				// Whether to contain the first page generated
	    				if(_index != 0)
	    				{
	    					_index--;
	    					GenerateMagazine(0);
	    					_index++;
	    				}
	    				// Whether to contain the last page generated
	    				if(_index != (_start.size() - 1))
	    				{
	    					_index++;
	    					GenerateMagazine(_flipper.getChildCount());
	    					_index--;
	    				}
	    				_flipper.setDisplayedChild(_index == 0 ? 0 : 1);
	    				// get the music path	    				
	    				String musicPath = getMusicPath(); 
	    				onPlayMusic(musicPath);	    				
	        		}   
    			};
    			iv.setOnClickListener(listener);
    			contentView.addView(iv);
    			
    			TextView t = new TextView(this);
    			int textSize = 20;
    			// Title size grows with screen height: 20 up to 900, 24 above 900, 28 above 1000
    			// and 32 above 1200. The value is converted with px2dip before setTextSize.
    			if(SCREEN_HEIGHT > 900)
        		{
        			textSize = 24;
        		}
        		if(SCREEN_HEIGHT > 1000)
        		{
        			textSize = 28;
        		}
        		if(SCREEN_HEIGHT > 1200)
        		{
        			textSize = 32;
        		}
    			t.setTextSize(px2dip(this, textSize));
    			t.setTypeface(Typeface.SERIF);
    			t.setMaxLines(2); 
				t.setEllipsize(TextUtils.TruncateAt.END); 
    			t.setTextColor(getContentColor());
    			t.setText(picTitle); 
    			t.setOnClickListener(listener);
    			contentView.setBackgroundColor(getContentBackColor());
    			contentView.addView(t);
    		}
        }
    }      
    
   /**
	 * From pixel to DIP
	 * 
	 * @param context
	 *            the Context
	 * @param pxValue
	 *            the value
    * */
   public static int px2dip(Context context, float pxValue)
   { 
       final float scale = context.getResources().getDisplayMetrics().density; 
       // Rounds to the nearest unit. At density 1.5, 24 px gives 24 / 1.5 + 0.5 = 16.5, which
       // becomes 16.
       return (int) (pxValue / scale + 0.5f); 
   } 
    
    /**
	 * Add the page title 
	 * 
	 * @param titleIndex
	 *            the position of the title tag
	 * 
	 * @param pageView
	 *            the PageView instance
	 * */
	private void setPageTitle(int titleIndex,PageView pageView)
	{	
		// The title is set only when the entry at this position really is a title tag.
		if(handler.GetKeys().get(titleIndex).equals(TAG_TITLE))
		{
			pageView.setTitle(handler.GetValues().get(titleIndex));
		}
	}
	
	/**
	 * Generate the picture of the page 
	 * 
	 * @param start
	 *            the start position
	 * 
	 * @param end
	 *            the end position
	 *            
	 * @param pageView
	 *            the PageView instance
	 * */
	private void setPageBigPic(int start,int end,PageView pageView) throws IOException
    { 
		for(int i = start; i < end; i++)
        { 
    		// The image path is the entry right after the Pic start tag, and a matching end tag
    		// must come before the page end. Every Pic block found calls setBigPic again.
    		if(handler.GetKeys().get(i).equals(TAG_START) && handler.GetValues().get(i).equals(TAG_PIC))
    		{
    			for(int j = i + 1; j < end; j++)
    			{
    				if(handler.GetKeys().get(j).equals(TAG_END) && handler.GetValues().get(j).equals(TAG_PIC))
        			{
    					Bitmap bitmap = getBitmap(handler.GetValues().get(i + 1));    
        				pageView.setBigPic(bitmap);  
        				break;
        			}
    			}
    		}
        }
    } 
	
	/**
	 * Generate the picture of the back cover page 
	 * 
	 * @param start
	 *            the start position
	 * 
	 * @param end
	 *            the end position
	 *            
	 * @param backCover
	 *            the BackCoverView instance
	 * */
	private void setBackCoverPageBigPic(int start,int end,BackCoverView backCover) throws IOException
    { 
		for(int i = start; i < end; i++)
        { 
    		if(handler.GetKeys().get(i).equals(TAG_START) && handler.GetValues().get(i).equals(TAG_PIC))
    		{
    			for(int j = i + 1; j < end; j++)
    			{
    				if(handler.GetKeys().get(j).equals(TAG_END) && handler.GetValues().get(j).equals(TAG_PIC))
        			{
    					Bitmap mbitmap = getBitmap(handler.GetValues().get(i + 1));     
		    			ImageView iv = new ImageView(this);
		    			iv.setScaleType(ImageView.ScaleType.FIT_XY);
						iv.setImageBitmap(mbitmap);					
						backCover.addView(iv);
        				break;
        			}
    			}
    		}
        }
    } 
		
    /**
	 * Add the page URL address
	 * 
	 * @param index
	 *            the position of the URL address tag
	 * 
	 * @param backCoverView
	 *            the BackCoverView instance
	 * */
	private void setPageBackCoverUrlPic(int index, BackCoverView backCoverView) throws IOException
	{  
		// Nothing is added unless the ApkUrl entry sits exactly at this position. A tap opens the
		// URL with an ACTION_VIEW intent.
		if(handler.GetKeys().get(index).equals(TAG_BACK_COVER_URL))
		{ 			
			final String apkUrl = handler.GetValues().get(index); 
			Bitmap bitmap		= getBitmap(BACK_COVER_PIC_URL_PATH);     
			ImageView iv 		= new ImageView(this);
			iv.setLayoutParams(new ViewGroup.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
			iv.setImageBitmap(bitmap);			
			View.OnClickListener listener = new View.OnClickListener()
			{        
    			@Override
    			public void onClick(View v)
    			{
    				Intent intent = new Intent();
                	intent.setAction(Intent.ACTION_VIEW); 
                	intent.setData(Uri.parse(apkUrl));
                	startActivity(intent);
        		}   
			};
			iv.setOnClickListener(listener);
			backCoverView.addView(iv);
		}
		
    }
	
	/**
	 * Get tag of Text
	 * 
	 * @param start
	 *            the start position
	 * 
	 * @param end
	 *            the end position
	 *
	 * @return tag of Text
	 * */
	private ArrayList<Integer> getTextTag(int start, int end)
	{ 
		ArrayList<Integer> textTags = new ArrayList<Integer>();
		for(int i = start; i < end; i++)
        { 
    		// Both the start and end tags of a Text block carry the value "Text". The returned
    		// positions therefore come in start/end pairs.
    		if(handler.GetValues().get(i).equals(TAG_START_TEXT))
    		{
    			textTags.add(i);
    		}
        }
		return textTags;
	}
	/**
	 * Generate the page text
	 * 
	 * @param start
	 *            the start position
	 *            
	 * @param end
	 *            the end position
	 *            
	 * @param pageView
	 *            the PageView instance
	 * */
    private void setPageText(int start, int end, PageView pageView)
    {    	
    	ArrayList<String> textString  = new ArrayList<String>();
    	ArrayList<Integer> textTags   = getTextTag(start, end);
    	for(int i = 0; i < textTags.size() - 1; i = i + 2)
		{
			String str = "";
			for(int j = textTags.get(i); j <= textTags.get(i + 1); j++)
			{
				if(handler.GetKeys().get(j).equals(TAG_TEXT))
				{
					// Trimming after each append removes whitespace at both ends of the text built
					// so far.
					str = (str + handler.GetValues().get(j)).trim();
				}
			}
			textString.add(str);
		} 
    	pageView.setText(textString);
    } 
    
    /**
	 * Set the text size of the page text
	 * 
	 * @param pageView
	 *            the PageView instance
	 *
	 * */
    private void setPageTextSize(PageView pageView)
    {    	
    	// Page text size steps with screen height: 24 up to 900, 32 above 900 and 40 above 1200.
    	int textSize = 24;
    	if(SCREEN_HEIGHT > 900)
		{
			textSize = 32;
		}
		if(SCREEN_HEIGHT > 1200)
		{
			textSize = 40;
		}    	
    	pageView.setTextSize(textSize);    	
    }
        
    /**
	 * Generate the small picture of the page
	 * 
	 * @param start
	 *            the start position
	 *            
	 * @param end
	 *            the end position
	 *            
	 * @param pageView
	 *            the PageView instance
	 * */
    private void setPageSmallPic(int start,int end,PageView pageView) throws IOException
    {
    	for(int i = start; i < end; i++)
        { 
    		if(handler.GetKeys().get(i).equals(TAG_START) && handler.GetValues().get(i).equals(TAG_SMALLPIC))
    		{
    			Bitmap bitmap = getBitmap(handler.GetValues().get(i + 1));    	    			
    			pageView.setSmallPic(bitmap); 
    			break;
    		}
        }
    }    
    
	/**
	 * Get the menu of the magazine
	 *            
	 * @param menu
	 *            the Menu
	 * @return the menu of the magazine
	 * */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		menu.add(0, MENU_PREVIOUS, 0, R.string.menu_previous);
		menu.add(0, MENU_CONTENT, 0, R.string.menu_content);
		menu.add(0, MENU_NEXT, 0, R.string.menu_next);
		menu.add(0, MENU_COPYRIGHT, 0, R.string.menu_copyright);
		menu.add(0, MENU_MUSIC, 0, R.string.menu_music);
		menu.add(0, MENU_EXIT, 0, R.string.menu_exit);
		return super.onCreateOptionsMenu(menu);		
	}
	
	/**
	  * menu selection
	  *            
	  * @param item
	  *            Select a menu item
	  * @return whether to control the event
	  * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		 switch(item.getItemId())
		 {
		 	case MENU_PREVIOUS:
		 		onFlipToRight();
		        break;
		    case MENU_CONTENT:
		    	showContent();
		        break;
		    case MENU_NEXT:
		    	onFlipToLeft();
		        break;
		    case MENU_COPYRIGHT:
		    	showCopyright();
		        break;
		    case MENU_MUSIC:
		    	onMusicChoice();
		        break;
		    case MENU_EXIT:	
		    	onExitEnsure();
		        break;
		    }
		 // Always defers to the superclass after handling the item.
		 return super.onOptionsItemSelected(item);
	}
	
	/**
	 *Show the content of the magazine
	 * */	
	private void showContent()
	{
		_flipper.removeAllViews();
		_flipper.clearDisappearingChildren();
        _flipper.clearAnimation();
		// Loads the pages before, at and after the content page (list index _contentPageNo - 1)
		// and shows it as child 1. This assumes the content page is neither the first nor the last
		// page.
		_index = _contentPageNo - 2;
		GenerateMagazine(0);		
		_index++;
		GenerateMagazine(1);
		_index++;
		GenerateMagazine(2);
		// get the music path
		_index--;
		_flipper.setDisplayedChild(1);	
		String musicPath = getMusicPath();
		onPlayMusic(musicPath);
	}
	
	/**
	 *Show the copyright of the magazine
	 * */
	private void showCopyright()
	{
        new AlertDialog.Builder(EMagazineMainForm.this)
        	.setTitle(R.string.app_name)
        	.setMessage(_copyright)
        	.setPositiveButton(R.string.app_ensure, new DialogInterface.OnClickListener(){
	        		public void onClick(DialogInterface dialog, int which){				       
				}})
	        .show();
	}
	
	/**
	  * Exit or not
	  * */
	private void onExitEnsure()
	{
        new AlertDialog.Builder(EMagazineMainForm.this)
        	.setTitle(R.string.app_name)
        	.setMessage(R.string.app_exit)
        	.setPositiveButton(R.string.app_ensure, new DialogInterface.OnClickListener(){
	        		public void onClick(DialogInterface dialog, int which){
	        			onFinish();
				}}) 
			.setNegativeButton(R.string.backcover_cancel, new DialogInterface.OnClickListener(){
	    			 public void onClick(DialogInterface dialog, int which){
	    			 }})
	        .show();
	}
	
	/**
	* key function, when the users press the return button
	* */ 
	public void onBackPressed()
	{ 
		onExitEnsure();
	}
	
	/**
	 *Whether to leave
	 * */
	private void exitOrNot() 
    {
        new AlertDialog.Builder(EMagazineMainForm.this)
        	.setTitle(R.string.app_name)
        	.setMessage(R.string.backcover_msg)
        	.setPositiveButton(R.string.backcover_ensure, new DialogInterface.OnClickListener(){
	        		public void onClick(DialogInterface dialog, int which){
	        			onFinish();
				}}) 
        	.setNeutralButton(R.string.backcover_again, new DialogInterface.OnClickListener(){
	    			public void onClick(DialogInterface dialog, int which){
	    				readAgain();
	    			 }})
			.setNegativeButton(R.string.backcover_cancel, new DialogInterface.OnClickListener(){
	    			 public void onClick(DialogInterface dialog, int which){
	    			 }})
	        .show();
    }
	
	/**
	 *Read the magazine again
	 * */
	private void readAgain()
	{
		_flipper.removeAllViews();
		_flipper.clearDisappearingChildren();
        _flipper.clearAnimation();
        _index = 0;
		GenerateMagazine(0);		
		_index++;
		GenerateMagazine(1);		
		_index--;
		_flipper.setDisplayedChild(0);	
		// get the music path
		String musicPath = getMusicPath();
		onPlayMusic(musicPath);
	}
	
	/**
	 *Music selection
	 * */
	private void onMusicChoice()
	{
		new AlertDialog.Builder(EMagazineMainForm.this)
	    	.setTitle(R.string.app_name)
	    	.setMessage(R.string.music_choice)
	    	.setPositiveButton(R.string.music_gen, new DialogInterface.OnClickListener(){
	    		public void onClick(DialogInterface dialog, int which)
	    		{
	    			onControlDefMusic();
	    		}
	    	})
	    	.setNegativeButton(R.string.music_page, new DialogInterface.OnClickListener(){
		    	public void onClick(DialogInterface dialog, int which)
		    	{
		    		onControlMusic();
		    	}
	    	})
	    	.show();
	}
	
	/**
	 *Default music control
	 * */
	private void onControlDefMusic()
	{
        new AlertDialog.Builder(EMagazineMainForm.this)
        	.setTitle(R.string.app_name)
        	.setMessage(R.string.music_key)
        	.setPositiveButton(R.string.music_on, new DialogInterface.OnClickListener(){
	        		public void onClick(DialogInterface dialog, int which)
	        		{
				       // Setting state 3 first makes onPlayDefMusic start a new player without
				       // releasing one.
				       if(_defFlag == 0)
				       {
				    	   _defFlag = 3;
				    	   onPlayDefMusic(_defMusicPath);
				       }				       
				}
			})
			.setNegativeButton(R.string.music_off, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int which)
				{
					// The player is released only if it is playing. Switching off always leaves
					// state 0, so page and menu actions cannot restart it.
					if(_defFlag == 1)
					{
						_defPlayer.stop(); 
						_defPlayer.release();
					}	
			       _defFlag = 0;
			}})
	        .show();
	}
	
	/**
	 *Page music control
	 * */
	private void onControlMusic()
	{
        new AlertDialog.Builder(EMagazineMainForm.this)
        	.setTitle(R.string.app_name)
        	.setMessage(R.string.music_key)
        	.setPositiveButton(R.string.music_on, new DialogInterface.OnClickListener(){
	        		public void onClick(DialogInterface dialog, int which)
	        		{
				       // Starts the current page's track from state 3. This only happens when the
				       // user had switched page music off.
				       if(_pageFlag == 0)
				       {
				    	   _pageFlag = 3;
				    	   onPlayMusic(getMusicPath());
				       }				       
				}
			})
			.setNegativeButton(R.string.music_off, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int which)
				{
					// State 0 keeps page music silent on later flips until it is switched back on.
					if(_pageFlag == 1)
					{
						_pagePlayer.stop(); 
						_pagePlayer.release();
					}	
			       _pageFlag = 0;
			}})
	        .show();
	}
		
	/**
	  * touchscreen event
	  *            
	  * @param event
	  *            MotionEvent
	  * @return whether to control the event
	  * */
	public boolean onTouchEvent(MotionEvent event)
	{
		return _detector.onTouchEvent(event);
	}	

	/**
	  * Handling the screen touch event
	  *            
	  * @param e
	  *            MotionEvent
	  * @return whether to control the event
	  * */
	public boolean onDown(MotionEvent e)
	{
		return false;
	}
	
	/**
	  * Handling the screen long press event
	  *            
	  * @param e
	  *            MotionEvent
	  * */
	public void onLongPress(MotionEvent e)
	{
	}
	
	/**
	  * Handling the screen sliding event
	  *            
	  * @param e1
	  *            MotionEvent
	  * @param e2
	  *            MotionEvent
	  * @param distanceX
	  *            the abscissa before and after sliding
	  * @return whether to control the event
	  * */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY)
	{
		return false;
	}
	
	/**
	  * Handling the screen reach event()
	  *            
	  * @param event
	  *            MotionEvent
	  * */
	public void onShowPress(MotionEvent event)
	{
	}
	
	/**
	  * Handling the up event
	  *            
	  * @param event
	  *            MotionEvent
	  * @return whether to control the event
	  * */
	public boolean onSingleTapUp(MotionEvent event)
	{
		return false;
	}
	
	/**
	 * Flip to the previous page
	 * */
	private void onFlipToRight()
	{
		// On the first page, the toast is shown only once. It shows again only after a forward
		// flip resets _toastFlag.
		if(_index == 0)
		{
			if(_toastFlag == 0)
			{
				Toast.makeText(this, R.string.frontcover_tst, Toast.LENGTH_SHORT).show();
	        	_toastFlag = 1;
			}		
		}
		else
		{
			_flipper.setInAnimation(AnimationUtils.loadAnimation(EMagazineMainForm.this,R.anim.push_right_in));
			_flipper.setOutAnimation(AnimationUtils.loadAnimation(EMagazineMainForm.this, R.anim.push_right_out));
			// Resets the scroll of the page being left and of the page being shown.
			_flipper.getCurrentView().scrollTo(0, 0);
    		_flipper.setDisplayedChild(0);			  		
    		_flipper.getCurrentView().scrollTo(0, 0);
    		// The window needs a new previous page only when the new current page is not the first
    		// one. On the last page, the second one included, there is no next view at 2, so
    		// nothing is removed.
    		if(_index > 1)
			{
    			if(_index < _start.size() - 1)
    			{
    				_flipper.removeViewAt(2); 
    			}
    			_index = _index - 2;
    			GenerateMagazine(0);
    			_index++;
			}
			else
			{
				_index--;
				if(_index < _start.size() - 2)
					_flipper.removeViewAt(2);
			}			
    		// Compares the track of the page just left with that of the new page. Music restarts
    		// only when the path changes, so a track shared by neighbouring pages keeps playing.
    		_index++;
    		String musicPath1 = getMusicPath(); 
			_index--;
			String musicPath2 = getMusicPath(); 
			if(!musicPath2.equals(musicPath1))
			{			
				onPlayMusic(musicPath2);
			}
		}		          
	}
	
	/**
	 * Leave the magazine
	 * */
	private void onFinish()
	{
        // Only the page track is stopped here. The default track ends when onDestroy exits the
        // process.
        if(_pageFlag == 1)
	    {
		    _pagePlayer.stop();
		    _pagePlayer.release();
		    _pageFlag = 0;
	    }
		finish();
	}
	
	/**
	 * Enter to the next page
	 * */
	private void onFlipToLeft()
	{
		// On the last page, a forward flip asks whether to leave, read again or cancel instead of
		// flipping.
		if(_index == _start.size() - 1)
		{
			 exitOrNot();		
		}
		else
		{						
			_flipper.setInAnimation(AnimationUtils.loadAnimation(EMagazineMainForm.this,R.anim.push_left_in));
			_flipper.setOutAnimation(AnimationUtils.loadAnimation(EMagazineMainForm.this, R.anim.push_left_out));
			_flipper.getCurrentView().scrollTo(0, 0);
    		_flipper.setDisplayedChild(_flipper.getChildCount() - 1);  		    		
    		_flipper.getCurrentView().scrollTo(0, 0);
			// A page after the next one exists, so it is appended at position 2 once the old
			// previous page is dropped. On page 0 there is no previous view to remove, in either
			// branch.
			if(_index < _start.size() - 2)
			{
				if(_index >= 1)
				{
					_flipper.removeViewAt(0);
				}
				_index = _index + 2;
				GenerateMagazine(2);
				_index--;
			}
			else
			{
				_index++;
				if(_index > 1)
					_flipper.removeViewAt(0);
			}
			_index--;
			String musicPath1 = getMusicPath();
			_index++;		
			String musicPath2 = getMusicPath(); 
			if(!musicPath2.equals(musicPath1))
			{			
				onPlayMusic(musicPath2);
			} 	
		}	
		// Any forward attempt re-enables the front cover toast, even on the last page.
		_toastFlag = 0;
	}
	
	/**
	  * destroy the activity
	  * */
	protected void onDestroy()
	{
		super.onDestroy();
		// Ends the whole process, which also stops any player still running and resets every
		// static field.
		System.exit(0);
	}
	
	/**
	  * handle the flipping event()
	  *            
	  * @param e1
	  *            MotionEvent
	  * @param e2
	  *            MotionEvent
	  * @param velocityX
	  *            the abscissa speed
	  * @param velocityY
	  *            the ordinate speed
	  * @return whether to control the event
	  * */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{   
		float xDistance = e1.getX() - e2.getX();
		float yDistance = e1.getY() - e2.getY();	
		// A leftward swipe longer than MIN_SLIDE_LEN pixels goes forward, and a rightward one goes
		// back. The movement must be more horizontal than vertical. A purely horizontal fling
		// divides by zero, gives infinity and still passes the test.
		if (e1.getX() - e2.getX() > MIN_SLIDE_LEN && Math.abs(xDistance/yDistance) > 1) 
		{
			onFlipToLeft();
		}
		else if (e2.getX() - e1.getX() > MIN_SLIDE_LEN && Math.abs(xDistance/yDistance) > 1) 
		{
			onFlipToRight();
		}
		// The fling is consumed even when it triggers no flip.
		return true;
	}	
}

/*
 * Checks the geometry the pages rest on: zoom and padding from a design size, the two-column
 * contents grid, where the back-cover link goes, and how PageView wraps and places text and
 * pictures. Views are built directly and laid out with an unspecified measure. The design statics
 * are set before building, because the views read them. Only the last test loads the sample
 * magazine.
 */
package fenlavex.guojiadajuyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The rules that the pages rest on: scaling, the contents grid, the back cover, text wrapping. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * These are shared statics of EMagazineMainForm, so each test sets the values it needs rather
	 * than relying on another test's.
	 */
	private static void design(int width, int height, float zoom, int screenHeight)
	{
		EMagazineMainForm.MAX_WIDTH = width;
		EMagazineMainForm.MAX_HEIGHT = height;
		EMagazineMainForm.ZOOM_RATE = zoom;
		EMagazineMainForm.SCREEN_HEIGHT = screenHeight;
	}

	/**
	 * Sets the screen size, recomputes, and checks the zoom and the two paddings that centre the
	 * scaled design.
	 */
	private static void assertZoom(EMagazineMainForm form, int screenWidth, int screenHeight, float rate, int left, int top)
	{
		EMagazineMainForm.SCREEN_WIDTH = screenWidth;
		EMagazineMainForm.SCREEN_HEIGHT = screenHeight;
		form.setZoomRate();
		assertEquals(rate, EMagazineMainForm.ZOOM_RATE, 1e-6);
		assertEquals(left, EMagazineMainForm.LEFT_PADDING);
		assertEquals(top, EMagazineMainForm.TOP_PADDING);
	}

	private static void layOut(View view)
	{
		// A measure spec of 0 is UNSPECIFIED, so the view takes the size it asks for; layout then
		// places it at the origin at that size.
		view.measure(0, 0);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	@Test
	public void theDesignFitsTheScreenKeepingItsShapeAndNeverGrows()
	{
		// The activity is built but not set up, so no lifecycle runs and setZoomRate sees only the
		// statics set here.
		EMagazineMainForm form = Robolectric.buildActivity(EMagazineMainForm.class).get();
		EMagazineMainForm.MAX_WIDTH = 600;
		EMagazineMainForm.MAX_HEIGHT = 1024;
		// 800x1280 would allow 1.33 and 1.25 but is held at 1, leaving 100 and 128 of padding.
		// 800x512 gives min(1.33, 0.5) = 0.5, a 300-wide design and (800 - 300) / 2 = 250 on the
		// left. 300x1280 gives 0.5 and (1280 - 512) / 2 = 384 above.
		assertZoom(form, 800, 1280, 1, 100, 128);
		assertZoom(form, 800, 512, 0.5f, 250, 0);
		assertZoom(form, 300, 1280, 0.5f, 0, 384);
		// 480 / 600 = 0.8 against 800 / 1024 = 0.78125, so the smaller wins; (480 - 468.75) / 2 =
		// 5.625 comes out as 5.
		assertZoom(form, 480, 800, 0.78125f, 5, 0);
		// At 300x800 the 0.5 wins, and the 512-high design leaves (800 - 512) / 2 = 144 above.
		assertZoom(form, 300, 800, 0.5f, 0, 144);
	}

	@Test
	public void theContentsGridHasTwoItemsARowAndIsNeverShorterThanAPage()
	{
		design(480, 800, 1, 800);
		ContentView contents = new ContentView(context);
		for(int i = 0; i < 7; i++)
		{
			contents.addView(new View(context));
		}
		// With three items there are two rows, 130 + 2 × 174 = 478, so the page height of 800 is
		// used instead.
		EMagazineMainForm.CONTENT_PIC_NO = 3;
		layOut(contents);
		assertEquals(800, contents.getHeight());
		// header 120 + gap 10; a row is a 120 picture band, 44 of title and a 10 gap
		assertEquals(new Rect(0, 0, 480, 120), bounds(contents.getChildAt(0)));
		// The left column runs 30 to 230 and the right 249 to 450; rows start at 130 and repeat
		// every 174, so the third item starts at 304.
		assertEquals(new Rect(30, 130, 230, 250), bounds(contents.getChildAt(1)));
		assertEquals(new Rect(30, 250, 230, 304), bounds(contents.getChildAt(2)));
		assertEquals(new Rect(249, 130, 450, 250), bounds(contents.getChildAt(3)));
		assertEquals(new Rect(249, 250, 450, 304), bounds(contents.getChildAt(4)));
		assertEquals(new Rect(30, 304, 230, 424), bounds(contents.getChildAt(5)));
		EMagazineMainForm.CONTENT_PIC_NO = 7;
		// forceLayout drops the cached measurement; without it, a measure with the same spec could
		// skip onMeasure and return the old height.
		contents.forceLayout();
		contents.measure(0, 0);
		// Seven items fill four rows with the last one half empty: 130 + 4 × 174 = 826, now taller
		// than a page.
		assertEquals(130 + 4 * 174, contents.getMeasuredHeight());
		EMagazineMainForm.CONTENT_PIC_NO = 8;
		contents.forceLayout();
		contents.measure(0, 0);
		// Eight items also make four rows, so the height does not change.
		assertEquals(130 + 4 * 174, contents.getMeasuredHeight());
	}

	private static Rect bounds(View view)
	{
		return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
	}

	@Test
	public void theBackCoverLinkIsCentredAcrossAndFortyPercentDown()
	{
		design(480, 800, 1, 800);
		BackCoverView cover = new BackCoverView(context);
		cover.addView(new View(context));
		View link = new View(context);
		link.setLayoutParams(new ViewGroup.LayoutParams(200, 60));
		cover.addView(link);
		layOut(cover);
		assertEquals(new Rect(0, 0, 480, 800), bounds(cover.getChildAt(0)));
		// The first child is stretched over the page. The 200 by 60 link is centred across at (480
		// - 200) / 2 = 140, and its top is 40% of the height left over: 0.4 × (800 - 60) = 296.
		assertEquals(new Rect(140, 296, 340, 356), bounds(link));
	}

	@Test
	public void paragraphsWrapInsideTheMarginsAndTheViewIsTallEnoughForThem()
	{
		design(480, 800, 1, 800);
		// The recording canvas fills these with each drawn line, its baseline and each picture's
		// destination, plus a copy of the last text paint for measuring.
		final List<String> lines = new ArrayList<String>();
		final List<Float> baselines = new ArrayList<Float>();
		final List<RectF> pictures = new ArrayList<RectF>();
		final Paint paint = new Paint();
		PageView page = new PageView(context);
		String first = "大幕拉开之前，舞台上早已忙碌了整整一天。布景师按照图纸把一块块景片吊上吊杆，灯光师调整光线的角度与颜色。";
		page.setText(new ArrayList<String>(Arrays.asList(first, "掌声响起。")));
		page.setTextSize(24);
		// A 48 by 80 picture has the 480 by 800 page's shape at a tenth of the size.
		page.setBigPic(Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888));
		Bitmap small = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		page.setSmallPic(small);
		layOut(page);
		// drawText and drawBitmap only record their arguments, so the test sees the lines and
		// places that PageView chose.
		page.draw(new Canvas(Bitmap.createBitmap(480, page.getHeight(), Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawText(String text, float x, float y, Paint p)
			{
				lines.add(text);
				baselines.add(y);
				paint.set(p);
			}

			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint p)
			{
				pictures.add(dst);
			}
		});
		// This is the side margin the test assumes, about 10 at a width of 480.
		float margin = 480 * 0.020833334f;
		StringBuilder joined = new StringBuilder();
		// Every line but the last belongs to the first paragraph; each must fit between the
		// margins, and together they must rebuild the paragraph behind its two full-width indent
		// spaces.
		for(int i = 0; i < lines.size() - 1; i++)
		{
			assertTrue(paint.measureText(lines.get(i)) <= 480 - 2 * margin);
			joined.append(lines.get(i));
		}
		// With one line for the short second paragraph, more than three lines means the first
		// paragraph wrapped at least twice.
		assertTrue(lines.size() > 3);
		assertEquals("　　" + first, joined.toString());
		assertEquals("　　掌声响起。", lines.get(lines.size() - 1));
		// a full line leaves less than one character of room
		assertTrue(paint.measureText(lines.get(0)) + paint.measureText("朗") > 480 - 2 * margin);
		// The first baseline lies below one page height, and the view reaches past the last line's
		// descent.
		assertTrue(baselines.get(0) > 800);
		assertTrue(page.getHeight() > baselines.get(baselines.size() - 1) + paint.descent());
		// the big picture fills the page; the small one stands after the last line
		assertEquals(new RectF(0, 0, 480, 800), pictures.get(0));
		// The expected left edge is the margin plus the width of the indented last line, within
		// 0.01.
		assertEquals(margin + paint.measureText(lines.get(lines.size() - 1)), pictures.get(1).left, 0.01);
	}

	@Test
	public void paragraphsThatTheIndentWrapsStillFitAndNeedNoBigPicture()
	{
		design(480, 800, 1, 800);
		Paint paint = new Paint();
		paint.setTextSize(24);
		// This is how many whole characters of this size fit between the margins.
		int perLine = (int) ((480 - 2 * 480 * 0.020833334f) / paint.measureText("朗"));
		// a character short of a line: the indent pushes each paragraph onto a second line
		String almostALine = "朗".repeat(perLine - 1);
		PageView page = new PageView(context);
		page.setText(new ArrayList<String>(Arrays.asList(almostALine, almostALine)));
		page.setTextSize(24);
		layOut(page);
		Bitmap drawn = Bitmap.createBitmap(480, page.getHeight() + 200, Bitmap.Config.ARGB_8888);
		// without a big picture only the text inks the page, and none of it lies below the view
		page.draw(new Canvas(drawn));
		int[] pixels = new int[480 * drawn.getHeight()];
		drawn.getPixels(pixels, 0, 480, 0, 0, 480, drawn.getHeight());
		// Rows are scanned top down, so the last pixel that is not fully transparent gives the
		// lowest inked row.
		int lowestInk = 0;
		for(int i = 0; i < pixels.length; i++)
		{
			if(pixels[i] != 0)
			{
				lowestInk = i / 480;
			}
		}
		// Ink past row 800 shows the text still starts a page height down, and ink above getHeight
		// shows that the extra lines forced by the indent were counted in the height.
		assertTrue(lowestInk > 800);
		assertTrue(lowestInk < page.getHeight());
	}

	@Test
	public void storedPicturesDecodeAndAMissingOneIsNull() throws Exception
	{
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		EMagazineMainForm form = Robolectric.buildActivity(EMagazineMainForm.class).setup().get();
		// The cover page, first child of the flipper's first child, carries the decoded big
		// picture, checked by its width and the colour at (10, 10).
		Bitmap cover = ((PageView) ((ViewGroup) ((ViewGroup) form.findViewById(R.id.vfEMagazine)).getChildAt(0)).getChildAt(0)).getBigPic();
		assertEquals(480, cover.getWidth());
		assertEquals(Color.rgb(178, 34, 34), cover.getPixel(10, 10));
		// getBitmap is private, so it is reached by reflection; a path with no file behind it
		// gives null, not an exception.
		Method getBitmap = EMagazineMainForm.class.getDeclaredMethod("getBitmap", String.class);
		getBitmap.setAccessible(true);
		assertNull(getBitmap.invoke(form, "Resource/Pic/missing.png"));
	}
}

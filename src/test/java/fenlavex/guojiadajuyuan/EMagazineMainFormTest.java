package fenlavex.guojiadajuyuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

/** One test a job, on the sample magazine, with the activity started as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class EMagazineMainFormTest {
	/**
	 * These are the ids the tests expect on the options menu items, counted up from Menu.FIRST in
	 * this order; clickMenuItem finds items by id.
	 */
	private static final int PREVIOUS = Menu.FIRST, CONTENT = Menu.FIRST + 1, NEXT = Menu.FIRST + 2,
			COPYRIGHT = Menu.FIRST + 3, MUSIC = Menu.FIRST + 4, EXIT = Menu.FIRST + 5;

	private EMagazineMainForm activity;
	private ViewFlipper flipper;

	@Before
	public void open()
	{
		// Gives every data source a 60000 ms track with no preparation delay, so the players can
		// be prepared and started under the shadow; it has to be set before setup builds them.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup takes the activity through create, start, resume and visible, as a real launch
		// would.
		activity = Robolectric.buildActivity(EMagazineMainForm.class, launch).setup().get();
		flipper = activity.findViewById(R.id.vfEMagazine);
	}

	private void menu(int item)
	{
		shadowOf(activity).clickMenuItem(item);
		ShadowLooper.idleMainLooper();
	}

	private View page()
	{
		// The flipper's current child wraps the page (a FriendlyScrollView for text pages), and
		// the page view is its first child.
		return ((ViewGroup) flipper.getCurrentView()).getChildAt(0);
	}

	private String title()
	{
		return ((PageView) page()).getTitle();
	}

	/**
	 * Reads a private field of the activity, so renaming that field breaks these tests.
	 */
	private Object field(String name) throws Exception
	{
		Field f = EMagazineMainForm.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(activity);
	}

	private State state(String player) throws Exception
	{
		// Reads the state from the shadow; END is the state a released player reports.
		return shadowOf((MediaPlayer) field(player)).getState();
	}

	private AlertDialog dialog()
	{
		// When a button opens a second dialog, that dialog becomes the latest one returned here.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private String message()
	{
		return shadowOf(dialog()).getMessage().toString();
	}

	private void press(int button)
	{
		dialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Sends down, a midway move and up over 20 ms, all with one down time. A large x change with a
	 * small y change reads as a horizontal fling: leftward for the next page, rightward for the
	 * previous one.
	 */
	private void fling(View view, float fromX, float toX, float fromY, float toY)
	{
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Five turns lead from the cover through the contents and the three articles to the back
	 * cover.
	 */
	private void goToLastPage()
	{
		for(int i = 0; i < 5; i++)
		{
			menu(NEXT);
		}
	}

	@Test
	public void opensOnTheCoverWithTheDefaultTrackLoopingAndThePageTrackPlaying() throws Exception
	{
		assertEquals("封面", title());
		// Two children at the cover, against three around a middle page in
		// aContentsLinkShowsItsPage.
		assertEquals(2, flipper.getChildCount());
		assertEquals(State.STARTED, state("_defPlayer"));
		// The default track loops under everything, while a page track plays once.
		assertTrue(((MediaPlayer) field("_defPlayer")).isLooping());
		assertEquals(State.STARTED, state("_pagePlayer"));
		assertFalse(((MediaPlayer) field("_pagePlayer")).isLooping());
	}

	@Test
	public void aLeftFlingShowsTheNextPageAndItsTrack() throws Exception
	{
		MediaPlayer coverTrack = (MediaPlayer) field("_pagePlayer");
		fling(flipper.getCurrentView(), 250, 20, 200, 210);
		assertTrue(page() instanceof ContentView);
		// the contents page has no track: the cover's stops and none takes its place
		assertEquals(State.END, shadowOf(coverTrack).getState());
		// On the contents page the activity's _pageFlag holds 3.
		assertEquals(3, field("_pageFlag"));
		menu(NEXT);
		assertEquals("歌剧的舞台", title());
		assertEquals(State.STARTED, state("_pagePlayer"));
		// pages 3 and 4 share a track, which plays on
		MediaPlayer shared = (MediaPlayer) field("_pagePlayer");
		menu(NEXT);
		assertEquals("乐团的一天", title());
		// The same player object is still started, so the shared track is neither replaced nor
		// released between pages 3 and 4.
		assertSame(shared, field("_pagePlayer"));
		assertEquals(State.STARTED, shadowOf(shared).getState());
		menu(NEXT);
		assertEquals("舞蹈之夜", title());
		// Page 5 has a track of its own, so the shared player is released and replaced.
		assertNotSame(shared, field("_pagePlayer"));
		assertEquals(State.END, shadowOf(shared).getState());
	}

	@Test
	public void theLastPageAsksInsteadOfTurning() throws Exception
	{
		goToLastPage();
		assertTrue(page() instanceof BackCoverView);
		menu(NEXT);
		assertEquals(activity.getString(R.string.backcover_msg), message());
		// The negative button leaves the reader on the back cover with the activity still running.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(page() instanceof BackCoverView);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void aRightFlingGoesBackAndTheFirstPageSaysSoOnce() throws Exception
	{
		menu(NEXT);
		menu(NEXT);
		fling(flipper.getCurrentView(), 20, 250, 200, 210);
		assertTrue(page() instanceof ContentView);
		menu(PREVIOUS);
		assertEquals("封面", title());
		// Going back to the cover plays its track again.
		assertEquals(State.STARTED, state("_pagePlayer"));
		assertEquals(0, ShadowToast.shownToastCount());
		menu(PREVIOUS);
		menu(PREVIOUS);
		// Two presses at the cover leave exactly one toast shown, with the front-cover text, and
		// the page stays put.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(activity.getString(R.string.frontcover_tst), ShadowToast.getTextOfLatestToast());
		assertEquals("封面", title());
	}

	/** The sample magazine cut after its second page. */
	public static class TwoPageMagazine extends EMagazineMainForm {
		/**
		 * Trims the recorded magazine after page 2. After the real parse it finds the first entry
		 * keyed No with value 3, then clears both lists from the entry before it, which is the
		 * start tag because No is its first attribute. The lists stay parallel and end with page
		 * 2.
		 */
		@Override
		public void ResolveXml(String fileName)
		{
			super.ResolveXml(fileName);
			int no = 0;
			// If no such entry exists, the loop runs past the end and get throws
			// IndexOutOfBoundsException.
			while(!(handler.GetKeys().get(no).equals("No") && handler.GetValues().get(no).equals("3")))
			{
				no++;
			}
			handler.GetKeys().subList(no - 1, handler.GetKeys().size()).clear();
			handler.GetValues().subList(no - 1, handler.GetValues().size()).clear();
		}
	}

	@Test
	public void aTwoPageMagazineTurnsBothWays()
	{
		// Replaces the activity built in open with the cut-down subclass; the helpers act on this
		// one because they read the activity and flipper fields.
		activity = Robolectric.buildActivity(TwoPageMagazine.class).setup().get();
		flipper = activity.findViewById(R.id.vfEMagazine);
		// the second page is the last: the cover stays behind it, and no next page is built
		menu(NEXT);
		assertTrue(page() instanceof ContentView);
		menu(PREVIOUS);
		assertEquals("封面", title());
		menu(NEXT);
		assertTrue(page() instanceof ContentView);
	}

	@Test
	public void theContentsListEveryItemInTheMagazinesColours()
	{
		menu(CONTENT);
		ContentView contents = (ContentView) page();
		// The header picture comes first and the rest are reached by index, so these checks depend
		// on the order in which ContentView receives its children.
		assertEquals(9, contents.getChildCount());
		assertTrue(contents.getChildAt(0) instanceof ImageView);
		TextView first = (TextView) contents.getChildAt(2);
		assertEquals("歌剧的舞台：灯光与布景背后的故事", first.getText().toString());
		// maxLines of 2 caps a long title at two lines.
		assertEquals(2, first.getMaxLines());
		assertEquals(-1, first.getCurrentTextColor());
		assertEquals("封底", ((TextView) contents.getChildAt(6)).getText().toString());
		assertEquals(-14730657, ((android.graphics.drawable.ColorDrawable) contents.getBackground()).getColor());
	}

	@Test
	public void aContentsLinkShowsItsPage() throws Exception
	{
		menu(CONTENT);
		ContentView contents = (ContentView) page();
		contents.getChildAt(4).performClick();
		assertEquals("舞蹈之夜", title());
		// A middle page leaves three children in the flipper and the back cover leaves two; the
		// link at index 8 restores the cover, its track and the usual next page.
		assertEquals(3, flipper.getChildCount());
		assertEquals(State.STARTED, state("_pagePlayer"));
		// Each link needs the contents page showing again, since page() reads whatever the flipper
		// shows.
		menu(CONTENT);
		((ContentView) page()).getChildAt(5).performClick();
		assertTrue(page() instanceof BackCoverView);
		assertEquals(2, flipper.getChildCount());
		menu(CONTENT);
		((ContentView) page()).getChildAt(8).performClick();
		assertEquals("封面", title());
		assertEquals(State.STARTED, state("_pagePlayer"));
		menu(NEXT);
		assertTrue(page() instanceof ContentView);
	}

	@Test
	public void aTextPageScrollsAndStillTakesFlings()
	{
		menu(NEXT);
		menu(NEXT);
		PageView text = (PageView) page();
		// Page 3 carries three paragraphs and both pictures.
		assertEquals(3, text.getText().size());
		assertTrue(text.getText().get(0).startsWith("大幕拉开之前"));
		assertTrue(text.getSmallPic() != null);
		assertTrue(text.getBigPic() != null);
		FriendlyScrollView scroll = (FriendlyScrollView) flipper.getCurrentView();
		// The page is taller than its scroll view, so a vertical drag has room to scroll.
		assertTrue(text.getHeight() > scroll.getHeight());
		// An upward drag at a fixed x scrolls the view without turning the page.
		fling(scroll, 150, 150, 300, 100);
		assertTrue(scroll.getScrollY() > 0);
		assertEquals("歌剧的舞台", title());
		// A mostly horizontal leftward fling on the same scroll view still turns the page.
		fling(scroll, 250, 20, 300, 290);
		assertEquals("乐团的一天", title());
	}

	@Test
	public void theCopyrightDialogListsTheLines()
	{
		menu(COPYRIGHT);
		assertEquals("\0\0电子杂志示例刊 第一期\n\0\0本刊图文版权归编辑部所有，未经许可不得转载。\n", message());
	}

	@Test
	public void musicSwitchesOffAndOn() throws Exception
	{
		menu(MUSIC);
		assertEquals(activity.getString(R.string.music_choice), message());
		press(DialogInterface.BUTTON_POSITIVE);
		// Positive on the first dialog picks the background track; negative on the second then
		// switches it off and releases the player.
		assertEquals(activity.getString(R.string.music_key), message());
		MediaPlayer background = (MediaPlayer) field("_defPlayer");
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(State.END, shadowOf(background).getState());
		menu(MUSIC);
		press(DialogInterface.BUTTON_POSITIVE);
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(State.STARTED, state("_defPlayer"));

		// Negative on the first dialog picks the page track instead.
		menu(MUSIC);
		press(DialogInterface.BUTTON_NEGATIVE);
		MediaPlayer cover = (MediaPlayer) field("_pagePlayer");
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(State.END, shadowOf(cover).getState());
		// switched off, page music stays off across pages
		menu(NEXT);
		menu(NEXT);
		// While page music is off, turning pages builds no player, so _pagePlayer still holds the
		// released one.
		assertSame(cover, field("_pagePlayer"));
		menu(MUSIC);
		press(DialogInterface.BUTTON_NEGATIVE);
		press(DialogInterface.BUTTON_POSITIVE);
		// Switching page music back on gives a fresh player that starts at once.
		assertNotSame(cover, field("_pagePlayer"));
		assertEquals(State.STARTED, state("_pagePlayer"));
	}

	@Test
	public void theBackCoverLinkOpensTheApkUrl()
	{
		goToLastPage();
		((BackCoverView) page()).getChildAt(1).performClick();
		// Robolectric records started intents instead of running them; the next one is the link's
		// ACTION_VIEW for the apk address.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://www.example.com/emagazine.apk", opened.getDataString());
	}

	@Test
	public void readAgainStartsOverAtTheCover() throws Exception
	{
		goToLastPage();
		menu(NEXT);
		// The neutral button reads the magazine again, back at index 0 with the cover, its track
		// and a two-child flipper, as at launch.
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("封面", title());
		assertEquals(0, field("_index"));
		assertEquals(2, flipper.getChildCount());
		assertEquals(State.STARTED, state("_pagePlayer"));
		menu(NEXT);
		assertTrue(page() instanceof ContentView);
	}

	@Test
	public void exitAsksThenStopsThePageTrackAndFinishes() throws Exception
	{
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.app_exit), message());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		MediaPlayer track = (MediaPlayer) field("_pagePlayer");
		menu(EXIT);
		// Positive on the exit dialog releases the page track, and the activity is left finishing.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(State.END, shadowOf(track).getState());
		assertTrue(activity.isFinishing());
	}
}

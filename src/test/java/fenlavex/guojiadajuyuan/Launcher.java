/*
 * Launches the main activity once under Robolectric as a home screen would, with every track given
 * a length so the players can start. It then draws the settled window into a bitmap and writes it
 * out as a PNG for a look at the first screen. Native graphics mode is what makes the drawing
 * produce real pixels.
 */
package fenlavex.guojiadajuyuan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: does the phone's part and no more. It launches the manifest's launcher activity with
 * the intent a phone's home screen sends, every track playing, then saves a picture of the window.
 * Run it with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void start() throws Exception
	{
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		EMagazineMainForm activity = Robolectric.buildActivity(EMagazineMainForm.class, intent).setup().get();
		// Lets posted work finish so the window is drawn in its settled, laid-out state.
		ShadowLooper.idleMainLooper();
		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// Resolved against the working directory and made absolute, so the printed path can be
		// followed.
		File file = new File("target/emagazine.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			// PNG is lossless, so the quality argument of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The window is saved as " + file);
	}
}

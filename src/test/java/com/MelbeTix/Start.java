/*
 * Launches the app as a device would and reports what the main screen holds. It marks external
 * storage as mounted, gives every media file a fixed length, lets Splash finish by itself and
 * builds MainActivity from the intent that Splash started. It then prints the data path, each list
 * row with > at the current position and the entry on the page. Last, it draws the window into a
 * bitmap and saves it as a PNG.
 */
package com.MelbeTix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: does the host's part under Robolectric. It launches Splash on the card that the
 * mount stand-in names (MELBETIX_CARD), lets the splash timer finish it, starts the MainActivity
 * that Splash asks for, prints what the main screen holds and saves a screenshot of the window
 * to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source reports a 2000 ms length and no preparation delay, so playback under
		// the shadow has a known end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// setup() runs create, start and resume; the loop that follows waits in real time until
		// Splash finishes itself.
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		while (!splash.get().isFinishing()) Thread.sleep(100);
		splash.pause().stop();
		// The intent Splash started is read from the application shadow, so MainActivity is built
		// with that same intent.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// Pending looper work runs before any state is read.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("data path: " + main.strRunPath);
		System.out.println("list (" + main.GetgListWords() + " words):");
		for (int i = 0; i < main.GetgListWords(); i++)
			System.out.println((i == main.GetgListCurPos() ? " > " : "   ") + text(main, main.GetMainListWord(1, i, true)));
		System.out.println("entry on the page: "
				+ (main.GetgEditIndex() < 0 ? "none" : text(main, main.GetUndoRedoWord(1, main.GetgEditIndex()))));

		View window = main.getWindow().getDecorView();
		// The bitmap takes the decor view's current size, and ARGB_8888 keeps full colour for the
		// PNG.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		// try-with-resources closes the file even if compressing fails; PNG is lossless, so the
		// quality value of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}

	/**
	 * SearchTextToChangeEditText fills chars and returns how many it used, which sets the String's
	 * length; the buffer allows one char per byte of code.
	 */
	private static String text(MainActivity main, byte[] code) {
		char[] chars = new char[code.length];
		return new String(chars, 0, main.SearchTextToChangeEditText(code, chars, false));
	}
}

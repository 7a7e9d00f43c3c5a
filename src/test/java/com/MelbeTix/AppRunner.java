/*
 * Base for the Robolectric tests: before each test it marks external storage mounted and rebuilds
 * the card folder from the sample, and after each it finishes and destroys whatever MainActivity
 * the test brought up. A test that needs a different card calls layCard again before launch, which
 * steps Splash through to a running MainActivity and stores it in controller and main. The other
 * helpers draw views to bitmaps, turn the app's encoded words into strings, and build touch
 * sequences, so tests drive the UI by events as a device would.
 */
package com.MelbeTix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs the app as a user runs it: Splash first, on the card that stubs/bin/mount names
 * (target/mnt/card, laid out by each test from the sample card unless a test lays its own).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRunner {
	/**
	 * Relative to the working directory the tests run in; deleted and rebuilt by every layCard
	 * call.
	 */
	static final File CARD = new File("target/mnt/card");
	/**
	 * Its parent folder is the whole sample card that layCard copies; the file itself supplies the
	 * default dictionary text.
	 */
	static final File SAMPLE = new File("stubs/mnt/card/MelbeTix/KorEncy.dic");
	/**
	 * Set by launch and read by tearDown; a test that tears down mid-way and launches again
	 * replaces both.
	 */
	ActivityController<MainActivity> controller;
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Reset for every test because a test may switch it to unmounted to reach the recorder's
		// storage check.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		layCard(true, Files.readString(SAMPLE.toPath()));
	}

	@After
	public void tearDown() {
		// A test that never launched leaves main null, so there is nothing to end.
		if (main == null) return;
		// Tests also call this mid-way, then launch again, which replaces main and controller, so
		// the automatic call ends only the second activity; finish is skipped when the app already
		// closed itself.
		if (!main.isFinishing()) main.finish();
		// Runs the rest of the lifecycle so the activity's pause, stop and destroy handling
		// executes before the next test starts.
		controller.pause().stop().destroy();
	}

	/**
	 * Lays out the card: no MelbeTix folder, or the sample card's media with no data (null) or
	 * the data given.
	 */
	static void layCard(boolean folder, String data) throws Exception {
		// Clears whatever an earlier test or run left, so every layout starts from an empty card.
		deleteTree(CARD);
		CARD.mkdirs();
		// With folder false the card is an empty directory, the case AppTest expects to give the
		// alert and an empty list.
		if (!folder) return;
		// Copies every file of the sample folder, so the media that entries name are present
		// beside the dictionary.
		copyTree(SAMPLE.getParentFile(), new File(CARD, "MelbeTix"));
		File dic = new File(CARD, "MelbeTix/KorEncy.dic");
		// The copied dictionary is removed so the card holds exactly the data given, or no
		// dictionary when it is null.
		dic.delete();
		if (data != null) Files.writeString(dic.toPath(), data);
	}

	static void copyTree(File from, File to) throws Exception {
		// Recursive copy; Files.copy throws if the target already exists, which the deleteTree
		// call in layCard prevents.
		if (from.isDirectory()) {
			to.mkdirs();
			for (File c : from.listFiles()) copyTree(c, new File(to, c.getName()));
		} else {
			Files.copy(from.toPath(), to.toPath());
		}
	}

	static void deleteTree(File f) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion;
		// children are deleted before their folder, since File.delete fails on a non-empty
		// directory.
		File[] children = f.listFiles();
		if (children != null) for (File c : children) deleteTree(c);
		f.delete();
	}

	/** Launches Splash; its pause starts MainActivity, which is then brought up. */
	MainActivity launch() {
		// setup runs create, start and resume; there is no wait for Splash's own timer here, the
		// pause below is what leads to the start.
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		splash.pause();
		// Robolectric records started activities rather than running them, so the intent is taken
		// from the application shadow and built by hand.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		main = controller.get();
		// Runs the work MainActivity queued on the main looper during startup, so toasts and
		// closes have happened before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Draws the window once, as the screen would; the views keep what they drew where. */
	void draw() {
		// Flushes posted work first so the drawing reflects the latest changes.
		shadowOf(Looper.getMainLooper()).idle();
		android.view.View window = main.getWindow().getDecorView();
		// The bitmap is thrown away; only what the views record while drawing matters.
		window.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
	}

	/** What v draws between rows y0 and y1, on white. */
	static android.graphics.Bitmap band(android.view.View v, int y0, int y1) {
		// The whole view is drawn and then cropped, so y0 must be below y1 and y1 within the
		// view's height, or createBitmap throws.
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(v.getWidth(), v.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		// Opaque white ground, so bands from two draws compare with sameAs even where the view
		// paints nothing.
		b.eraseColor(0xFFFFFFFF);
		v.draw(new android.graphics.Canvas(b));
		return android.graphics.Bitmap.createBitmap(b, 0, y0, b.getWidth(), y1 - y0);
	}

	/**
	 * The char buffer is as long as the byte array, and the count MainActivity's converter returns
	 * sets the String's length.
	 */
	String word(byte[] code) {
		char[] chars = new char[code.length];
		return new String(chars, 0, main.SearchTextToChangeEditText(code, chars, false));
	}

	/**
	 * A single-pointer event stamped now, for tests that dispatch one action at a time.
	 */
	static MotionEvent touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	/** Sends a double tap to the view at (x, y), as the touch screen would. */
	static void doubleTap(android.view.View v, float x, float y) {
		// A 50 ms press, a 100 ms gap and a second 50 ms press all fall inside the platform's
		// double-tap timeout, so a gesture detector sees one double tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The second press gets its own down time, as a new gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Runs the view's started animation to its end, as the frames of the screen would. */
	static void finishAnimation(android.view.View v) {
		// v must have a started animation; otherwise a is null here.
		android.view.animation.Animation a = v.getAnimation();
		long t = android.view.animation.AnimationUtils.currentAnimationTimeMillis();
		// The first call starts the animation's clock at t; the second passes a time past its
		// duration, so it reaches its end as a later frame would.
		a.getTransformation(t, new android.view.animation.Transformation());
		a.getTransformation(t + a.getDuration() + 1, new android.view.animation.Transformation());
	}
}

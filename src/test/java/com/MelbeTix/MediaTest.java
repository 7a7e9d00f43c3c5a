/*
 * Exercises the media in entries: links on the page and the full page, the picture that opens the
 * image view, the sound player and the movie that opens VideoPlayer. Helpers show a list row and
 * then draw the window, because PageView records where it drew media and links, and hit tests use
 * those positions from the GetgmediaInfo getters. On PageView a stored position is shifted by
 * fixed offsets (x + 20, y + 25) before it is tapped; on the full page it is used as stored.
 * Several tests lay the card again mid-way to alter a link, picture or preview.
 */
package com.MelbeTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Jobs 9 to 12: links, pictures, sound and video in an entry (강아지 and 하늘 of the sample card). */
public class MediaTest extends AppRunner {
	/**
	 * List rows of 강아지, 바다 and 하늘 on the sample card, which are also their entry indices.
	 */
	static final int PUPPY = 2, SEA = 6, SKY = 11;

	void show(int row) {
		MainActivity.mListView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, row * 32 + 10));
		// Drawing after showing gives PageView the drawn positions that its hit tests use.
		draw();
	}

	void tapPage(int x, int y) {
		// A single ACTION_DOWN is what PageView answers as a tap on a link or icon.
		MainActivity.mPageView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Double-taps the middle of media item i, where PageView hit-tests it. */
	void doubleTapMedia(int i) {
		// The centre of item i: its stored origin, plus the page offsets 20 and 25, plus half its
		// size.
		doubleTap(MainActivity.mPageView, main.GetgmediaInfoOfxp(i) + 20 + main.GetgmediaInfoOffWidth(i) / 2,
				main.GetgmediaInfoOfyp(i) + 25 + main.GetgmediaInfoOffHeight(i) / 2);
		shadowOf(Looper.getMainLooper()).idle();
	}

	View imageLayout() {
		return main.findViewById(R.id.ImageViewLayout);
	}

	// A tap on the link shows its target, adds it to history and resets the search option;
	// a tap beside it does nothing.
	@Test
	public void linkOpensItsTarget() throws Exception {
		launch();
		// Direction 2 is set first so the reset to 0 on following a link can be seen.
		main.ChangeFindDir(2);
		show(PUPPY);
		// x = 600 on the link's row hits no link, so nothing changes.
		tapPage(600, 120);
		assertEquals(PUPPY, main.GetgEditIndex());
		assertEquals(2, main.GetgFindDir());

		// x = 230 on the same row hits the link to entry 3, which is shown, selected in the list
		// and added to history.
		tapPage(230, 120);
		assertEquals(3, main.GetgEditIndex());
		assertEquals(3, main.GetgListCurPos());
		assertEquals(3, main.m_itemHistory[1][main.m_nHistoryCount[1] - 1].getNIndex());
		assertEquals(0, main.GetgFindDir());
	}

	// A link on a spread row: 바다's link to 하늘 stands mid-paragraph on a justified row. On the
	// page and on the full page, a tap on its last drawn pixels opens it and one just before it
	// does nothing. A link that wraps after its end no longer fits opens on the next row too.
	@Test
	public void linkOnASpreadRowAnswersWhereDrawn() throws Exception {
		launch();
		show(SEA);
		// Half page first.
		tapBesideAndOnDrawnLink(MainActivity.mPageView);
		show(SEA);
		// A double tap on the page switches to the full page, and drawing gives it link positions.
		doubleTap(MainActivity.mPageView, 200, 100);
		draw();
		tapBesideAndOnDrawnLink(MainActivity.mFullPageView);
		doubleTap(MainActivity.mFullPageView, 500, 100);   // back to the half page, beside the movie

		tearDown();
		// The link text 하늘 becomes 하늘과 구름, long enough to wrap at a higher zoom.
		layCard(true, Files.readString(SAMPLE.toPath()).replace("비와 </H>하늘<", "비와 </H>하늘과 구름<"));
		launch();
		main.onKeyUp(146, new KeyEvent(KeyEvent.ACTION_UP, 146));   // zoom 4: 구름 goes to the next row
		main.onKeyUp(146, new KeyEvent(KeyEvent.ACTION_UP, 146));
		show(SEA);
		tapBesideAndOnDrawnLink(MainActivity.mPageView);
		main.onKeyUp(131, new KeyEvent(KeyEvent.ACTION_UP, 131));   // back to the start's zoom
		main.onKeyUp(131, new KeyEvent(KeyEvent.ACTION_UP, 131));
	}

	/** Taps just before and on the last row of the link drawn in v. */
	void tapBesideAndOnDrawnLink(View v) {
		// The whole view drawn on white, so only the link's own pixels have the link colour.
		Bitmap b = band(v, 0, v.getHeight());
		// y1 = -9 makes the first link pixel always start a new run.
		int x0 = 0, x1 = 0, y0 = 0, y1 = -9;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) == 0xFF1140FF) {   // the link colour; a gap of rows starts a new row
					// When the loop ends, x0 to x1 and y0 to y1 bound the last run, the link's
					// last drawn row.
					if (y > y1 + 1) { x0 = x1 = x; y0 = y; }
					x0 = Math.min(x0, x); x1 = Math.max(x1, x); y1 = y;
				}
		// 8 px left of the run, at mid-height: beside the link, so 바다 stays on the page.
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x0 - 8, (y0 + y1) / 2));
		assertEquals(SEA, main.GetgEditIndex());
		// 2 px inside the run's right edge: on the link, so 하늘 opens.
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x1 - 2, (y0 + y1) / 2));
		assertEquals(SKY, main.GetgEditIndex());
	}

	// A double tap on the picture opens the image view; a double tap closes it; back
	// closes it before anything else.
	@Test
	public void pictureOpensTheImageView() throws Exception {
		launch();
		show(PUPPY);
		// The picture is media item 0 of 강아지.
		doubleTapMedia(0);
		assertTrue(imageLayout().isShown());
		// The image view takes the list's place.
		assertEquals(View.GONE, MainActivity.mListLayout.getVisibility());
		// A double tap anywhere on MyImageView closes it and brings back the page.
		doubleTap(main.findViewById(R.id.MyImageView), 300, 300);
		assertFalse(imageLayout().isShown());
		assertEquals(View.VISIBLE, MainActivity.mPageLayout.getVisibility());

		doubleTapMedia(0);
		// Back closes the image view without reaching the exit path, so the activity stays open.
		main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(imageLayout().isShown());
		assertFalse(main.isFinishing());

		// A picture whose bytes can't be decoded opens a blank image view.
		tearDown();
		layCard(true, Files.readString(SAMPLE.toPath()));
		// Truncated to 24 bytes, the picture can't be decoded.
		spoil("dog.png");
		launch();
		show(PUPPY);
		doubleTapMedia(0);
		assertTrue(imageLayout().isShown());
	}

	/** Keeps only the PNG header of the card's picture, with the size it gives. */
	static void spoil(String picture) throws Exception {
		java.nio.file.Path p = new java.io.File(CARD, "MelbeTix/" + picture).toPath();
		// 24 bytes: the 8-byte PNG signature, then the IHDR chunk's 4-byte length, 4-byte type,
		// 4-byte width and 4-byte height.
		Files.write(p, java.util.Arrays.copyOf(Files.readAllBytes(p), 24));
	}

	// The play icon plays the item's sound and turns to stop; the stop icon stops it.
	@Test
	public void soundPlaysAndStops() throws Exception {
		// Every media source reports 5000 ms and no preparation delay, so a started sound ends
		// after 5 s of looper time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		launch();
		show(PUPPY);
		// A point inside item 1's play icon below its origin.
		int x = main.GetgmediaInfoOfxp(1) + 20 + 10, y = main.GetgmediaInfoOfyp(1) + 15 + 65 + 10;
		tapPage(x, y);
		// State 2 with isPlay true after the first tap.
		assertEquals(2, PageView.audioPlayer.getPlayState());
		assertTrue(PageView.audioPlayer.isPlay());
		// Redraw so the icon under the tap is now stop.
		draw();
		tapPage(x, y);
		assertEquals(4, PageView.audioPlayer.getPlayState());
		assertFalse(PageView.audioPlayer.isPlay());

		// Played to its end, the sound is stopped again.
		draw();
		tapPage(x, y);
		assertEquals(2, PageView.audioPlayer.getPlayState());
		// Idling 6 s of looper time passes the 5 s sound, and its end returns the state to 4.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
		assertEquals(4, PageView.audioPlayer.getPlayState());
	}

	// A double tap on the movie opens VideoPlayer on the entry's video file. The frame of
	// a 240 px wide preview is 264x252, of any other 199x145: a tap low in the large frame opens
	// the movie only when the frame is large.
	@Test
	public void movieOpensTheVideoPlayer() throws Exception {
		launch();
		show(SKY);
		// 230 and 200 into the frame: inside 264x252 but outside 199x145.
		doubleTap(MainActivity.mPageView, main.GetgmediaInfoOfxp(0) + 20 + 230, main.GetgmediaInfoOfyp(0) + 25 + 200);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), next.getComponent().getClassName());
		// Robolectric only recorded the intent, so VideoPlayer is built by hand.
		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, next).setup().get();
		VideoView video = player.findViewById(R.id.surface_view);
		assertTrue(shadowOf(video).getVideoPath().endsWith("/MelbeTix/Video/0001.VID"));
		assertTrue(video.isPlaying());

		tearDown();
		// With bark.png as preview, the frame is 199x145 and the same tap falls outside it.
		layCard(true, Files.readString(SAMPLE.toPath()).replace("!10 1 sky.png", "!10 1 bark.png"));
		launch();
		show(SKY);
		doubleTap(MainActivity.mPageView, main.GetgmediaInfoOfxp(0) + 20 + 230, main.GetgmediaInfoOfyp(0) + 25 + 200);
		// Null: no activity was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// A movie whose preview can't be decoded still draws; a picture after it is drawn opaque,
		// on the page and on the full page.
		tearDown();
		// Adds a second media tag and dog.png as item 1, after the movie.
		layCard(true, Files.readString(SAMPLE.toPath()).replace("</a0000>\n!10 1 sky.png", "</a0000> </a0001>\n!10 1 sky.png\n!4 1 dog.png"));
		spoil("sky.png");
		launch();
		show(SKY);
		// The expected colour, read from the decoded dog.png itself.
		int dog = android.graphics.BitmapFactory.decodeStream(new java.io.FileInputStream(CARD + "/MelbeTix/dog.png")).getPixel(20, 20);
		int x = main.GetgmediaInfoOfxp(1) + 20 + main.GetgmediaInfoOffWidth(1) / 2, y = main.GetgmediaInfoOfyp(1) + 25 + main.GetgmediaInfoOffHeight(1) / 2;
		assertEquals(dog, band(MainActivity.mPageView, y, y + 1).getPixel(x, 0));
		// Switch to the full page, where media positions are used without page offsets.
		doubleTap(MainActivity.mPageView, 500, 20);
		draw();
		x = main.GetgmediaInfoOfxp(1) + main.GetgmediaInfoOffWidth(1) / 2;
		y = main.GetgmediaInfoOfyp(1) + main.GetgmediaInfoOffHeight(1) / 2;
		assertEquals(dog, band(MainActivity.mFullPageView, y, y + 1).getPixel(x, 0));
		// Back to the half page.
		doubleTap(MainActivity.mFullPageView, 500, 20);
	}
}

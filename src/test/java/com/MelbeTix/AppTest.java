/*
 * Drives whole user paths through MainActivity against a card laid out per test: the launch
 * through Splash, the missing-dictionary cases, choosing entries by tapping the list or pressing
 * the D-pad, and the wrapped, zoomed and scrolled entry page. Assertions read MainActivity's
 * getters and public fields directly, and for drawing they compare pixel bands of PageView before
 * and after a change. Counts such as 13 words and the row of each headword come from the sample
 * card's content.
 */
package com.MelbeTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/** Jobs 1, 2, 6 and 7: start, no dictionary, browsing the list, reading an entry. */
public class AppTest extends AppRunner {

	// Splash shows its picture, finishes after 3 s, and MainActivity lists the words with
	// the first entry on the page.
	@Test
	public void startShowsTheWordsAndTheFirstEntry() throws Exception {
		// setup returns once Splash is resumed; its finish comes later from its own timer, which
		// the loop waits for in real time.
		ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
		assertNotNull(splash.get().findViewById(R.id.SplashView).getBackground());
		long t0 = System.currentTimeMillis();
		while (!splash.get().isFinishing()) Thread.sleep(50);
		// At least 2.5 s must pass, so an immediate finish fails while timing jitter around 3 s
		// does not.
		assertTrue(System.currentTimeMillis() - t0 >= 2500);
		splash.pause();
		// MainActivity is not started by Robolectric; the test takes the intent Splash issued and
		// builds the activity from it.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		main = controller.get();

		// 13 headwords on the sample card; GetMainListWord counts them from 0, so 12 is the last.
		assertEquals(13, main.GetgListWords());
		assertEquals("가방", word(main.GetMainListWord(1, 0, true)));
		assertEquals("학교", word(main.GetMainListWord(1, 12, true)));
		assertEquals(0, main.GetgListCurPos());
		assertEquals(0, main.GetgEditIndex());
		// The page starts with the headword (the centred title row), then the entry's text.
		String page = new String(main.GetghEditText(), java.nio.charset.Charset.forName("x-windows-949")).trim();
		// Passing page as the message shows the decoded text when the prefix check fails; the
		// </F01> tag stays in the stored text.
		assertTrue(page, page.startsWith("가방\r\n</F01>물건을"));
	}

	// No MelbeTix folder gives the alert toast and an empty list.
	@Test
	public void noDictionaryFolderShowsTheAlertAndAnEmptyList() throws Exception {
		// The card root exists but holds no MelbeTix folder.
		layCard(false, null);
		launch();
		assertEquals(main.getString(R.string.alert_error_readDic), ShadowToast.getTextOfLatestToast());
		// m_bFindData false marks the failed load, yet the activity stays open, unlike the case
		// without a data file below.
		assertFalse(main.m_bFindData);
		assertEquals(0, main.GetgListWords());
		// An edit index of -1 means no entry is on the page.
		assertEquals(-1, main.GetgEditIndex());
	}

	// A MelbeTix folder without the data file gives the alert and the activity closes.
	@Test
	public void folderWithoutDataShowsTheAlertAndCloses() throws Exception {
		// Folder present, dictionary file absent.
		layCard(true, null);
		launch();
		assertEquals(main.getString(R.string.alert_error_readDic), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());

		// With the data but no storage for the recorder's files, it shows why and closes.
		tearDown();
		layCard(true, Files.readString(SAMPLE.toPath()));
		// Set after layCard and before launch, since the check runs while MainActivity starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		launch();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SD Card is not mounted."));
		assertTrue(main.isFinishing());
	}

	// A tapped row and a D-pad move show their entries and go into history; a dragged list
	// keeps its page position in step.
	@Test
	public void tappingRowsAndDpadShowEntriesAndRecordHistory() throws Exception {
		// The card format: a [words] header, then each headword on an @ line followed by its text
		// line; 40 headwords let the list scroll more than five rows.
		StringBuilder data = new StringBuilder("[words]\n");
		for (int i = 0; i < 40; i++) data.append("@낱말").append(i).append("\n뜻풀이 ").append(i).append("\n");
		layCard(true, data.toString());
		launch();
		assertEquals(40, main.GetgListWords());

		// Row 2 at y = 2 * 32 + 10 = 74, 10 px into a 32 px row; an ACTION_UP alone counts as a
		// tap on the list.
		MainActivity.mListView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 2 * 32 + 10));
		assertEquals(2, main.GetgListCurPos());
		assertEquals(2, main.GetgEditIndex());
		// History slot 1 gets the shown entry: one item, holding index 2.
		assertEquals(1, main.m_nHistoryCount[1]);
		assertEquals(2, main.m_itemHistory[1][0].getNIndex());

		// onKeyUp is called directly, so focus handling plays no part.
		main.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(3, main.GetgListCurPos());
		// GetUndoRedoWord maps the edit index back to its headword, showing the next word was
		// opened.
		assertEquals("낱말3", word(main.GetUndoRedoWord(1, main.GetgEditIndex())));
		assertEquals(2, main.m_nHistoryCount[1]);
		assertEquals(3, main.m_itemHistory[1][1].getNIndex());

		// scrollTo fires onScrollChanged, so ListScrollView publishes both values without any
		// touch.
		MainActivity.mListScrollView.scrollTo(0, 5 * 32);
		// 160 / 32 = 5 rows, while ListView keeps the raw 160.
		assertEquals(5, main.GetgListPagePos());
		assertEquals(5 * 32, ListView.m_nScrollPos);
	}

	// Long text wraps within the page width; zoom keys change the font size and the
	// layout height; scrolling the page moves its rows.
	@Test
	public void longEntryWrapsZoomsAndScrolls() throws Exception {
		// Default sample card.
		launch();
		MainActivity.mListView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 6 * 32 + 10));   // 바다, the long entry
		shadowOf(Looper.getMainLooper()).idle();
		// The page's text width: its right bound less its left, less 40 px of margin.
		int width = Global.PAGEVIEW_RIGHT - Global.PAGEVIEW_LEFT - 40;
		// ghEditRows holds 6 ints per row; index 2 of a row is read as its drawn width and index 3
		// as its height, and after the n rows comes a record whose height is 0.
		int[] rows = main.GetghEditRows();
		int n = main.GetgEditRowSize();
		// More than 12 rows shows the entry wrapped.
		assertTrue(n > 12);
		int sum = 0;
		for (int r = 0; r < n; r++) {
			assertTrue("row " + r, rows[r * 6 + 2] <= width);
			sum += rows[r * 6 + 3];
		}
		// The layout height is exactly the sum of row heights, with no spacing outside them.
		assertEquals(sum, main.GetgEditLayoutHeight());
		assertEquals(0, rows[n * 6 + 3]);

		int size = main.GetgcurFontSize(), height = main.GetgEditLayoutHeight();
		// Key 146 raises the zoom step from the starting 2 to 3, and the font size and layout
		// height grow with it.
		main.onKeyUp(146, new KeyEvent(KeyEvent.ACTION_UP, 146));
		assertEquals(3, main.GetgcurZoom());
		assertTrue(main.GetgcurFontSize() > size);
		assertTrue(main.GetgEditLayoutHeight() > height);
		// Key 131 lowers the step; two presses go from 3 to 1.
		main.onKeyUp(131, new KeyEvent(KeyEvent.ACTION_UP, 131));
		main.onKeyUp(131, new KeyEvent(KeyEvent.ACTION_UP, 131));
		assertEquals(1, main.GetgcurZoom());
		assertTrue(main.GetgcurFontSize() < size);
		// Later checks in this test expect the default size.
		main.onKeyUp(146, new KeyEvent(KeyEvent.ACTION_UP, 146));   // back to the start's zoom

		// PageScrollView publishes the 120 px as the edit page position.
		MainActivity.mPageScrollView.scrollTo(0, 120);
		assertEquals(120, main.GetgEditPagePos());

		// Tags take no room: 가을 holds 가방's text with an X tag and a ruby mark in it. An indent
		// of 120 set on a row scrolled out of sight still moves the next rows of its paragraph.
		tearDown();
		// One shared text lets the two entries be compared pixel for pixel.
		String text = "물건을 넣어 들거나 메고 다닐 수 있도록 만든 용구.";
		// Three edits of the sample: 가방's text line becomes text, 가을's becomes the same text with
		// a tag after 넣어 and another after 메고, and 바다's paragraph gains an </I120> indent tag.
		layCard(true, Files.readString(SAMPLE.toPath())
				.replaceFirst("</F01>물건을[^\n]*", "</F01>" + text)
				.replaceFirst("</F01>한 해의[^\n]*", "</F01>" + text.replace("넣어", "넣어</XN>").replace("메고", "메고</B00000000000000>"))
				.replace("</F01>지구 위에서", "</F01></I120>지구 위에서"));
		launch();
		int[] rows1 = main.GetghEditRows();
		// rows1 is read before any tap, from entry 0; rows1[3] is the title row's height.
		int top = rows1[3] + 19;   // the first text row, below the title
		// The band is the second row's height less 5 px, so it stays inside one row.
		android.graphics.Bitmap bag = band(MainActivity.mPageView, top, top + rows1[9] - 5);
		MainActivity.mListView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 32 + 10));
		// Identical pixels show the tags took no width and no height.
		assertTrue(bag.sameAs(band(MainActivity.mPageView, top, top + rows1[9] - 5)));

		MainActivity.mListView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 6 * 32 + 10));
		shadowOf(Looper.getMainLooper()).idle();
		rows = main.GetghEditRows();
		// Entry 6's third row starts below the heights of the first two rows, rows[3] and rows[9].
		int row2 = rows[3] + rows[9] + 19;   // the third row, the indented paragraph's second
		android.graphics.Bitmap indented = band(MainActivity.mPageView, row2, row2 + rows[15] - 5);
		// One pixel past the first two rows, so the row holding the indent tag is out of view.
		MainActivity.mPageScrollView.scrollTo(0, rows[3] + rows[9] + 1);
		assertTrue(indented.sameAs(band(MainActivity.mPageView, row2, row2 + rows[15] - 5)));
	}
}

/*
 * Tests the history list, the help and info pages, Menu-key navigation, the exit dialog and the
 * input method's return broadcast. Small helpers tap list rows, send key-ups and tap the banner
 * buttons by their x, each idling the main looper so posted work finishes before the next
 * assertion. History is read from slot 1 of MainActivity's arrays, where the newest visit is
 * stored last, so historyRow reverses the order to match the list on screen.
 */
package com.MelbeTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 14, 15, 17, 18 and 19: history, help, menu keys, exit, the input method's return. */
public class HistoryHelpTest extends AppRunner {
	/**
	 * Each X is a button's centre, counted from a right edge at 1024 - 20 in 127 px steps: HELP
	 * 1024 - 20 - 63 = 941, HISTORY 814, SEARCH 687.
	 */
	static final int BUTTON_W = 127, HELP_X = 1024 - 20 - BUTTON_W / 2, HISTORY_X = HELP_X - BUTTON_W, SEARCH_X = HISTORY_X - BUTTON_W;

	void tapRow(int row) {
		// Same tap as in AppTest: an ACTION_UP 10 px into a 32 px row.
		MainActivity.mListView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, row * 32 + 10));
	}

	void key(int code) {
		main.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tapBanner(int x) {
		// An ACTION_DOWN at y = 30 is enough for mainView's banner buttons; no UP follows.
		main.mainView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, 30));
		shadowOf(Looper.getMainLooper()).idle();
	}

	String historyRow(int row) {
		// Row 0 is the newest: with n = 3 it reads item 2, the last inserted.
		int n = main.m_nHistoryCount[1];
		return word(main.GetUndoRedoWord(1, main.m_itemHistory[1][n - row - 1].getNIndex()));
	}

	// Visited entries show newest first; a tap and the D-pad show them; delete empties the
	// history; it survives a restart.
	@Test
	public void historyListsVisitsNewestFirstAndSurvivesARestart() throws Exception {
		launch();
		// Rows 1, 3 and 6 are 가을, 고양이 and 바다 on the sample card.
		tapRow(1); tapRow(3); tapRow(6);
		tapBanner(HISTORY_X);
		// m_ViewState 1 is the history view.
		assertEquals(1, main.m_ViewState);
		assertEquals(View.VISIBLE, MainActivity.mHistoryLayout.getVisibility());
		assertEquals(3, MainActivity.mHistoryListView.m_historyListWords);
		assertEquals("바다 고양이 가을", historyRow(0) + " " + historyRow(1) + " " + historyRow(2));
		// Opening history leaves the last shown entry on the page.
		assertEquals(6, main.GetgEditIndex());

		// History row 1 (y = 42) is the middle item, 고양이 at index 3.
		MainActivity.mHistoryListView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 32 + 10));
		assertEquals(3, main.GetgEditIndex());
		// D-pad down moves to the next older item, 가을 at index 1.
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(1, main.GetgEditIndex());

		// A full shutdown and relaunch; the count of 3 that comes back shows the history was saved
		// and loaded again.
		main.finish();
		controller.pause().stop().destroy();
		launch();
		assertEquals(3, main.m_nHistoryCount[1]);
		assertEquals("바다", historyRow(0));

		tapBanner(HISTORY_X);
		// A touch down on the delete button clears both the stored history and the list's count.
		main.findViewById(R.id.DeleteButton).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		assertEquals(0, main.m_nHistoryCount[1]);
		assertEquals(0, MainActivity.mHistoryListView.m_historyListWords);
		key(KeyEvent.KEYCODE_DPAD_DOWN);   // an empty history has nothing to show
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(0, main.m_nHistoryCount[1]);
	}

	// The rules history rests on: a repeat of the newest entry is not added; 50 entries at most,
	// the oldest dropped.
	@Test
	public void historyKeepsFiftyAndSkipsARepeat() throws Exception {
		launch();
		// The same index twice: the second call is dropped because it matches the newest item.
		main.InsertHistoryItem(4);
		main.InsertHistoryItem(4);
		assertEquals(1, main.m_nHistoryCount[1]);
		// i % 13 runs 0 to 12, so no two inserts in a row match, and the first, 0, differs from
		// the 4 already stored: all 60 are accepted.
		for (int i = 0; i < 60; i++) main.InsertHistoryItem(i % 13);
		// 61 accepted inserts capped at 50: the 11 oldest, the 4 and i = 0 to 9, are dropped.
		assertEquals(50, main.m_nHistoryCount[1]);
		// Slot 49 is the newest, i = 59; slot 0 is the oldest kept, i = 10.
		assertEquals(59 % 13, main.m_itemHistory[1][49].getNIndex());
		assertEquals(10 % 13, main.m_itemHistory[1][0].getNIndex());
	}

	String helpText() {
		// The help text decodes through the same converter as dictionary words.
		return word(main.GethelphEditText());
	}

	// The help button shows the manual with its picture, the info button the other text;
	// the D-pad scrolls a row, page down stops at the end and page up goes back to the top.
	@Test
	public void helpShowsBothTextsAndScrolls() throws Exception {
		// The help text lives in the dictionary file; first is the line of it that starts with 찾는
		// 말을.
		String card = Files.readString(SAMPLE.toPath()), first = card.substring(card.indexOf("찾는 말을"));
		first = first.substring(0, first.indexOf('\n'));
		// Tripled so the paragraph wraps over several rows.
		layCard(true, card.replace("</F01>" + first, "</F01></I120>" + first + " " + first + " " + first));
		launch();
		tapBanner(HELP_X);
		assertEquals(View.VISIBLE, main.findViewById(R.id.HelpViewLayout).getVisibility());
		assertTrue(helpText().contains("사용법"));
		// One media item on the help page, its picture.
		assertEquals(1, main.GethelpmediaSize());

		// One D-pad down scrolls one row: the position becomes index 4 of row 1's record, rows[6 +
		// 4].
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		int[] rows = main.GethelphEditRows();
		assertEquals(rows[6 + 4], main.GethelpEditPagePos());
		// The scroll view is moved to match, so the stored position and getScrollY agree.
		assertEquals(rows[6 + 4], MainActivity.mHelpScrollView.getScrollY());
		// Key 144 pages down; after five presses the page still ends within the layout.
		for (int i = 0; i < 5; i++) key(144);
		int end = main.GethelpEditPagePos();
		assertTrue(end > rows[6 + 4]);
		assertTrue(end + main.GetHelpEditPageSize() <= main.GethelpEditLayoutHeight());
		// Key 143 pages up; five presses return to the top.
		for (int i = 0; i < 5; i++) key(143);
		assertEquals(0, main.GethelpEditPagePos());

		// An indent of 120 set on a row scrolled out of sight still moves the later rows of its
		// paragraph (the card's first paragraph, made five rows long, starts with </I120>).
		byte[] text = main.GethelphEditText();
		// r walks the row records and y sums their heights until the row whose text starts with
		// the 13 bytes of </F01></I120>.
		int r = 0, y = 0;
		while (!new String(text, rows[r * 6], 13, java.nio.charset.StandardCharsets.ISO_8859_1).equals("</F01></I120>")) y += rows[r++ * 6 + 3];
		// One full row plus 101 px below the top of the tag row, so that row falls in the skipped
		// area.
		int scroll = y + rows[r * 6 + 3] + 101;   // rows above scroll - 100 are skipped
		while (y + 20 < scroll + 15) y += rows[r++ * 6 + 3];   // the first row shown below them
		// 5 px less than the row's height keeps the band inside it.
		int h = rows[r * 6 + 3] - 5;
		android.graphics.Bitmap indented = band(MainActivity.mHelpView, y + 20, y + 20 + h);
		// At this scroll the view skips the tag row; identical pixels show its indent still
		// applies.
		MainActivity.mHelpScrollView.scrollTo(0, scroll);
		assertTrue(indented.sameAs(band(MainActivity.mHelpView, y + 20, y + 20 + h)));
		// Back to the top for the touch that follows.
		MainActivity.mHelpScrollView.scrollTo(0, 0);

		View root = main.findViewById(R.id.HelpRootView);
		// A touch at y = (712 + 40) / 2 + 10 = 386 on the help root switches to the info text.
		root.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, (712 + 40) / 2 + 10));
		assertTrue(helpText().contains("사전 정보"));
		// The info text replaces the manual rather than being added to it.
		assertFalse(helpText().contains("사용법"));
	}

	// The Menu key enters menu mode, D-pad moves over the items, Enter opens them.
	@Test
	public void menuKeysMoveAndOpen() throws Exception {
		launch();
		// Menu enters menu mode; one right from the starting item gives focus 1.
		key(KeyEvent.KEYCODE_MENU);
		assertTrue(main.m_bMenuPressed);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(1, main.m_nFocus);
		// Enter on item 1 opens the history view and leaves menu mode.
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals(1, main.m_ViewState);
		assertFalse(main.m_bMenuPressed);

		key(KeyEvent.KEYCODE_MENU);
		// Left goes back to item 0, which Enter opens as the main view.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals(0, main.m_ViewState);

		// Item 3 opens the option popup; down and Enter apply "back".
		key(KeyEvent.KEYCODE_MENU);
		for (int i = 0; i < 3; i++) key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals(View.VISIBLE, main.mSearchMenuLayout.getVisibility());
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		// Find direction 1 is the popup's second option; choosing it also ends menu mode.
		key(KeyEvent.KEYCODE_ENTER);
		assertEquals(1, main.GetgFindDir());
		assertFalse(main.m_bMenuPressed);
	}

	// Back asks first; "no" leaves the app open, "yes" saves the history and closes.
	@Test
	public void backAsksAndClosesOnYes() throws Exception {
		launch();
		tapRow(2);
		// A down and up pair through dispatchKeyEvent, so the activity's back handling runs as for
		// a hardware key.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button is "no".
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(main.isFinishing());
		assertTrue(NativeRecogLib.gbDBLoaded);   // the microphone still works

		// onBackPressed brings up the same dialog.
		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the close and the history save that "yes" started complete.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		// The history saved to app storage as KorEncy.env is 5 bytes long with the one visit to
		// row 2.
		assertTrue(main.getFileStreamPath("KorEncy.env").length() == 5);
	}

	// The input method's RETURN_INTENT searches the box's text again.
	@Test
	public void returnIntentSearchesAgain() throws Exception {
		launch();
		// The search box text and find direction 1 are set directly, as the input method would
		// leave them.
		MainActivity.mSearchText.setText("나무");
		main.ChangeFindDir(1);
		// MainActivity receives the RETURN_INTENT broadcast while it runs and searches the box's
		// text.
		main.sendBroadcast(new Intent("RETURN_INTENT"));
		shadowOf(Looper.getMainLooper()).idle();
		// Two matches on the sample card, the second 소나무.
		assertEquals(2, main.GetgListWords());
		assertEquals("소나무", word(main.GetMainListWord(1, 1, true)));
	}
}

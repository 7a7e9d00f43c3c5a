/*
 * Drives the main activity's word search through its views and reads the results back through its
 * getters. Typing into the search box filters the list, and the option popup changes the matching
 * rule. The text option searches entry texts and marks byte ranges on the page, and double taps
 * switch between the half page and the full page. Every test calls launch() before it touches main
 * or the static views. list() and pick() are shared helpers: one reads the listed headwords, the
 * other taps an option.
 */
package com.MelbeTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;

import java.nio.charset.Charset;

import org.junit.Test;

/** Jobs 3, 4, 5 and 8: word search, search options, text search, full page. */
public class SearchTest extends AppRunner {

	/**
	 * Joins the headword of every listed row i, read through GetMainListWord and word(), with
	 * single spaces; an empty list gives an empty string.
	 */
	String list() {
		StringBuilder b = new StringBuilder();
		// The separator is skipped for row 0, so the result has no leading space.
		for (int i = 0; i < main.GetgListWords(); i++) b.append(i == 0 ? "" : " ").append(word(main.GetMainListWord(1, i, true)));
		return b.toString();
	}

	/**
	 * Options react to a down event at (5, 5), while the search button is tapped with an up event.
	 */
	void pick(View option) {
		option.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
	}

	// Typing lists the words that begin with the key and shows the first; a key that
	// matches nothing empties the list and the page; the clear button brings the full list back.
	@Test
	public void typingSearchesAndTheClearButtonRestoresTheList() throws Exception {
		launch();
		// setText alone runs the search, so the results can be read right after it without sending
		// any event.
		MainActivity.mSearchText.setText("나무");
		// Under the starting rule only words that begin with the key match, so 소나무 is left out.
		assertEquals("나무 나무꾼", list());
		assertEquals(0, main.GetgListCurPos());
		// The first match is on the page, read back by GetUndoRedoWord at the edit index.
		assertEquals("나무", word(main.GetUndoRedoWord(1, main.GetgEditIndex())));

		MainActivity.mSearchText.setText("없는말");
		// A key with no match leaves no rows, and both the list position and the edit index drop
		// to -1, so nothing is selected or shown.
		assertEquals(0, main.GetgListWords());
		assertEquals(-1, main.GetgListCurPos());
		assertEquals(-1, main.GetgEditIndex());

		// Clearing the box restores all 13 words and shows the first entry again.
		main.findViewById(R.id.TextDelActButton).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5));
		assertEquals("", MainActivity.mSearchText.getText().toString());
		assertEquals(13, main.GetgListWords());
		assertEquals(0, main.GetgEditIndex());
	}

	// The option button opens the popup; each option closes it, shows its picture on the
	// button and searches again by its rule.
	@Test
	public void optionsSearchAgainByTheirRules() throws Exception {
		launch();
		MainActivity.mSearchText.setText("나무");
		MainActivity.m_searchButton.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5));
		assertEquals(View.VISIBLE, main.mSearchMenuLayout.getVisibility());

		// The popup closes through an animation, so finishAnimation has to run before its
		// visibility reads INVISIBLE.
		pick(MainActivity.m_backButton);
		finishAnimation(main.mSearchMenuLayout);
		assertEquals(View.INVISIBLE, main.mSearchMenuLayout.getVisibility());
		// The picture is checked through the resource id that Robolectric recorded when the
		// drawable was created.
		assertEquals(R.drawable.back, shadowOf(MainActivity.m_searchButton.getBackground()).getCreatedFromResId());
		// With this option the key must end the word: 나무 and 소나무 match, but 나무꾼 does not.
		assertEquals("나무 소나무", list());

		// This rule matches the key anywhere, giving all four words that hold 나무; the next rule
		// keeps only the exact word.
		pick(MainActivity.m_midstButton);
		assertEquals("나무 나무꾼 소나무 소나무숲", list());
		pick(MainActivity.m_equalButton);
		assertEquals("나무", list());
		pick(MainActivity.m_frontButton);
		assertEquals("나무 나무꾼", list());
		assertEquals(R.drawable.front, shadowOf(MainActivity.m_searchButton.getBackground()).getCreatedFromResId());
	}

	// The text option lists the entries whose text holds the key and marks it on the page.
	@Test
	public void textSearchListsEntriesAndHighlightsTheKey() throws Exception {
		launch();
		// The option is picked before typing, so the key searches entry texts instead of
		// headwords; only 가을's text holds 과일.
		pick(MainActivity.m_textButton);
		MainActivity.mSearchText.setText("과일");
		assertEquals("가을", list());
		byte[] page = main.GetghEditText();
		String text = new String(page, Charset.forName("x-windows-949"));
		// The page is kept as bytes in code page 949. The key's byte offset is found by decoding
		// the page, taking the text before the first 과일 and encoding that text back.
		int at = new String(text.substring(0, text.indexOf("과일"))).getBytes(Charset.forName("x-windows-949")).length;
		// Each Hangul syllable takes two bytes here, so the key spans at to at + 4 and is marked
		// as two 2-byte pieces; the pieces just before and just after stay unmarked.
		assertTrue(main.IsWordSelDispPos(at, at + 2));
		assertTrue(main.IsWordSelDispPos(at + 2, at + 4));
		assertFalse(main.IsWordSelDispPos(at - 2, at));
		assertFalse(main.IsWordSelDispPos(at + 4, at + 6));
		// Going back to the front rule searches headwords again and drops the mark.
		pick(MainActivity.m_frontButton);
		assertFalse(main.IsWordSelDispPos(at, at + 2));
	}

	// A double tap on the page fills the window with the entry; one on the full page goes
	// back to the half page.
	@Test
	public void doubleTapsSwitchFullPageAndBack() throws Exception {
		launch();
		// A y of 6 * 32 + 10 lands 10 pixels into row 6, counting 32-pixel rows from 0.
		MainActivity.mListView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, 6 * 32 + 10));   // 바다
		// The half page's row count is kept so it can be compared after each switch.
		int rows = main.GetgEditRowSize();
		doubleTap(MainActivity.mPageView, 200, 100);
		assertTrue(main.GetgFullPage());
		assertEquals(View.VISIBLE, MainActivity.mFullPageLayout.getVisibility());
		assertEquals(View.INVISIBLE, MainActivity.mListLayout.getVisibility());
		assertTrue(main.GetgEditRowSize() < rows);   // laid out again in the wider page

		// The way back is a double tap on the full page view, not the page view, and the layout
		// returns to the same row count.
		doubleTap(MainActivity.mFullPageView, 200, 100);
		assertFalse(main.GetgFullPage());
		assertEquals(View.GONE, MainActivity.mFullPageLayout.getVisibility());
		assertEquals(View.VISIBLE, MainActivity.mListLayout.getVisibility());
		assertEquals(rows, main.GetgEditRowSize());
	}
}

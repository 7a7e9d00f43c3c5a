/*
 * Checks the special dictionary that a tab on the main view opens: its sorted list, its tree of
 * nodes that open and close, a tapped leaf and a search inside it, then the way back to the words
 * tab. tab() and tapTree() send a touch and then run the main looper, so that posted work is done
 * before the checks. tree() and shown() turn the activity's state into short strings to compare.
 */
package com.MelbeTix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

/** The special dictionary's tab, sorted list, tree and search. */
public class SpecialTest extends AppRunner {

	/**
	 * Taps at x = 20, so the tests choose the tab by its height alone.
	 */
	void tab(int y) {
		main.mainView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 20, y));
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tapTree(int row) {
		// Taps 10 pixels past row * 32, so each row index lands in its own 32-pixel band.
		MainActivity.mSpecTreeView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 40, row * 32 + 10));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The tree's shown rows: depth, headword, and + for a closed node, - for an open one. */
	String tree() {
		StringBuilder t = new StringBuilder();
		// Each row gives its depth, its headword and a mark, then a space. An open node shows -,
		// and a closed node shows + only if subSize is above 0, so a leaf like 1들짐승 gets no mark.
		// trim drops the last space.
		for (int i = 0; i < main.GetgListWords(); i++)
			t.append(main.GetghDispListTreeOftreeID(i)).append(word(main.GetghDispListTreeOfszWord(i)))
					.append(main.GetghDispListTreeOfbOpen(i) != 0 ? "- " : main.GetghDispListTreeOfsubSize(i) > 0 ? "+ " : " ");
		return t.toString().trim();
	}

	String shown() {
		// Empty while no entry is on the page (edit index below 0); otherwise the entry is read
		// with the current dictionary kind.
		return main.GetgEditIndex() < 0 ? "" : word(main.GetUndoRedoWord(main.GetgDicKind(), main.GetgEditIndex()));
	}

	// The tab shows the sorted list and the closed tree; a node opens and closes, a leaf shows its
	// entry and goes into history.
	@Test
	public void treeOpensClosesAndShowsLeaves() throws Exception {
		launch();
		tab(132 + 75);
		assertEquals(0, main.GetgDicKind());
		assertEquals(View.VISIBLE, MainActivity.mSpecTreeScrollView.getVisibility());
		// The sorted list runs from 곡식 at index 0 to 집짐승 at GetgSpecialMax() - 1.
		assertEquals("곡식", word(main.GetSpecialSortListWord(0, 0)));
		assertEquals("집짐승", word(main.GetSpecialSortListWord(0, main.GetgSpecialMax() - 1)));
		assertEquals("0동물+ 0식물+", tree());

		// Opening 동물 inserts its two children at depth 1 right below it, which moves 식물 down to
		// row 3.
		tapTree(0);
		assertEquals("0동물- 1집짐승+ 1들짐승 0식물+", tree());
		// Once 집짐승 is open, row 3 holds one of its leaves, and tapping it shows 닭.
		tapTree(1);
		tapTree(3);
		assertEquals("닭", shown());
		// The shown entry is also the last history item of kind 0, found at m_nHistoryCount[0] -
		// 1.
		assertEquals(main.GetgEditIndex(), main.m_itemHistory[0][main.m_nHistoryCount[0] - 1].getNIndex());
		// Closing 동물 folds its whole subtree, including the opened 집짐승, back to the two top rows.
		tapTree(0);
		assertEquals("0동물+ 0식물+", tree());
	}

	// A list row shows its entry; typing filters the list to the matches; the words tab brings
	// the words dictionary back.
	@Test
	public void listSearchAndWordsTab() throws Exception {
		launch();
		tab(132 + 75);
		// A y of 32 + 10 lands in row 1, whose entry is 꽃.
		MainActivity.mSpecListView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 40, 32 + 10));
		assertEquals("꽃", shown());

		// ChangeFindDir(1) sets the rule before typing. Under it, 짐승 finds two words in the order
		// checked below, and the first of them is shown.
		main.ChangeFindDir(1);
		MainActivity.mSearchText.setText("짐승");
		assertEquals(2, main.GetgSpecialFindWords());
		assertEquals("집짐승", word(main.GetSpecialListWord(0, 0)));
		assertEquals("들짐승", word(main.GetSpecialListWord(0, 1)));
		assertEquals("집짐승", shown());

		// The words tab brings back kind 1 with the list view, all 13 words and 가방 on the page.
		tab(132 + 150 + 75);
		assertEquals(1, main.GetgDicKind());
		assertEquals(View.VISIBLE, MainActivity.mListScrollView.getVisibility());
		assertEquals(13, main.GetgListWords());
		assertEquals("가방", shown());
	}
}

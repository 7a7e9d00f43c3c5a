/*
 * Scroll view of the main word list: each scroll keeps the raw pixel offset in
 * ListView.m_nScrollPos and hands MainActivity the whole row index as the list page position.
 */
package com.MelbeTix;

import android.content.Context;
import android.util.AttributeSet;

/** Drawn like HistoryScrollView; publishes its own scroll offset. */
public class ListScrollView extends HistoryScrollView{

	public ListScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// Publishes the scroll offset; the list page position is counted in whole 32 px rows.
		ListView.m_nScrollPos = y;
		// Integer division drops the part row: y = 170 with 32 px rows gives row 5, the 10 px into
		// it lost.
		MainActivity.m_mainActivity.SetgListPagePos(y/Global.LISTROWCELL_H);
	}

}

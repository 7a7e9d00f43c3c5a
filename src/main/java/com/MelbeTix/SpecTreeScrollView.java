/*
 * Scroll view of the special tree: stores the pixel offset in SpecTreeView.m_nScrollPos but
 * reports rows through SetgListPagePos, so it overwrites the list page position that
 * ListScrollView also sets.
 */
package com.MelbeTix;

import android.content.Context;
import android.util.AttributeSet;

/** Drawn like HistoryScrollView; publishes its own scroll offset. */
public class SpecTreeScrollView extends HistoryScrollView{

	public SpecTreeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// Publishes the scroll offset; the tree shares the list page position, in 32 px rows.
		SpecTreeView.m_nScrollPos = y;
		MainActivity.m_mainActivity.SetgListPagePos(y/Global.LISTROWCELL_H);
	}

}

/*
 * Scroll view of the special find list: keeps SpecListView.m_nScrollPos at the pixel offset and
 * reports the row index as the special find page position, a value kept apart from the main list's
 * position.
 */
package com.MelbeTix;

import android.content.Context;
import android.util.AttributeSet;

/** Drawn like HistoryScrollView; publishes its own scroll offset. */
public class SpecListScrollView extends HistoryScrollView{

	public SpecListScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// Publishes the scroll offset; the special list page position is counted in 32 px rows.
		SpecListView.m_nScrollPos = y;
		MainActivity.m_mainActivity.SetgSpecialFindPagePos(y/Global.LISTROWCELL_H);
	}

}

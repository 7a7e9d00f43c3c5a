/*
 * Vertical scroll view for the full-page entry: each scroll stores the new top offset y through
 * SetgEditPagePos, the same setter PageScrollView calls, so both views write one position.
 */
package com.MelbeTix;

import android.content.Context;
import android.util.AttributeSet;

/** Drawn like HistoryScrollView; publishes its own scroll offset. */
public class FullPageScrollView extends HistoryScrollView{

	public FullPageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only y is used; MainActivity.m_mainActivity must be set before the first scroll event
	 * arrives.
	 */
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// Publishes the scroll offset; the full page shares the page position, in pixels.
		MainActivity.m_mainActivity.SetgEditPagePos(y);
	}

}

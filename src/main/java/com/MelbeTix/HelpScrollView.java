/*
 * Scroll view around the help text: each vertical scroll stores the new top offset through
 * SethelpEditPagePos, so GethelpEditPagePos follows getScrollY, as HistoryHelpTest checks after a
 * D-pad step.
 */
package com.MelbeTix;

import android.content.Context;
import android.util.AttributeSet;

/** Drawn like HistoryScrollView; publishes its own scroll offset. */
public class HelpScrollView extends HistoryScrollView{

	public HelpScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// Publishes the scroll offset; the help page position is counted in pixels.
		MainActivity.m_mainActivity.SethelpEditPagePos(y);
	}

}

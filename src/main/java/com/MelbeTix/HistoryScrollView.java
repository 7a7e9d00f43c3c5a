/*
 * Wraps the history list, painting white before its content and passing each new scroll offset on
 * to the history list.
 */
package com.MelbeTix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class HistoryScrollView  extends ScrollView{

	public HistoryScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFadingEdgeLength(0);
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		super.draw(canvas);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The pixel offset is kept as well as the row index; with rows 30 pixels high, y 95 gives
		// page position 3.
		HistoryView.m_nScrollPos = y;
		MainActivity.mHistoryListView.m_historyListPagePos = y/Global.LISTROWCELL_H;
	}

}

/*
 * Fills a horizontal bar whose length tracks nProgVal, its only input, which is read again on
 * every draw.
 */
package com.MelbeTix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Recording level meter. micHandle sets nProgVal (0 to 100); the bar is drawn that share of the
 * view's width.
 */
public class VUMeter extends View {
	public int nProgVal = 0;
	private Drawable m_bar;

	public VUMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Loaded once here; each draw only moves its bounds.
		m_bar = getResources().getDrawable(R.drawable.vumeter);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A 300 px wide view at 40 gives 300 * 40 / 100 = 120 px; multiplying first keeps small
		// values, since 1 would give 3 px rather than 0.
		m_bar.setBounds(0, 0, getWidth() * nProgVal / 100, getHeight());
		m_bar.draw(canvas);
		// Redrawn on every frame, so the level follows nProgVal.
		invalidate();
	}
}

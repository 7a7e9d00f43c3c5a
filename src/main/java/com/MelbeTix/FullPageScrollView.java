package com.MelbeTix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class FullPageScrollView extends ScrollView{

	public FullPageScrollView(Context context, AttributeSet attrs) {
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
		// Publishes the scroll offset; the full page shares the page position, in pixels.
		MainActivity.m_mainActivity.SetgEditPagePos(y);
	}

}

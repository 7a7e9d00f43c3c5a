/*
 * A HorizontalScrollView with only the context constructor, so layout inflation, which needs an
 * AttributeSet constructor, cannot create it.
 */
package com.MelbeTix;

import android.content.Context;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroll view that MainActivity makes from itself.
 */
public class CustomHScroll extends HorizontalScrollView {

	public CustomHScroll(Context context) {
		super(context);
	}
}

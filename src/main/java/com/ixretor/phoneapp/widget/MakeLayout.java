/*
 * Lays out its children as a LinearLayout and, the first time it draws while empty, adds a
 * RoundSpeedProgressView that fills the width and is as tall as the layout is wide.
 */
package com.ixretor.phoneapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MakeLayout extends LinearLayout{

	public MakeLayout(Context context) {
		super(context);
	}

	public MakeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MakeLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		LayoutParams layoutParams=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, this.getWidth());
		// The child-count check means the ring view is added once and not again on every later
		// draw.
		if (getChildCount() == 0)
		this.addView(new RoundSpeedProgressView(this.getContext()), layoutParams);
	}
}

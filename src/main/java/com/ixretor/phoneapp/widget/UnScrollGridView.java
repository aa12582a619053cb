package com.ixretor.phoneapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不可滚动的 {@link GridView}
 */
public class UnScrollGridView extends GridView
{
	public UnScrollGridView(Context context) {
		super(context);
	}

	public UnScrollGridView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	public UnScrollGridView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	/**
	 * MAX_VALUE >> 2 is the largest size that fits a MeasureSpec, because its top two bits hold
	 * the mode.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// measure with an unbounded height so every row is laid out and the grid never scrolls
		super.onMeasure(widthMeasureSpec,MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE>>2, MeasureSpec.AT_MOST));
	}
}

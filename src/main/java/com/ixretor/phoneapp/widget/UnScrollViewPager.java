/*
 * A LazyViewPager that ignores swipes unless setCanScroll(true) was called; canScroll starts
 * false.
 */
package com.ixretor.phoneapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不可滚动的   {@link LazyViewPager}
 */

public class UnScrollViewPager extends LazyViewPager {
	private boolean canScroll=false; 
	public UnScrollViewPager(Context context){
		super(context);
	}
	
	public UnScrollViewPager(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(canScroll){
			return super.onInterceptTouchEvent(event);
		}else{
			// Returning false leaves events with the children, so pages stay interactive while
			// paging is off.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(canScroll){
			return super.onTouchEvent(event);
		}else{
			// Not consuming the event lets it pass back to the parent views.
			return false;
		}
	}
	
	/**
	 * Can be flipped at any time and takes effect from the next touch event.
	 */
	public void setCanScroll(boolean canScroll){
		this.canScroll=canScroll;
	}

}

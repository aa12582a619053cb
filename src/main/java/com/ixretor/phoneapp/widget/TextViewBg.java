/*
 * Draws the normal TextView content, then red stroked rounded rectangles and a fixed string over
 * it. onMeasure records the measured size, and onDraw uses it to place the second rectangle and
 * the string. The constructors set the colour, background flag and a 2 dp corner inset.
 */
package com.ixretor.phoneapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixretor.phoneapp.util.DensityUtil;

/**
 * 文字和背景
 */
public class TextViewBg extends TextView {
	private int textColor;
	private boolean noBackground;
	int viewWidth;
	int viewHeight;
	/**
	 * Inset in pixels for the size-based rectangle; each constructor sets it to 2 dp.
	 */
	int roundPadding=0;
	
	public TextViewBg(Context context) {
		super(context);
		textColor=Color.BLUE;
		noBackground=true;
		roundPadding= DensityUtil.dp2px(getContext(),2);
	}
	
	public TextViewBg(Context context, AttributeSet attrs){
		super(context, attrs);
		textColor=Color.BLUE;
		noBackground=true;
		roundPadding= DensityUtil.dp2px(getContext(),2);
	}
	
	public TextViewBg(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
		textColor=Color.BLUE;
		noBackground=true;
		roundPadding= DensityUtil.dp2px(getContext(),2);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// super.onDraw has already run, so everything below is painted on top of the text.
		Paint p=new Paint();
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(4);
		p.setColor(Color.RED);
		// Fixed pixel bounds from (5, 5) to (100, 50), whatever the view's size.
		canvas.drawRoundRect(new RectF(5,5,100,50), 6, 6, p); 
		// Insets the rectangle from the measured size by roundPadding on every side.
		canvas.drawRoundRect(new RectF(roundPadding,roundPadding,viewWidth-roundPadding,viewHeight-roundPadding), 6, 6, p);
		// The default paint aligns left and uses the stroke style set above, so the string starts
		// at the horizontal centre with its glyphs outlined.
		canvas.drawText("无锡", viewWidth/2, viewHeight/2, p);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measured size is stored after super runs and gives the rounded rect's bounds in
		// onDraw.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
	}
	
	/***
	 * 颜色设置
	 * @param color
	 */
	public void setColor(int color){
		// setTextColor triggers its own redraw; textColor keeps a copy of the value.
		textColor=color;
		setTextColor(textColor);
		invalidate();
	}
	
	public void setNoBackgroud(boolean b){
		noBackground=b;
		postInvalidate();
	}
	
	/**
	 * The value is taken in dp and stored in pixels; nothing is redrawn here, so it shows on the
	 * next draw.
	 */
	public void setRoundPadingg(int padding){
		roundPadding=DensityUtil.dp2px(getContext(), padding);
	}
	
}

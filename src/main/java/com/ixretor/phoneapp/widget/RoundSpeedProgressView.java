/*
 * Draws a ring: first a background arc, then coloured segments placed end to end, starting at 12
 * o'clock. Each segment's sweep comes from colorSweeps at the same index as its colour. The ring's
 * bounds are a square taken from the view's width, and onMeasure makes the height equal the width
 * unless the height is exact. Both setters swap in new values and request a redraw that can come
 * from any thread.
 */
package com.ixretor.phoneapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixretor.phoneapp.util.DensityUtil;

public class RoundSpeedProgressView extends View {
	/** 背景色 */
	private int bgColor = Color.parseColor("#414C62");
	/** 背景角度 */
	private float bgSweepAngle = 360;
	/** 不同颜色的进度条 */
	private int[] colorArray = { Color.parseColor("#FF4966") };
	/** 不同颜色的进度条长度,angle数组和color数组必须对应**/
	private float[] colorSweeps = { 180f };
	/**
	 * A new Paint is created and assigned here on every onDraw.
	 */
	public Paint arcPaint;
	
	public RoundSpeedProgressView(Context context) {
		super(context, null);
	}
	
	public RoundSpeedProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RoundSpeedProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		arcPaint = new Paint();
		arcPaint.setColor(Color.RED);
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(DensityUtil.dp2px(getContext(), 6));
		int padding = DensityUtil.dp2px(getContext(), 6);
		RectF rectF = new RectF();
		// A square built from the width alone, inset by 6 dp on each side; half of the 6 dp stroke
		// falls inside that margin.
		rectF.set(padding, padding, getWidth() - padding,getWidth() - padding);
		arcPaint.setColor(bgColor);
		// The background arc starts at 0 degrees (3 o'clock) and sweeps bgSweepAngle, 360 by
		// default for a full ring.
		canvas.drawArc(rectF, 0, bgSweepAngle, false, arcPaint); // 小弧形
		// -90 degrees is 12 o'clock; each later segment begins where the one before ended, so
		// sweeps {90, 45} draw at -90 and at 0. The int cast drops fractions, e.g. -90 + 90.5
		// gives 0.
		int beginAngle = -90;
		// colorSweeps needs at least as many entries as colorArray, or the index runs past its
		// end.
		for (int i = 0; i < colorArray.length; i++) {
			arcPaint.setColor(colorArray[i]);
			if (i > 0) {
				beginAngle = (int) (beginAngle + colorSweeps[i - 1]);
			}
			canvas.drawArc(rectF, beginAngle, colorSweeps[i], false, arcPaint); // 小弧形
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width;
		int height;
		// Width takes the offered size in every mode.
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		}
		else {
			// Without an exact size, the width is the room offered and the height follows it.
			width = widthSize;
		}
		
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		}
		else {
			// A non-exact height copies the width, giving a square view.
			height = width;
		}
		setMeasuredDimension(width, height);
	}
	
	/**
	 * 传值
	 * @param color
	 * @param colorAngle
	 */
	public void setColorAngle(int[] color, float[] colorAngle) {
		// The caller's arrays are kept, not copied; later changes to them show on the next draw.
		colorArray = color;
		colorSweeps = colorAngle;
		postInvalidate();
	}
	
	public void setDefaultBg(int color, float bgAigle) {
		bgColor = color;
		bgSweepAngle = bgAigle;
		postInvalidate();
	}
}

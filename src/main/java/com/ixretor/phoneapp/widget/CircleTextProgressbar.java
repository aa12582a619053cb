/*
 * Draws its text centred inside a filled circle with an outline, then a progress arc over it that
 * covers 0 to 100 percent of a full turn. Once progressTicker is posted, each run steps progress
 * by one, up for COUNT or down for COUNT_BACK, notifies the listener, redraws and reposts itself
 * after timeMillis / 100. It stops when a step leaves 0..100, which clampProgress then undoes. The
 * fill colour comes from a ColorStateList, so pressed or focused states can change it; the
 * measured size is a square padded by the stroke widths.
 */
package com.ixretor.phoneapp.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixretor.phoneapp.R;

public class CircleTextProgressbar extends TextView {
	/**
	 * Called on each in-range tick: what is the id passed to setCountdownProgressListener,
	 * progress the new value from 0 to 100.
	 */
	public interface CountdownProgressListener {
		void onProgress(int what, int progress);
	}

	/**
	 * COUNT runs progress from 0 up to 100, COUNT_BACK from 100 down to 0; resetProgress picks the
	 * start value for each.
	 */
	public enum ProgressType {
		COUNT, COUNT_BACK;
	}

	private int outLineColor = Color.BLACK;
	private int outLineWidth = 2;

	private ColorStateList inCircleColor = ColorStateList.valueOf(Color.TRANSPARENT);
	private int currentColor;

	private int progressColor = Color.BLUE;
	private int progressLineWidth = 8;

	private Paint circlePaint = new Paint();
	private RectF progressRect = new RectF();
	/**
	 * Percent of the arc to draw, kept within 0..100; the default of 100 is the COUNT_BACK
	 * starting point.
	 */
	private int progress = 100;
	private ProgressType progressType = ProgressType.COUNT_BACK;
	/**
	 * Duration of a full sweep: each tick waits timeMillis / 100, so the default 3000 ms gives 30
	 * ms per step.
	 */
	private long timeMillis = 3 * 1000;

	private CountdownProgressListener progressListener;
	final Rect drawingRect = new Rect();
	private int countdownId = 0;

	private Runnable progressTicker = new Runnable() {
		@Override
		public void run() {
			// Drops any pending copy of this runnable so only one chain of ticks is queued at a
			// time.
			removeCallbacks(this);

			switch (progressType) {
			case COUNT:
				++progress;
				break;

			case COUNT_BACK:
				--progress;
				break;

			default:
				break;
			}

			// Only in-range values notify and reschedule; a step past the end, such as 0 to -1
			// under COUNT_BACK, goes to the else branch, is clamped back to 0 and posts nothing,
			// so the ticking stops.
			if (progress >= 0 && progress <= 100) {
				if (progressListener != null) {
					progressListener.onProgress(countdownId, progress);
				}
				invalidate();

				// Long integer division, so a timeMillis below 100 gives a delay of 0.
				postDelayed(progressTicker, timeMillis / 100);

			} else {
				progress = clampProgress(progress);
			}
		}
	};

	/**
	 * Bounds a value to 0..100, e.g. 150 becomes 100 and -3 becomes 0.
	 */
	private int clampProgress(int progresss) {
		if (progresss > 100) {
			progresss = 100;
		} else if (progresss < 0) {
			progresss = 0;
		}
		return progresss;
	}

	/**
	 * Looks up the fill colour for the current drawable state and redraws only when it differs
	 * from the last one seen.
	 */
	private void updateStateColor() {
		int color = inCircleColor.getColorForState(getDrawableState(), Color.TRANSPARENT);
		if (currentColor != color) {
			currentColor = color;
			invalidate();
		}
	}

	public CircleTextProgressbar(Context context) {
		this(context, null);
	}

	public CircleTextProgressbar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleTextProgressbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	/**
	 * Each state change, such as press or focus, goes through updateStateColor so a
	 * state-dependent fill colour is redrawn.
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		updateStateColor();
	}

	/**
	 * Reads in_circle_color from XML and falls back to transparent; the TypedArray is recycled
	 * once the value is taken.
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
		circlePaint.setAntiAlias(true);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleTextProgressbar);
		if (a.hasValue(R.styleable.CircleTextProgressbar_in_circle_color)) {
			inCircleColor = a.getColorStateList(R.styleable.CircleTextProgressbar_in_circle_color);
		} else {
			inCircleColor = ColorStateList.valueOf(Color.TRANSPARENT);
		}
		currentColor = inCircleColor.getColorForState(getDrawableState(), Color.TRANSPARENT);
		a.recycle();
	}

	public int getProgress() {
		return progress;
	}

	public ProgressType getProgressType() {
		return progressType;
	}

	public long getTimeMillis() {
		return timeMillis;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		getDrawingRect(drawingRect);
		// The smaller side sets the circle's size, e.g. a 200x160 rect gives diameter 160 and
		// radius 80.
		int diameter = drawingRect.height() > drawingRect.width() ? drawingRect.width() : drawingRect.height();
		int radius = diameter / 2;
		int currentColor = inCircleColor.getColorForState(getDrawableState(), Color.TRANSPARENT);

		circlePaint.setStyle(Style.FILL);
		circlePaint.setColor(currentColor);
		// Fill radius stops at the inner edge of the outline.
		canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), radius - outLineWidth, circlePaint);

		circlePaint.setStyle(Style.STROKE);
		circlePaint.setStrokeWidth(outLineWidth);
		circlePaint.setColor(outLineColor);
		// A stroke is centred on its path, so radius - outLineWidth / 2 puts the outline's outer
		// edge at radius: with radius 80 and width 2 the path is at 79.
		canvas.drawCircle(drawingRect.centerX(), drawingRect.centerY(), radius - outLineWidth / 2, circlePaint);
		Paint mPaint = getPaint();
		mPaint.setColor(getCurrentTextColor());
		mPaint.setAntiAlias(true);// 设置画笔的锯齿效果
		mPaint.setTextAlign(Align.CENTER);
		// Ascent is negative, so subtracting half of descent + ascent centres the glyphs
		// vertically: ascent -30 and descent 8 put the baseline 11 px below centre.
		float y = drawingRect.centerY() - (mPaint.descent() + mPaint.ascent()) / 2;
		// The text is drawn here and super.onDraw is never called, so TextView's own text layout
		// does not appear.
		canvas.drawText(getText().toString(), drawingRect.centerX(), y, mPaint);
		circlePaint.setColor(progressColor);
		circlePaint.setStyle(Style.STROKE);
		circlePaint.setStrokeWidth(progressLineWidth);
		circlePaint.setStrokeCap(Cap.ROUND);

		int tmpWidth = outLineWidth + progressLineWidth;
		// Insets the arc's bounds by half of both stroke widths combined; these bounds follow the
		// whole drawing rect, not the square used for the circles.
		progressRect.set(drawingRect.left + tmpWidth / 2, drawingRect.top + tmpWidth / 2, drawingRect.right - tmpWidth / 2, drawingRect.bottom
				- tmpWidth / 2);
		// Starts at 0 degrees (the 3 o'clock position) and sweeps clockwise; integer math gives 50
		// -> 180 and 33 -> 118 degrees.
		canvas.drawArc(progressRect, 0, progress * 360 / 100, false, circlePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With the default widths this adds (2 + 8) * 4 = 40 px.
		int padding = (outLineWidth + progressLineWidth) * 4;
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Squares the view on its larger side: a 120x40 text measure becomes 160x160 with default
		// padding, whatever the parent's measure specs allow.
		int chooseSize = width > height ? width : height;
		setMeasuredDimension(chooseSize + padding, chooseSize + padding);
	}

	/**
	 * what is kept and passed back unchanged in every onProgress call.
	 */
	public void setCountdownProgressListener(int what, CountdownProgressListener listener) {
		this.countdownId = what;
		this.progressListener = listener;
	}

	/**
	 * Replaces any state list with a single colour, so pressed or focused states no longer change
	 * the fill.
	 */
	public void setInCircleColor(int inCircleColor) {
		this.inCircleColor = ColorStateList.valueOf(inCircleColor);
		invalidate();
	}

	public void setOutLineColor(int outLineColor) {
		this.outLineColor = outLineColor;
		invalidate();
	}

	public void setOutLineWidth(int outLineWidth) {
		this.outLineWidth = outLineWidth;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = clampProgress(progress);
		invalidate();
	}

	public void setProgressColor(int progressColor) {
		this.progressColor = progressColor;
		invalidate();
	}

	public void setProgressLineWidth(int progressLineWidth) {
		this.progressLineWidth = progressLineWidth;
		invalidate();
	}

	/**
	 * Changing the type also resets progress to that type's start value, 0 or 100.
	 */
	public void setProgressType(ProgressType progressType) {
		this.progressType = progressType;
		resetProgress();
		invalidate();
	}

	private void resetProgress() {
		switch (progressType) {
		case COUNT:
			this.progress = 0;
			break;

		case COUNT_BACK:
			this.progress = 100;
			break;

		default:
			break;
		}
	}

	/**
	 * Only changes the delay between later ticks; a delay already queued keeps its old value.
	 */
	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
		invalidate();
	}
}

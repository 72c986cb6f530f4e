/*
 * Draws a grey full ring as the track and a coloured arc over it for the progress, both with the
 * same stroke width. setProgress clamps the angle and requests a redraw. onDraw fits the ring into
 * the largest square inside the padding and centres it.
 */
package com.telnotor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing progress as an arc of 0-360 degrees, drawn clockwise from the top.
 */
public class ProgressWheel extends View {
	private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The stroke is 8 density-independent pixels, e.g. 16 px at density 2.
		float w = 8 * getResources().getDisplayMetrics().density;
		track.setStyle(Paint.Style.STROKE);
		track.setStrokeWidth(w);
		track.setColor(Color.LTGRAY);
		bar.setStyle(Paint.Style.STROKE);
		bar.setStrokeWidth(w);
		bar.setColor(0xff33b5e5);
	}

	public void setProgress(int degrees) {
		// Clamped to 0..360 degrees: 400 draws a full ring and -5 draws none.
		progress = Math.max(0, Math.min(360, degrees));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = track.getStrokeWidth() / 2;
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		// This centres the square: with width 300, height 200 and no padding, size is 200 and left
		// is (300-200)/2 = 50.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		// The oval is inset by half the stroke, because the stroke is centred on the oval's edge
		// and would otherwise spill outside the square.
		oval.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawArc(oval, 0, 360, false, track);
		// A start angle of -90 is twelve o'clock, and a positive sweep runs clockwise.
		canvas.drawArc(oval, -90, progress, false, bar);
	}
}

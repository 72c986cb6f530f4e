/*
 * Clips the ImageView's drawing to a circle centred in the view, with a radius of half the shorter
 * side.
 */
package com.telnotor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to the largest circle that fits in it.
 */
public class circleimageview extends ImageView {
	private final Path circle = new Path();

	public circleimageview(Context context) {
		super(context);
	}

	public circleimageview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public circleimageview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw so that size changes take effect; reset clears the
		// previous circle first.
		circle.reset();
		circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore confine the clip to the image drawing, so later drawing on this canvas
		// is not clipped.
		canvas.save();
		canvas.clipPath(circle);
		super.onDraw(canvas);
		canvas.restore();
	}
}

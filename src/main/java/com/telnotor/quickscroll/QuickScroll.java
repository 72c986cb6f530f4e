/*
 * A custom view beside a ListView that maps a vertical touch position to a list item, jumps the
 * list to it and draws that item's letter at the finger. init must run first, because onTouchEvent
 * returns false while there is no list or adapter. On down or move it chooses one Scrollable, the
 * list's adapter if it is one and otherwise the one given to init, and uses it for both the scroll
 * position and the letter. Up or cancel clears the letter, so onDraw then draws nothing.
 */
package com.telnotor.quickscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A strip beside a list: dragging along it scrolls the list to the matching item and shows that item's letter.
 */
public class QuickScroll extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView list;
	private Scrollable scrollable;
	private String indicator;
	private float touchY;

	public QuickScroll(Context context) {
		this(context, null);
	}

	public QuickScroll(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QuickScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		// The size is 24 density-independent pixels scaled by the display density, e.g. 48 px at
		// density 2.
		paint.setTextSize(24 * getResources().getDisplayMetrics().density);
	}

	public void init(int type, ListView list, Scrollable scrollable, int style) {
		this.list = list;
		this.scrollable = scrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (list == null || list.getAdapter() == null)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int count = list.getAdapter().getCount();
			// With no items, or before layout gives the view a height, the touch is consumed and
			// nothing else happens; this also prevents a division by a zero height.
			if (count == 0 || getHeight() == 0)
				return true;
			touchY = event.getY();
			// The mapping is proportional: with a height of 1000 px, 50 items and a touch at
			// y=420, 420/1000*50 = 21, so item 21.
			int pos = (int) (touchY / getHeight() * count);
			// A drag can leave the view, so the result is clamped to 0..count-1; e.g. y=1000 gives
			// 50, which clamps to 49, and a negative y gives 0.
			pos = Math.max(0, Math.min(count - 1, pos));
			// the list may have been given a new adapter since init
			Scrollable s = list.getAdapter() instanceof Scrollable ? (Scrollable) list.getAdapter() : scrollable;
			list.setSelection(s.getScrollPosition(pos, 0));
			indicator = s.getIndicatorForPosition(pos, 0);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			indicator = null;
			invalidate();
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (indicator == null)
			return;
		float size = paint.getTextSize();
		// The baseline stays between one text size from the top, so the letter is not cut off, and
		// the bottom of the view; in between it sits half a text size below the finger.
		float y = Math.max(size, Math.min(getHeight(), touchY + size / 2));
		canvas.drawText(indicator, getWidth() / 2f, y, paint);
	}
}

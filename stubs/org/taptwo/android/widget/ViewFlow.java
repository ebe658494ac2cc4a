/*
 * Stand-in for an outside library that no registry serves: only what this app calls, written
 * from its callers.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Holds one page for each item of its adapter and shows one at a time. DPAD left and right and a
 * horizontal swipe move to the previous or next page and tell the indicator.
 */
public class ViewFlow extends FrameLayout {
	private FlowIndicator indicator;
	private int current;
	private float downX;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every page is built here at once, with no view to reuse, while the library's
			// ViewFlow keeps only a few pages near the current one.
			addView(adapter.getView(i, null, this));
		}
		setSelection(0);
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		setSelection(current);
	}

	/** Shows the page at position; false when there is none. */
	private boolean setSelection(int position) {
		if (position < 0 || position >= getChildCount()) {
			return false;
		}
		current = position;
		for (int i = 0; i < getChildCount(); i++) {
			// Pages change at once by visibility here, while the library scrolls from one page to
			// the next.
			getChildAt(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
		}
		if (indicator != null) {
			indicator.onSwitched(getChildAt(position), position);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			return setSelection(current + (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1));
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return swipe(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		swipe(event);
		return true;
	}

	/** Records where a touch starts; a release far enough to the side turns the page. */
	private boolean swipe(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float distance = event.getX() - downX;
			if (Math.abs(distance) > ViewConfiguration.get(getContext()).getScaledPagingTouchSlop()) {
				return setSelection(current + (distance < 0 ? 1 : -1));
			}
		}
		return false;
	}
}

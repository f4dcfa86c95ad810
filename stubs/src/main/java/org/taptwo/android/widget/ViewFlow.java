/** Stand-in for the ViewFlow library's ViewFlow: a horizontal pager showing one adapter view at a
 * time. A fling to the left shows the next view, to the right the previous one; the flow
 * indicator follows. */
package org.taptwo.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ViewAnimator;

public class ViewFlow extends ViewAnimator {

	private CircleFlowIndicator indicator;
	private final GestureDetector gestureDetector;

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				showPage(getDisplayedChild() + (velocityX < 0 ? 1 : -1));
				return true;
			}
		});
	}

	public void setAdapter(Adapter adapter) {
		removeAllViews();
		// Every adapter view is built at once here, while the library's ViewFlow keeps only the
		// views near the current one and refills them as it scrolls.
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
		showPage(0);
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		indicator.setPosition(getChildCount(), getDisplayedChild());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private void showPage(int page) {
		if (page < 0 || page >= getChildCount()) {
			return;
		}
		setDisplayedChild(page);
		if (indicator != null) {
			indicator.setPosition(getChildCount(), page);
		}
	}
}

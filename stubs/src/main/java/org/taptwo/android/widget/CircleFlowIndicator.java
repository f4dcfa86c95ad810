/** Stand-in for the ViewFlow library's CircleFlowIndicator: one dot per page of a ViewFlow,
 * centred, the current page's dot filled and the others outlined. */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {

	private final float radius;
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count;
	private int current;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Radius and colours are fixed here, while the library's indicator reads them from the
		// view's XML attributes.
		radius = 4 * getResources().getDisplayMetrics().density;
		activePaint.setStyle(Paint.Style.FILL);
		activePaint.setColor(0xFFFFFFFF);
		inactivePaint.setStyle(Paint.Style.STROKE);
		inactivePaint.setColor(0x44FFFFFF);
	}

	/** Called by the ViewFlow when its pages or its current page change. */
	void setPosition(int count, int current) {
		this.count = count;
		this.current = current;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (getPaddingLeft() + getPaddingRight() + dotsWidth() + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = (getWidth() - dotsWidth()) / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + radius + i * 3 * radius, cy, radius,
					i == current ? activePaint : inactivePaint);
		}
	}

	/** Each dot is 2 radii wide, with one radius between dots. */
	private float dotsWidth() {
		return count == 0 ? 0 : count * 3 * radius - radius;
	}
}

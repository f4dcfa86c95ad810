package aym.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the aym library's fixed-cell grid: lays its children in cells of mCellWidth x
 * mCellHeight, left to right, starting a new row when the width is used up; each child is
 * centred in its cell.
 */
public class FixGridLayout extends ViewGroup {

	private int mCellWidth;
	private int mCellHeight;

	public FixGridLayout(Context context) {
		super(context);
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmCellWidth(int w) {
		mCellWidth = w;
		requestLayout();
	}

	public void setmCellHeight(int h) {
		mCellHeight = h;
		requestLayout();
	}

	private int getColumns(int width) {
		return mCellWidth > 0 ? Math.max(1, width / mCellWidth) : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int cellWidthSpec = MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.AT_MOST);
		int cellHeightSpec = MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.AT_MOST);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(cellWidthSpec, cellHeightSpec);
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int columns = getColumns(width);
		int rows = (count + columns - 1) / columns;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(rows * mCellHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columns = getColumns(r - l);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int left = (i % columns) * mCellWidth + (mCellWidth - w) / 2;
			int top = (i / columns) * mCellHeight + (mCellHeight - h) / 2;
			child.layout(left, top, left + w, top + h);
		}
	}
}

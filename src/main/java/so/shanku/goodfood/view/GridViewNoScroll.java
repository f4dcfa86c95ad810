/*
 * Grid that measures itself to the full height of its content.
 */
package so.shanku.goodfood.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView，按全部内容的高度显示，放在ScrollView里用
 */
public class GridViewNoScroll extends GridView
{
	public GridViewNoScroll(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Integer.MAX_VALUE >> 2 is the largest size that fits MeasureSpec's size bits; with
		// AT_MOST, the grid measures every row, so its height covers all of its content.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}

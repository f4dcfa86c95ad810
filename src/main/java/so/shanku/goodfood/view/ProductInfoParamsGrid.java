/*
 * A grid for product parameters that only passes the XML-inflation constructor up to
 * GridViewNoScroll.
 */
package so.shanku.goodfood.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 商品参数的格子
 */
public class ProductInfoParamsGrid extends GridViewNoScroll
{
	public ProductInfoParamsGrid(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}

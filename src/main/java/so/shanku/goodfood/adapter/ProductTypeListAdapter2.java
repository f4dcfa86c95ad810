/*
 * Category list adapter with no behaviour of its own; all row binding is done by
 * SimpleAsyImgAdapter from the given list, from keys and to view ids.
 */
package so.shanku.goodfood.adapter;

import android.content.Context;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import java.util.List;

/**
 * 商品分类的list适配器
 */
public class ProductTypeListAdapter2 extends SimpleAsyImgAdapter
{
	public ProductTypeListAdapter2(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource)
	{
		super(context, data, resource, from, to, defaultImgResource);
	}
}

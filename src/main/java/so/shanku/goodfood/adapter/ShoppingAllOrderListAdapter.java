/*
 * Order list adapter with no behaviour of its own; SimpleAsyImgAdapter does all row binding from
 * the given list, from keys and to view ids.
 */
package so.shanku.goodfood.adapter;

import android.content.Context;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import java.util.List;

/**
 * 全部订单list适配器
 */
public class ShoppingAllOrderListAdapter extends SimpleAsyImgAdapter
{
	public ShoppingAllOrderListAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource)
	{
		super(context, data, resource, from, to, defaultImgResource);
	}
}

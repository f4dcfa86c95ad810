/*
 * Coupon list adapter that only guards its input: a null list is replaced with a new empty
 * ArrayList before it reaches SimpleAsyImgAdapter, which does all the row binding.
 */
package so.shanku.goodfood.adapter;

import android.content.Context;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券list适配器，没有数据时为空list
 */
public class UserIntegralExchangeListAdapter extends SimpleAsyImgAdapter
{
	public UserIntegralExchangeListAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource)
	{
		super(context, data == null ? new ArrayList<JsonMap<String, Object>>() : data, resource, from, to, defaultImgResource);
	}
}

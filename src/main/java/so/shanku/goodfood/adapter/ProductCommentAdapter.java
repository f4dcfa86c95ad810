/*
 * Adapter for product reviews. The base adapter binds the from/to fields with 0 as the default
 * image; each row then gets its creation-time text and a star count, both read from the same list.
 */
package so.shanku.goodfood.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import java.util.List;

import so.shanku.goodfood.R;
import so.shanku.goodfood.view.LayoutProductCommentStartView;

/**
 * 商品评价list适配器
 */
public class ProductCommentAdapter extends SimpleAsyImgAdapter
{
	private List<JsonMap<String, Object>> data;

	public ProductCommentAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to)
	{
		super(context, data, resource, from, to, 0);
		// The list is kept so getView can read each row's StrCreateTime and Grade by position.
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = super.getView(position, convertView, parent);
		((TextView) v.findViewById(R.id.i_p_i_c_tv_time)).setText(data.get(position).getStringNoNull("StrCreateTime"));
		((LayoutProductCommentStartView) v.findViewById(R.id.i_p_i_c_sv_startview)).setStartNum(data.get(position).getInt("Grade"));
		return v;
	}
}

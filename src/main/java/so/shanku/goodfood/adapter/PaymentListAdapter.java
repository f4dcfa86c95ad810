/*
 * Adapter for a single-choice list of payment or delivery options. It remembers one selected
 * position, gives that row a highlighted background and gives every other row the plain one.
 */
package so.shanku.goodfood.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import java.util.List;

import so.shanku.goodfood.R;

/**
 * 支付方式、配送方式的适配器，只选一个
 */
public class PaymentListAdapter extends SimpleAsyImgAdapter
{
	/**
	 * -1 matches no row, so nothing is highlighted until setSelected is called.
	 */
	private int selectPosition = -1;

	public PaymentListAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource)
	{
		super(context, data, resource, from, to, defaultImgResource);
	}

	public void setSelected(int position)
	{
		selectPosition = position;
		// Redraws the rows, so the old highlight clears and the new one shows at once.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = super.getView(position, convertView, parent);
		// Every row's background is set here, so recycled rows never keep an earlier highlight.
		v.setBackgroundResource(position == selectPosition ? R.drawable.gridviewisselect : R.drawable.gridviewnoselect);
		return v;
	}
}

/*
 * Fills rows of a recommended-item list. The parent image adapter builds or refreshes each row.
 * This adapter then writes the show price and the struck-through marketing price, each prefixed
 * with ￥. A tap on the serving view reports the row's position to the listener. A per-row holder
 * caches the three text views, so recycled rows skip the view lookups.
 */
package so.shanku.goodfood.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import java.util.List;

import so.shanku.goodfood.R;

/**
 * 首页-推荐
 */
public class IndexTuiJianProductAdapter extends SimpleAsyImgAdapter
{
	private List<JsonMap<String, Object>> data;
	private Context context;
	/**
	 * The serving click calls this listener without a null check, so a null listener makes that
	 * tap throw.
	 */
	public ServingClickListener listener;
	public IndexTuiJianProductAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource,ServingClickListener listener)
	{
		super(context, data, resource, from, to, defaultImgResource);
		this.data = data;
		this.context =context;
		this.listener =listener;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh;
		// Only a newly created row looks up its views. Recycled rows reuse the holder stored in
		// the tag, so the tag must be set whenever a row is created; both get the item's name and picture.
		if (convertView == null)
		{
			convertView = super.getView(position, convertView, parent);
			vh = new ViewHolder();
			vh.tv_showprice = (TextView) convertView.findViewById(R.id.tv_indext_tj_product_showprice);
			vh.tv_beforeprice = (TextView) convertView.findViewById(R.id.tv_indext_tj_product_beforeprice);
			vh.tv_serving = (TextView) convertView.findViewById(R.id.tv_indext_tj_product_serving);
			convertView.setTag(vh);
		}
		else
		{
			// The parent is still handed the recycled row for the new position; its return value
			// is not used and the recycled view itself is returned.
			super.getView(position, convertView, parent);
			vh = (ViewHolder) convertView.getTag();
		}
		
		bindData(vh, position);
		return convertView;
	}

	private void bindData(ViewHolder vh, int position)
	{
		final JsonMap<String, Object> map = (JsonMap<String, Object>) getItem(position);
		vh.tv_showprice.setText("￥"+map.getStringNoNull("ShowPrice"));//价格
		vh.tv_beforeprice.setText("￥"+map.getStringNoNull("MarketingPrice"));//原价
		// Paint.setFlags replaces all of the paint's flags, leaving only strike-through, and it is
		// reapplied on every bind because holders come from recycled rows.
		vh.tv_beforeprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// A new listener is set on every bind so the captured position always matches the item now
		// shown in this row.
		vh.tv_serving.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				listener.serving(position);
			}
		});
	}
	
	public class ViewHolder
	{
		public TextView tv_showprice,tv_beforeprice,tv_serving;
	}
	
	public interface ServingClickListener{
		void serving(int position);
	}
	
}

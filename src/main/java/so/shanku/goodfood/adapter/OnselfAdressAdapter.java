/*
 * Lists saved addresses, showing at most five, each with its name, detail address and contact
 * phone. Rows are inflated from item_oneself_adress, and a holder caches their views for reuse.
 * Tapping a row's select icon switches that icon to the selected image and reports the row
 * position to the listener. getCount reads the list kept in the data field, so it must be the same
 * list the parent serves rows from.
 */
package so.shanku.goodfood.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import so.shanku.goodfood.R;

public class OnselfAdressAdapter extends MyBaseAdapter
{
	private List<JsonMap<String, Object>> data;
	public SelectOnseltAdressListener listener;
	
	@Override
	public int getCount()
	{
		// Caps the row count at five: with 8 addresses this returns 5, and with 3 it returns 3, so
		// rows past index 4 are never requested.
		return data.size()<=5?data.size():5;
	}

	public OnselfAdressAdapter(Context context,SelectOnseltAdressListener listener)
	{
		super(context);
		this.listener=listener;
		this.data=new ArrayList<JsonMap<String, Object>>();
	}
	
	/**
	 * Each constructor sets the list that getCount and bindData read; the one without a list sets
	 * an empty one. The listener is called on select taps without a null check.
	 */
	public OnselfAdressAdapter(Context context,
			List<? extends Map<String, ?>> datas,SelectOnseltAdressListener listener)
	{
		super(context, datas);
		this.listener=listener;
		// The cast is unchecked, so the elements must really be JsonMap instances; a list of other
		// Map types fails only later, when an element is read as a JsonMap.
		this.data=(List<JsonMap<String, Object>>) datas;
	}
	
	public OnselfAdressAdapter(Context context,
			List<? extends Map<String, ?>> datas, boolean useDatafrom)
	{
		// This constructor leaves the listener null.
		super(context, datas, useDatafrom);
		this.data=(List<JsonMap<String, Object>>) datas;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup)
	{
		final ViewHolder holder;
		if (convertView==null)
		{
			// Inflated with no parent, so layout parameters from the item's root element are not
			// applied against the list.
			convertView = mInflater.inflate(R.layout.item_oneself_adress, null);
			holder = new ViewHolder();
			holder.tv_adressname = (TextView) convertView.findViewById(R.id.tv_oneseif_adress_name);
			holder.tv_adress = (TextView) convertView.findViewById(R.id.tv_oneseif_adress);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_oneseif_adress_phone);
			holder.iv_select= (ImageView) convertView.findViewById(R.id.iv_oneseif_adress_select);
			holder.iv_rightbottom = (ImageView) convertView.findViewById(R.id.iv_oneseif_adress_rb);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The select image is changed only on the view that was tapped, and bindData never resets
		// it, so a recycled row keeps whichever select image it last showed.
		holder.iv_select.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				holder.iv_select.setImageResource(R.drawable.shopping_select_allyes);
				listener.selectadress(position);	
			}
		});
		
		bindData(holder,position);
		return convertView;
	}

	

	private void bindData(ViewHolder holder, int position)
	{
		final JsonMap<String, Object> map = (JsonMap<String, Object>) getItem(position);
		holder.tv_adressname.setText(map.getStringNoNull("Name"));
		holder.tv_adress.setText(map.getStringNoNull("DetailAddress"));
		holder.tv_phone.setText(map.getStringNoNull("ContactPhone"));
	}
	
	class ViewHolder
	{
		ImageView iv_select,iv_rightbottom;
		TextView tv_adressname,tv_adress,tv_phone;
	}
	
	public interface SelectOnseltAdressListener{
		void selectadress(int position);
	}
}

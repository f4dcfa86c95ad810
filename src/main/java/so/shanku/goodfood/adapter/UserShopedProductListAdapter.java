/*
 * Adds to HasClickAdapter's row binding for purchased products by showing or hiding one evaluation
 * marker per row, based on the row's Id.
 */
package so.shanku.goodfood.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import aym.util.json.JsonMap;

import java.util.List;

import so.shanku.goodfood.R;

/**
 * 已购商品适配器
 * 
 */
public class UserShopedProductListAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;

	public UserShopedProductListAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource, int resId,
			ItemOneViewClickListener clickListener) {
		super(context, data, resource, from, to, defaultImgResource, resId,
				clickListener);
		this.data=data;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		
		View iv_pingjia = v.findViewById(R.id.i_u_s_p_l_iv_pingjia);
		
		// An Id of 0 shows the marker. Any other Id uses INVISIBLE, which keeps the marker's space
		// so the row layout does not shift.
		if (data.get(position).getInt("Id")==0) {
			iv_pingjia.setVisibility(View.VISIBLE);
		}else{
			iv_pingjia.setVisibility(View.INVISIBLE);
		}
		
		
		return v;
	}

}

/*
 * Shows saved recipient addresses on top of the row binding that HasClickAdapter already does.
 * Each row's isSelect and isDefault flags set the name colour and the choice icon.
 * getSelectPosition scans the same shared list to find the chosen row.
 */
package so.shanku.goodfood.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import aym.util.json.JsonMap;

import java.util.List;

import so.shanku.goodfood.R;

/**
 * 地址列表适配器
 * 
 */
public class ShoppingUserRecipientAdapter extends HasClickAdapter {

	private List<JsonMap<String, Object>> data;
	private int selectPosition;
	private int defaultImgResource;

	public int getSelectPosition() {
		// The result is reset to -1 before the scan, so an empty list, or one with no isSelect
		// row, returns -1. When several rows are selected the last one wins: flags at 1 and 3 give
		// 3.
		selectPosition = -1;
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getBoolean("isSelect")) {
				selectPosition = i;
			}
		}
		return selectPosition;
	}


	public ShoppingUserRecipientAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource, int resId,
			ItemOneViewClickListener clickListener) {
		super(context, data, resource, from, to, defaultImgResource, resId,
				clickListener);
		this.data = data;
		this.defaultImgResource = defaultImgResource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		
		ImageView iv = (ImageView) v.findViewById(R.id.i_s_u_r_i_ib_chooice);
		TextView name = (TextView) v.findViewById(R.id.i_s_u_r_i_tv_recipient_name);
		// Default addresses get the red name colour. The else branch sets black back, because a
		// recycled row view may still carry the red from an earlier default row.
		if(data.get(position).getBoolean("isDefault")){
			name.setTextColor(name.getResources().getColor(R.color.textcolorred1));
		}else{
			name.setTextColor(name.getResources().getColor(R.color.TextColorBlack));
		}
		
		// A defaultImgResource value of 1 hides the choice icon. Any other value draws the
		// selected or unselected image, chosen by isSelect.
		if(1==defaultImgResource){
			iv.setVisibility(View.GONE);
		}else{
			if (iv != null) {
				if (data.get(position).getBoolean("isSelect")) {
					iv.setImageResource(R.drawable.shopping_select_all);
				} else {
					iv.setImageResource(R.drawable.shopping_select_noall);
				}
			}
		}

		return v;
	}

}

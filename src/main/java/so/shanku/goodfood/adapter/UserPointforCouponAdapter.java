/*
 * Binds coupon rows and picks how validity is shown from ValidateType. Type 0 shows the start and
 * end date block, and type 1 shows the length block. Any other value leaves both blocks as the
 * layout, or a recycled view, had them.
 */
package so.shanku.goodfood.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import java.util.List;

import so.shanku.goodfood.R;

public class UserPointforCouponAdapter extends SimpleAsyImgAdapter {

	private List<JsonMap<String, Object>> data;
	
	public UserPointforCouponAdapter(Context context, List<JsonMap<String, Object>> data,
			int resource, String[] from, int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data=data;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		
		LinearLayout ln_time=(LinearLayout) v.findViewById(R.id.lntime);
		TextView starttime=(TextView) v.findViewById(R.id.u_i_e_tv_start_time);
		TextView endtime=(TextView) v.findViewById(R.id.u_i_e_tv_end_time);
		
		LinearLayout ln_day=(LinearLayout) v.findViewById(R.id.lnday);
		TextView days=(TextView) v.findViewById(R.id.u_i_e_tv_start_day);
		// A missing ValidateType falls back to 0, so such rows show the date range.
		String type=data.get(position).getStringNoNull("ValidateType", "0");
		if(type.equals("0")){
			ln_time.setVisibility(View.VISIBLE);
			ln_day.setVisibility(View.GONE);
			// The start and end strings are shown exactly as delivered, with no date parsing.
			starttime.setText(data.get(position).getStringNoNull("StrValidateStart"));
			endtime.setText(data.get(position).getStringNoNull("StrValidateEnd"));
		}
		// This is a separate if rather than an else, but the two values are exclusive, so at most
		// one block is set per row.
		if(type.equals("1")){
			ln_day.setVisibility(View.VISIBLE);
			ln_time.setVisibility(View.GONE);
			days.setText(data.get(position).getStringNoNull("ValidateLength"));
		}
		return v;
	}

}

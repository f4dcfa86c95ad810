/*
 * Binds rows of a points history. Each Point value gets a minus or plus string in front and goes
 * into one of two text views, chosen by the row's IsAdd field.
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

/**
 * 我的积分适配器
 * 
 */
public class UserIntegralListAdapter extends SimpleAsyImgAdapter {

	private List<JsonMap<String, Object>> data;

	public UserIntegralListAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		TextView tv_integral1 = (TextView) v.findViewById(R.id.i_s_o_a_o_tv_integral1);
		TextView tv_integral2 = (TextView) v.findViewById(R.id.i_s_o_a_o_tv_integral2);

		// Rows whose layout lacks either points view keep only the base adapter's binding.
		if (tv_integral1 != null && tv_integral2 != null) {
			// IsAdd is compared as text: "false" selects the deduction view and "true" the credit
			// view. The missing-field default "0" matches neither, so both views keep their
			// earlier state.
			String type = data.get(position).getStringNoNull("IsAdd", "0");
			
			// Point is shown without number formatting, so 20 becomes the minus string followed by
			// 20.
			String point = data.get(position).getStringNoNull("Point", "0");
			if (type.equals("false")) {
				point = v.getContext().getString(R.string.cash_minus)+point;
				tv_integral1.setVisibility(View.VISIBLE);
				tv_integral1.setText(point);
				tv_integral2.setVisibility(View.GONE);
			} else if (type.equals("true")) {
				point = v.getContext().getString(R.string.cash_add)+point;
				tv_integral1.setVisibility(View.GONE);
				tv_integral2.setVisibility(View.VISIBLE);
				tv_integral2.setText(point);
			}
		}
		return v;
	}

}

/*
 * Binds rows of a cash history through SimpleAsyImgAdapter and then writes the amount into one of
 * two text views. The amount gets a minus or plus string, the money sign and two decimals. The
 * row's Type picks the view and the sign, and a PromotionType of 2 overrides that with
 * RewardAmount.
 */
package so.shanku.goodfood.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.listview.SimpleAsyImgAdapter;

import java.text.DecimalFormat;
import java.util.List;

import so.shanku.goodfood.R;

/**
 * 我的现金适配器
 * 
 */
public class UserCashListAdapter extends SimpleAsyImgAdapter {

	/**
	 * The 0.00 pattern always prints two decimals and at least one integer digit, so 12.5 gives
	 * 12.50 and 0.3 gives 0.30.
	 */
	DecimalFormat fmt = new DecimalFormat("0.00");
	private List<JsonMap<String, Object>> data;

	public UserCashListAdapter(Context context,
			List<JsonMap<String, Object>> data, int resource, String[] from,
			int[] to, int defaultImgResource) {
		super(context, data, resource, from, to, defaultImgResource);
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);

		TextView tv_money1 = (TextView) v
				.findViewById(R.id.i_s_o_a_o_tv_money1);
		TextView tv_money2 = (TextView) v
				.findViewById(R.id.i_s_o_a_o_tv_money2);

		// Rows whose layout lacks either money view are left as the base adapter bound them.
		if (tv_money1 != null && tv_money2 != null) {
			// Missing fields fall back to Type 0 and amount 0, so an absent amount prints as a
			// deduction of 0.00. A non-numeric amount makes Float.valueOf throw
			// NumberFormatException.
			String type = data.get(position).getStringNoNull("Type", "0");

			String money = data.get(position).getStringNoNull("CashAmount", "0");
			
			// Type 0 shows a deduction in tv_money1 and type 1 shows a credit in tv_money2. Any
			// other type leaves both views untouched.
			if (type.equals("0")) {
				money = v.getContext().getString(R.string.cash_minus)
						+ v.getContext().getString(R.string.money_sign)
						+ fmt.format(Float.valueOf(money));
				tv_money1.setVisibility(View.VISIBLE);
				tv_money1.setText(money);

				tv_money2.setVisibility(View.GONE);
			} else if (type.equals("1")) {
				money = v.getContext().getString(R.string.cash_add)
						+ v.getContext().getString(R.string.money_sign)
						+ fmt.format(Float.valueOf(money));
				tv_money1.setVisibility(View.GONE);
				tv_money2.setVisibility(View.VISIBLE);
				tv_money2.setText(money);

			}
			
			// This check runs after the Type branch, so a PromotionType of 2 replaces whatever
			// that branch set. For example, RewardAmount 5 shows plus, money sign, 5.00 in
			// tv_money2.
			String promotionType = data.get(position).getStringNoNull("PromotionType", "0");
			if("2".equals(promotionType)){
				money = data.get(position).getStringNoNull("RewardAmount", "0");
				
				money = v.getContext().getString(R.string.cash_add)
						+ v.getContext().getString(R.string.money_sign)
						+ fmt.format(Float.valueOf(money));
				tv_money1.setVisibility(View.GONE);
				tv_money2.setVisibility(View.VISIBLE);
				tv_money2.setText(money);
			}

		}
		return v;
	}
}

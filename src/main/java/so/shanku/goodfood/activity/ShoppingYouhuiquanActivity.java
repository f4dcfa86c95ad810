/*
 * Shows a static coupon-list layout under the coupon title; it loads no data and returns no
 * result.
 */
package so.shanku.goodfood.activity;

import android.os.Bundle;

import so.shanku.goodfood.AymActivity;
import so.shanku.goodfood.R;

public class ShoppingYouhuiquanActivity extends AymActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_youhuiqian_list);
		initActivityTitle(R.string.s_y_tv_youhuiquan);
	}
}

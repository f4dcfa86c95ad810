/*
 * Hosts the app's five-tab bottom navigation. onCreate builds each tab indicator through
 * composeLayout, which records every indicator layout in layoutList and keeps the fourth tab's
 * icon so a count badge can be attached to it. onTabChanged recolors the labels by position in
 * layoutList and, like onResume, refreshes the badge through flushShoppingCatrProCount, which
 * reads cart totals from MyApplication. The activity registers itself with MyApplication so other
 * code can reach it, and every finish request is routed through a confirmation dialog.
 */
package so.shanku.goodfood;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;
import java.util.List;

import so.shanku.goodfood.activity.IndexActivity;
import so.shanku.goodfood.activity.ProductActivity;
import so.shanku.goodfood.activity.ProductActivity1;
import so.shanku.goodfood.activity.SeachActivity;
import so.shanku.goodfood.activity.ShoppingActivity;
import so.shanku.goodfood.activity.UserActivity;

public class MainActivity extends TabActivity implements OnTabChangeListener {
	private final String TAG = getClass().getSimpleName();
	private TabHost tabHost;
	/**
	 * One indicator layout per tab, in the order composeLayout was called; onTabChanged relies on
	 * index i belonging to tab id "tab_" + (i + 1).
	 */
	private List<LinearLayout> layoutList = new ArrayList<LinearLayout>();
	private TabWidget mTabWidget;
	/**
	 * Badge on the shopping tab icon; stays null if no indicator used the main_tab4 icon, and
	 * flushShoppingCatrProCount then returns without doing anything.
	 */
	private BadgeView bv;
	private ImageView iv_shopping;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because the framework only accepts window features
		// before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Writes the "second" flag as true on every launch, then logs the value read back.
		SharedPreferences sp = this.getSharedPreferences("sp_userinfo", Context.MODE_APPEND);
		sp.edit().putBoolean("second", true).commit();
		Log.i(TAG, "sp1=" + sp.getBoolean("second", false));
		tabHost = getTabHost();
		TabSpec spec = tabHost.newTabSpec("tab_1");
		spec.setIndicator(composeLayout(this.getString(R.string.main_tab1), R.drawable.main_tab1));
		spec.setContent(new Intent(this, IndexActivity.class));
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("tab_2");
		spec.setIndicator(composeLayout(this.getString(R.string.main_tab2), R.drawable.main_tab2));
		spec.setContent(new Intent(this, ProductActivity.class));
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("tab_3");
		spec.setIndicator(composeLayout(this.getString(R.string.main_tab3), R.drawable.main_tab3));
		spec.setContent(new Intent(this, SeachActivity.class));
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("tab_4");
		spec.setIndicator(composeLayout(this.getString(R.string.main_tab4), R.drawable.main_tab4));
		spec.setContent(new Intent(this, ShoppingActivity.class));
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec("tab_5");
		spec.setIndicator(composeLayout(this.getString(R.string.main_tab5), R.drawable.main_tab5));
		spec.setContent(new Intent(this, UserActivity.class));
		tabHost.addTab(spec);

		tabHost.setOnTabChangedListener(this);
		tabHost.setCurrentTab(0);
		mTabWidget = tabHost.getTabWidget();
		((MyApplication) this.getApplicationContext()).setMain(this);
		// composeLayout set iv_shopping while building tab_4 above, so the badge is anchored to
		// that tab's icon.
		if (iv_shopping != null) {
			bv = new BadgeView(this, iv_shopping);
			bv.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			bv.setBadgeMargin(10, 0);
			bv.setGravity(Gravity.CENTER);
			bv.setSingleLine();
			bv.setBadgeBackgroundColor(Color.parseColor("#d80000"));
			bv.setTextSize(10);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("", tabHost.getCurrentTab() + "");
		// Index 3 is the fourth tab, ShoppingActivity; only there is the count recomputed from the
		// cart lists, while other tabs show the cached number.
		if (tabHost.getCurrentTab() == 3) {
			flushShoppingCatrProCount(true);
		} else {
			flushShoppingCatrProCount(false);
		}
	}

	/**
	 * With isreflush true, sums "Amount" over both cart lists in MyApplication and stores the
	 * total back as the cached number; otherwise it shows the cached number. For example, entries
	 * with Amount 2 and 3 give badge text "5"; a total of 0 or below hides the badge.
	 */
	public void flushShoppingCatrProCount(boolean isreflush) {
		if (bv == null) {
			return;
		}
		int count;
		if (isreflush) {
			count = ((MyApplication) this.getApplicationContext()).getShoppingCatrProCount();
			((MyApplication) this.getApplicationContext()).setShoppingcartnumber(count);
		} else {
			count = ((MyApplication) this.getApplicationContext()).getShoppingcartnumber();
		}
		if (count > 0) {
			bv.setText(count + "");
			bv.show();
		} else {
			bv.hide();
		}
	}

	/**
	 * Builds a vertical indicator with the icon as child 0 and the label as child 1, which
	 * onTabChanged reads by index. The first tab's label starts in the selected color because tab
	 * 0 is made current at startup.
	 */
	public View composeLayout(String label, int iconRes) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams lp;

		ImageView iv = new ImageView(this);
		iv.setImageResource(iconRes);
		if (iconRes == R.drawable.main_tab4) {
			iv_shopping = iv;
		}
		lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 15, 0, 3);

		layout.addView(iv, lp);

		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setText(label);
		if (this.getString(R.string.main_tab1).equals(label)) {
			tv.setTextColor(getResources().getColor(R.color.main_tv_botton_bown));
		} else {
			tv.setTextColor(getResources().getColor(R.color.main_tv_botton_gray));
		}
		tv.setTextSize(10f);
		LinearLayout.LayoutParams lpTv = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lpTv.setMargins(0, 0, 0, 5);
		layout.addView(tv, lpTv);

		layout.setBackgroundResource(R.drawable.main_botton);
		// Appended in call order, so the list index matches the tab position.
		layoutList.add(layout);
		return layout;
	}

	@Override
	public void onTabChanged(String tabId) {
		int j = layoutList.size();
		for (int i = 0; i < j; i++) {
			// The selected tab's label turns brown and all others gray; ids are compared
			// case-insensitively against names built from the list position.
			if (tabId.equalsIgnoreCase("tab_" + (i + 1))) {
				TextView tView = (TextView) layoutList.get(i).getChildAt(1);
				tView.setTextColor(getResources().getColor(
						R.color.main_tv_botton_bown));
			} else {
				TextView tView = (TextView) layoutList.get(i).getChildAt(1);
				tView.setTextColor(getResources().getColor(
						R.color.main_tv_botton_gray));
			}
		}
		Log.i("", tabHost.getCurrentTab() + "");
		// Same badge refresh as onResume, so switching onto the shopping tab recounts the cart.
		if (tabHost.getCurrentTab() == 3) {
			flushShoppingCatrProCount(true);
		} else {
			flushShoppingCatrProCount(false);
		}
	}

	/**
	 * Any call to finish only shows a dialog. The activity closes solely through the negative
	 * button, which calls super.finish; the positive button re-runs onResume, refreshing the
	 * badge.
	 */
	@Override
	public void finish() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示").setMessage("是否确认退出？")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onResume();
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MainActivity.super.finish();
					}
				}).show();

	}
}

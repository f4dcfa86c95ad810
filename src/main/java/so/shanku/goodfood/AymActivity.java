/*
 * Wraps every screen's layout in one shared frame so each subclass gets the same title bar. Both
 * setContentView overloads inflate all_activity_view, put the screen's own content into its center
 * group, install the whole frame, and then run initTop. initTop looks up the bar's views and makes
 * the back button finish the screen. The initActivityTitle overloads all end in the String
 * version, which sets the text and the back button's visibility; the overloads that take a
 * listener then also set up btn_fun or bt_fun. They read fields that initTop fills, so they must
 * be called after setContentView.
 */
package so.shanku.goodfood;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Base of the screens with a title bar: the content goes into the center of all_activity_view,
 * under the all_activity_top bar (back button, title, image button btn_fun, text button bt_fun).
 */
public class AymActivity extends MyActivity {
	protected ImageButton btn_back;
	protected TextView tv_title;
	protected ImageButton btn_fun;
	protected Button bt_fun;

	@Override
	public void setContentView(int layoutResID) {
		View all = getLayoutInflater().inflate(R.layout.all_activity_view, null);
		// Inflating with the center group as root attaches the content to it directly and keeps
		// the layout params from the content's own XML.
		getLayoutInflater().inflate(layoutResID, (ViewGroup) all.findViewById(R.id.center));
		super.setContentView(all);
		initTop();
	}

	@Override
	public void setContentView(View view) {
		// The given view is added with params that fill the center in both directions, replacing
		// whatever params it carried.
		View all = getLayoutInflater().inflate(R.layout.all_activity_view, null);
		((ViewGroup) all.findViewById(R.id.center)).addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		super.setContentView(all);
		initTop();
	}

	private void initTop() {
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_fun = (ImageButton) findViewById(R.id.btn_fun);
		bt_fun = (Button) findViewById(R.id.bt_fun);
		// The back button ends only this screen; the overloads below decide whether it is visible
		// at all.
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** Title only, no back button. */
	public void initActivityTitle(int titleRes) {
		initActivityTitle(titleRes, false);
	}

	public void initActivityTitle(int titleRes, boolean showBack) {
		initActivityTitle(getString(titleRes), showBack);
	}

	public void initActivityTitle(String title, boolean showBack) {
		tv_title.setText(title);
		btn_back.setVisibility(showBack ? View.VISIBLE : View.GONE);
	}

	/** With the image button btn_fun showing drawableRes. */
	public void initActivityTitle(int titleRes, boolean showBack, int drawableRes, View.OnClickListener listener) {
		// Only this overload makes btn_fun visible; the others leave it as the layout defines it.
		initActivityTitle(titleRes, showBack);
		btn_fun.setImageResource(drawableRes);
		btn_fun.setOnClickListener(listener);
		btn_fun.setVisibility(View.VISIBLE);
	}

	/** With the text button bt_fun showing textRes, shown when showText is true. */
	public void initActivityTitle(int titleRes, boolean showBack, int textRes, View.OnClickListener listener,
			boolean showText) {
		initActivityTitle(titleRes, showBack);
		bt_fun.setText(textRes);
		bt_fun.setOnClickListener(listener);
		// Unlike btn_fun, bt_fun can be configured and still kept hidden by passing showText
		// false.
		bt_fun.setVisibility(showText ? View.VISIBLE : View.GONE);
	}

	/** No back button, with the image button btn_fun showing drawableRes. */
	public void initActivityTitle(int titleRes, int drawableRes, View.OnClickListener listener) {
		initActivityTitle(titleRes, false, drawableRes, listener);
	}
}

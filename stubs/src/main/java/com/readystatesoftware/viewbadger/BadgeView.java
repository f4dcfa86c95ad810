/** Stand-in for android-viewbadger's BadgeView: a text badge over a target view. The target is
 * wrapped in a FrameLayout that takes its place, and the badge, hidden until show(), lies on top. */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	public static final int POSITION_TOP_RIGHT = 2;

	private int badgePosition = POSITION_TOP_RIGHT;
	private int badgeMarginH;
	private int badgeMarginV;

	public BadgeView(Context context, View target) {
		super(context);
		// No background is drawn until setBadgeBackgroundColor runs, unlike the library, whose
		// badge has a red rounded background by default.
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		int padding = dipToPixels(5);
		setPadding(padding, 0, padding, 0);
		setVisibility(View.GONE);

		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(lp.width, lp.height));
		container.addView(this);
	}

	public void setBadgePosition(int position) {
		badgePosition = position;
	}

	/** Margins in pixels from the badge's corner of the target. */
	public void setBadgeMargin(int horizontal, int vertical) {
		badgeMarginH = horizontal;
		badgeMarginV = vertical;
	}

	public void setBadgeBackgroundColor(int color) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(color);
		background.setCornerRadius(dipToPixels(8));
		setBackground(background);
	}

	public void show() {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Every position but POSITION_TOP_RIGHT goes to the top-left here, unlike the library,
		// which also places badges at the bottom corners and the centre.
		lp.gravity = badgePosition == POSITION_TOP_RIGHT ? Gravity.TOP | Gravity.RIGHT
				: Gravity.TOP | Gravity.LEFT;
		lp.setMargins(badgeMarginH, badgeMarginV, badgeMarginH, 0);
		setLayoutParams(lp);
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	private int dipToPixels(int dip) {
		return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
	}
}

package aym.util.pxunits;

import android.content.Context;

/**
 * Stand-in for the aym library's unit helper: converts pixels to dip with the screen density.
 */
public class DensityUtil {

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}

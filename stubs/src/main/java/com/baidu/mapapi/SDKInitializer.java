/** Stand-in for the Baidu map SDK's initializer: the app uses nothing of the map SDK but location. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
		// The location stand-in needs no set-up.
	}
}

/** Stand-in for the umeng social share SDK: the share service's config (SSO handlers, platform order). */
package com.umeng.socialize.controller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	private final List<SHARE_MEDIA> platformOrder = new ArrayList<SHARE_MEDIA>();

	public void setSsoHandler(UMSsoHandler handler) {
		// No platform app is reached from this stand-in, so there is nothing to sign in to.
	}

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		platformOrder.clear();
		platformOrder.addAll(Arrays.asList(platforms));
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		platformOrder.removeAll(Arrays.asList(platforms));
	}

	public void closeToast() {
		// This stand-in shows no toast of its own.
	}

	/** The first platform of the share board, or null if none was set. */
	SHARE_MEDIA getFirstPlatform() {
		return platformOrder.isEmpty() ? null : platformOrder.get(0);
	}
}

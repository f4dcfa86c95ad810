/** Stand-in for the umeng social share SDK: the share service. It opens no share board: a share is
 * reported to the listener as not authorised (code -101) for the first platform of the order. */
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {

	/** The result code of a share that no platform authorised. */
	private static final int NOT_AUTHORISED = -101;

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();

	public void setShareMedia(BaseShareContent content) {
		// There is no platform to hand the content to.
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void openShare(Activity activity, SocializeListeners.SnsPostListener listener) {
		// Both callbacks run at once, before openShare returns, whereas the real SDK first shows
		// its share board.
		listener.onStart();
		listener.onComplete(config.getFirstPlatform(), NOT_AUTHORISED, entity);
	}
}

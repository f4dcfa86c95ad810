/*
 * Holds app-wide state shared across activities: the user id and phone, the last search key, the
 * device location, a reference to MainActivity, and two shopping-cart lists for items added with
 * and without a user. The cart lists are created lazily by their getters and adders, are cleared
 * together when the user id is set to null or empty, and are summed by getShoppingCatrProCount.
 * MainActivity caches that sum back here through setShoppingcartnumber for its badge. addShare
 * configures the Umeng social SDK for several platforms and opens its share panel, reporting
 * progress with toasts.
 */
package so.shanku.goodfood;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import aym.util.json.JsonMap;
import aym.util.log.Log;
import aym.view.toast.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	private String searchKey;
	/**
	 * Cached cart total shown by MainActivity's badge; the add methods do not change it, only
	 * setShoppingcartnumber does.
	 */
	private int shoppingcartnumber;
	/**
	 * Set by MainActivity.onCreate; getMain returns null until that has run.
	 */
	private MainActivity main;
	private String userId;
	public double LocationLon;
	public double LocationLat;
	private String phone;
	/**
	 * Cart entries are JsonMaps whose "Amount" value is summed by getShoppingCatrProCount.
	 */
	private List<JsonMap<String, Object>> shoppingCartNoUser;
	private List<JsonMap<String, Object>> shoppingCartHasUser;

	public double getLocationLat() {
		return LocationLat;
	}

	public void setLocationLat(double locationLat) {
		LocationLat = locationLat;
	}

	public double getLocationLon() {
		return LocationLon;
	}

	public void setLocationLon(double locationLon) {
		LocationLon = locationLon;
	}

	/**
	 * Returns {widthPixels, heightPixels} of the given activity's default display.
	 */
	public int[] getScreenSize(Activity context) {
		int[] data = new int[2];
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		data[0] = mDisplayMetrics.widthPixels;
		data[1] = mDisplayMetrics.heightPixels;
		return data;
	}

	public int getShoppingcartnumber() {
		return shoppingcartnumber;
	}

	public void setShoppingcartnumber(int shoppingcartnumber) {
		this.shoppingcartnumber = shoppingcartnumber;
	}

	/**
	 * Never returns null: an unset id comes back as the empty string.
	 */
	public String getUserIdNoNull() {
		return userId == null ? "" : userId;
	}

	public void setUserId(String userId) {
		// A null or empty id empties both cart lists. The cached shoppingcartnumber is left
		// unchanged, so the badge changes only on the next recount.
		if (TextUtils.isEmpty(userId)) {
			getShoppingCartHasUser().clear();
			getShoppingCartNoUser().clear();
		}
		this.userId = userId;
	}

	public MainActivity getMain() {
		return main;
	}

	void setMain(MainActivity main) {
		this.main = main;
	}

	/**
	 * Created on first access, so callers can iterate, add or clear without a null check; the
	 * caller gets the live field, not a copy.
	 */
	public List<JsonMap<String, Object>> getShoppingCartNoUser() {
		if (shoppingCartNoUser == null) {
			shoppingCartNoUser = new ArrayList<JsonMap<String, Object>>();
		}
		return shoppingCartNoUser;
	}

	public List<JsonMap<String, Object>> getShoppingCartHasUser() {
		if (shoppingCartHasUser == null) {
			shoppingCartHasUser = new ArrayList<JsonMap<String, Object>>();
		}
		return shoppingCartHasUser;
	}

	/**
	 * Creates the list on demand, just like the getter, so entries can be added before any read.
	 */
	public void addShoppingCartHasUser(JsonMap<String, Object> data) {
		if (shoppingCartHasUser == null) {
			shoppingCartHasUser = new ArrayList<JsonMap<String, Object>>();
		}
		shoppingCartHasUser.add(data);
	}

	public void addShoppingCartNoUser(JsonMap<String, Object> data) {
		if (shoppingCartNoUser == null) {
			shoppingCartNoUser = new ArrayList<JsonMap<String, Object>>();
		}
		shoppingCartNoUser.add(data);
	}

	/**
	 * Adds "Amount" across both lists. For example, a guest entry with 1 and a user entry with 4
	 * give 5; empty lists give 0.
	 */
	public int getShoppingCatrProCount() {
		int count = 0;
		for (JsonMap<String, Object> map : getShoppingCartNoUser()) {
			count += map.getInt("Amount");
		}
		for (JsonMap<String, Object> map : getShoppingCartHasUser()) {
			count += map.getInt("Amount");
		}
		return count;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	/**
	 * Like getUserIdNoNull, maps an unset phone to the empty string.
	 */
	public String getPhone() {
		return phone == null ? "" : phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		Log.isShowLog(true);

		if (!Log.isShowLog()) {
			MyCrashHandler handler = MyCrashHandler.getInstance();
			// 注册crash handler
			handler.init(this.getApplicationContext());
			// 将应用设置为默认crash handler
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}

	}

	/**
	 * Created by the first addShare call and reused by later calls.
	 */
	UMSocialService mController = null;

	/**
	 * Each call registers the SSO handlers and attaches share content with the same title, icon
	 * image, text and target URL for QQ, QZone, Tencent Weibo, Sina, WeChat friends and WeChat
	 * circle, then opens the share panel on the given activity.
	 */
	public void addShare(final Activity context, String content, String shareurl) {
		if (mController == null) {

			mController = UMServiceFactory
					.getUMSocialService("com.oceanmall");
		}

		// One image object is shared by all six platform contents.
		UMImage localImage = new UMImage(context, R.drawable.icon);

		String sharetitle = "一桌好菜";
		// 参数1为当前Activity， 参数2为开发者在QQ互联申请的APP ID，参数3为开发者在QQ互联申请的APP kEY.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(context,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(content);
		qqShareContent.setTitle(sharetitle);
		qqShareContent.setShareImage(localImage);
		qqShareContent.setTargetUrl(shareurl);
		mController.setShareMedia(qqShareContent);
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(context,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qZoneSsoHandler.addToSocialSDK();
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(content);
		qzone.setTargetUrl(shareurl);
		qzone.setTitle(sharetitle);
		qzone.setShareImage(localImage);
		mController.setShareMedia(qzone);
		// 配置SSO
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setShareContent(content);
		// 设置tencent分享内容
		tencent.setShareImage(localImage);
		tencent.setTargetUrl(shareurl);
		tencent.setTitle(sharetitle);
		mController.setShareMedia(tencent);

		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		SinaShareContent sinaShare = new SinaShareContent();
		sinaShare.setShareContent(content);
		// 设置sina分享内容
		sinaShare.setShareImage(localImage);
		sinaShare.setTargetUrl(shareurl);
		sinaShare.setTitle(sharetitle);
		mController.setShareMedia(sinaShare);

		String appId = "YOUR_WECHAT_APP_ID";
		String appSecret = "YOUR_WECHAT_APP_SECRET";

		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(context, appId, appSecret);
		wxHandler.addToSocialSDK();
		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(content);
		weixinContent.setTitle(sharetitle);
		weixinContent.setTargetUrl(shareurl);
		weixinContent.setShareImage(localImage);
		mController.setShareMedia(weixinContent);

		// A second WeChat handler with setToCircle(true) adds the circle target; it uses the same
		// app id and secret as the friends handler.
		UMWXHandler wxCircleHandler = new UMWXHandler(context, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
		// 支持微信朋友圈
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(content);
		circleMedia.setTitle(sharetitle);
		circleMedia.setShareImage(localImage);
		circleMedia.setTargetUrl(shareurl);
		mController.setShareMedia(circleMedia);

		// 设置分享的平台顺序
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.TENCENT);

		// Renren and Douban are taken out of the panel.
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
				SHARE_MEDIA.DOUBAN);
		// The listener below supplies the start and result toasts.
		mController.getConfig().closeToast();
		mController.openShare(context, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
				Toast.makeText(context, "开始分享", 1).show();
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				// Code 200 counts as success. Any other code shows a failure toast that includes
				// the code, and for -101 it also adds a note that authorization is missing.
				if (eCode == 200) {
					Toast.makeText(context, "分享成功", 1).show();
				} else {
					String eMsg = "";
					if (eCode == -101) {
						eMsg = "没有授权";
					}
					Log.e("Aaaaaaaaa", "shibai:分享失败[" + eCode + "] " + eMsg);
					Toast.makeText(context, "分享失败[" + eCode + "] " + eMsg,
							0).show();
				}
			}
		});

	}
}

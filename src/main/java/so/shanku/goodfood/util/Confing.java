/*
 * Static app settings: storage paths under external storage, preference store keys, and payment
 * and paging values that stay null or zero until other code assigns them.
 */
package so.shanku.goodfood.util;

import android.os.Environment;

import java.io.File;

public class Confing {
	/**
	 * Built once at class load from the external storage path; it ends with a separator so
	 * imgCache can append a folder name directly.
	 */
	public static final String productPath = Environment
			.getExternalStorageDirectory().getPath() + File.separator
			+ "NotClosing" + File.separator;;
	public static final String imgCache = Confing.productPath + "imgCache"
			+ File.separator;
	public static final String SP_SaveUserInfo = "sp_userinfo";
	public static final String SP_SaveUserInfo_Name = "name";
	public static final String SP_SaveUserInfo_Second = "second";
	public static final String SP_SaveUserInfo_Phone = "phone";
	/** 分页每页数量 */
	public static int PageSize;
	/** 验证码有效时间 */
	public static int ValidationCodeEffectionTime;
	/** 商户密钥 */
	public static String PayPrivateKey;
	/** 商户ID */
	public static String PayPartnerID;
	/** 支付宝公钥 */
	public static String RSA_ALIPAY_PUBLIC = "";
	/** 卖家帐号 */
	public static String PaySellerNo;
	/** 交易 订单通知接口url */
	public static String PayNotifyUrl;
}

/** Stand-in for the umeng social share SDK: the platforms the app names. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN_CIRCLE, SINA, WEIXIN, TENCENT, RENREN, DOUBAN
}

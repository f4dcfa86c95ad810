/** Stand-in for the umeng social share SDK: the Tencent Weibo sign-in handler. */
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}

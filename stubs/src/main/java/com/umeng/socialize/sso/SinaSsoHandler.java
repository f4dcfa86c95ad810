/** Stand-in for the umeng social share SDK: the Sina Weibo sign-in handler. */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}

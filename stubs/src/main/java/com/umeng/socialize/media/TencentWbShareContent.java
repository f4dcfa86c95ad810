/** Stand-in for the umeng social share SDK: the Tencent Weibo share content. */
package com.umeng.socialize.media;

public class TencentWbShareContent extends BaseShareContent {
}

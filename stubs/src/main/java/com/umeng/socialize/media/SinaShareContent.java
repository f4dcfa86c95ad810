/** Stand-in for the umeng social share SDK: the Sina Weibo share content. */
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}

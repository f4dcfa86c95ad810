/** Stand-in for the umeng social share SDK: the QQ share content. */
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}

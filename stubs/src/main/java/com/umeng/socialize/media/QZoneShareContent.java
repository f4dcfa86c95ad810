/** Stand-in for the umeng social share SDK: the QZone share content. */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}

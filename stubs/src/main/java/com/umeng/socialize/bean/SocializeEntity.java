/** Stand-in for the umeng social share SDK: the share entity handed back with a share's result. */
package com.umeng.socialize.bean;

public class SocializeEntity {
}

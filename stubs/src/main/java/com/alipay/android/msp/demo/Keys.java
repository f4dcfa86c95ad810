/** Stand-in for the Alipay quick-pay demo's Keys: the partner, seller, keys and notify URL, filled at start-up. */
package com.alipay.android.msp.demo;

public class Keys {

	public static String PRIVATE;
	public static String DEFAULT_PARTNER;
	public static String DEFAULT_SELLER;
	public static String URL;
	public static String PUBLIC;
}

/*
 * Five shared string keys, msg1 to msg5, so the code that writes a value and the code that reads
 * it use the same name.
 */
package so.shanku.goodfood.util;

public class ExtraKeys {
	public static final String Key_Msg1 = "msg1";
	public static final String Key_Msg2 = "msg2";
	public static final String Key_Msg3 = "msg3";
	public static final String Key_Msg4 = "msg4";
	public static final String Key_Msg5 = "msg5";
}

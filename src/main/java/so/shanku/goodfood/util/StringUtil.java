/*
 * Static regex checks on form input: phone number, email address and Chinese characters.
 */
package so.shanku.goodfood.util;

import java.util.regex.Pattern;

public class StringUtil
{
	/** 11位的手机号，1开头 */
	public static boolean isMobileNO(String mobiles)
	{
		// matches needs the whole string to fit, so 1 followed by ten digits passes, while eleven
		// digits in another layout, twelve digits or a leading + fail.
		return mobiles.matches("1\\d{10}");
	}

	/** 邮箱格式 */
	public static boolean getEmail(String email)
	{
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 没有汉字时返回true */
	public static boolean isHaveChineseChar(String str)
	{
		return !Pattern.compile("[\\u4e00-\\u9fa5]").matcher(str).find();
	}
}

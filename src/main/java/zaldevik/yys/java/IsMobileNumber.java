/*
 * Accepts exactly eleven digits: a 1, then 3–9, then nine more digits.
 */
package zaldevik.yys.java;

import java.util.regex.Pattern;

//判断是否为手机号
public class IsMobileNumber {
	public static boolean isMobileNo(String mobiles) {
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}
}

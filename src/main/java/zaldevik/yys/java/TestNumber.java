/*
 * Format checks for phone numbers, QQ numbers and email addresses; the phone check defers to
 * IsMobileNumber.
 */
package zaldevik.yys.java;

import java.util.regex.Pattern;

//验证手机号、qq号、邮箱的格式
public class TestNumber {
	public static boolean IsTelled(String tell) {
		return IsMobileNumber.isMobileNo(tell);
	}

	public static boolean IsQQ(String qq) {
		// Five to eleven digits with no leading zero, so 10000 passes and 01234 fails.
		return Pattern.matches("^[1-9]\\d{4,10}$", qq);
	}

	public static boolean IsEmailed(String email) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}
}

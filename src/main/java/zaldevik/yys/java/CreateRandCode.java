/*
 * Builds a string of six independent random decimal digits, so leading zeros such as 004217 are
 * kept.
 */
package zaldevik.yys.java;

import java.util.Random;

//生成六位数字验证码
public class CreateRandCode {
	public static String createTestCode() {
		Random random = new Random();
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			code.append(random.nextInt(10));
		}
		return code.toString();
	}
}

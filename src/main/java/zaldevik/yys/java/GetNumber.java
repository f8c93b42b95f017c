/*
 * Removes every non-digit character and parses the rest as an int, so "a1b2" gives 12.
 */
package zaldevik.yys.java;

import java.util.regex.Pattern;

public class GetNumber 
{
	public static int toNumber(String s)
	{
		String nonDigit="[^0-9]";
		Pattern p=Pattern.compile(nonDigit);
		return Integer.parseInt(p.matcher(s).replaceAll("").trim());
	}
}

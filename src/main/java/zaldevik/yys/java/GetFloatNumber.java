/*
 * Reads the float between the first 离 and the first 公, so "a离3.5公b" gives 3.5.
 */
package zaldevik.yys.java;

public class GetFloatNumber
{
	public static float toNumber(String s)
	{
		return Float.parseFloat(s.substring(s.indexOf("离")+1,s.indexOf("公")));
	}
}

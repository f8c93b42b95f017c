/*
 * Builds service URLs by prefixing a path with the fixed server base address.
 */
package zaldevik.yys.socket;

public class UrlManage {
	public static  String url = "http://203.0.113.10:3000";
	public static String getUrlServices(String urlString) {
		
		return  url+urlString;
	}

}

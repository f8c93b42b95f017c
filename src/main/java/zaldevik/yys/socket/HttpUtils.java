/*
 * Fetches a URL synchronously on the calling thread and returns the whole body decoded as UTF-8.
 * Any exception, including a connect timeout after 5 seconds, is printed and returns an empty
 * string, the same result as an empty body.
 */
package zaldevik.yys.socket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//同步获取服务器返回的文本
public class HttpUtils {
	public static String getJsonContent(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			conn.disconnect();
			// Decoding once at the end keeps multi-byte UTF-8 characters intact when they straddle
			// 1 KB chunk boundaries.
			return new String(out.toByteArray(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}

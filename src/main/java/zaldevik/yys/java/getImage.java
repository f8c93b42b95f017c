/*
 * Downloads an image over HTTP and decodes it into a Bitmap, returning null when the URL, the
 * connection or the decoding fails.
 */
package zaldevik.yys.java;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 访问网络,获取服务器图片(位图),url为图片资源地址
 */
public class getImage {

	public static Bitmap getBitmapFromServer(String picUrl) {

		Bitmap bitmap = null;

		HttpURLConnection conn = null;
		try {
			URL url = new URL(picUrl);
			conn = (HttpURLConnection) url.openConnection();
			 conn.setConnectTimeout(5000);

			conn.setReadTimeout(10000);
			// Decoding reads the whole stream here, before the finally block disconnects.
			bitmap = BitmapFactory.decodeStream(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return bitmap;
	}

}

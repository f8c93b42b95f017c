/*
 * Sends JSON GET requests through one shared static AsyncHttpClient; results arrive later through
 * the handler's callbacks, not as return values.
 */
package zaldevik.yys.socket;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

//与服务器通信的异步请求
public class Socket {
	private static AsyncHttpClient m_client = new AsyncHttpClient();

	public static void get(String url, JsonHttpResponseHandler handler) {
		m_client.get(url, handler);
	}

	public static void get(String url, RequestParams params, JsonHttpResponseHandler handler) {
		m_client.get(url, params, handler);
	}
}

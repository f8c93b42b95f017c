package zaldevik.yys.sbm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Shows a short toast reporting connectivity each time a broadcast arrives.
 */
public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager netManage = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = netManage.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = netManage.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		netManage.getActiveNetworkInfo();
		
		// The network counts as connected if either mobile or Wi-Fi is connected; the disconnected
		// toast appears only when neither is. A device without one of them has no info for it.
		if((mobileInfo == null || !mobileInfo.isConnected()) && (wifiInfo == null || !wifiInfo.isConnected())) {
			Toast.makeText(context, "网络已断开", Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(context, "网络已连接", Toast.LENGTH_SHORT).show();
		}
	}

}

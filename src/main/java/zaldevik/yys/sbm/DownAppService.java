/*
 * Downloads an APK named by the start intent into the file FileManage prepares, shows progress in
 * an ongoing notification, and then launches the package installer. onStartCommand fills the name,
 * URL and icon fields. If FileManage reports the file could be created, it either installs an
 * already existing file at once or builds the notification and starts a worker thread. The worker
 * runs downFile, which updates the shared RemoteViews as bytes arrive, then posts M_DOWN_OK or
 * M_DOWN_ERROR to the handler. The handler rewrites the notification, installs or deletes the
 * file, and stops the service.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.java.FileManage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownAppService extends Service {

	
	
	/**
	 * Used for both the connect timeout and the read timeout, in milliseconds.
	 */
	private static final int m_timeOut = 10 * 1000;  //超时时间
	/**
	 * Percentage increment between notification refreshes, so the bar moves in steps of 3 rather
	 * than on every buffer read.
	 */
	private static final int m_progress_step = 3;
	private static final int M_DOWN_ERROR = 0;
	private static final int M_DOWN_OK = 1;
	
	private Notification m_notification;  
	private RemoteViews m_contentView;
	private NotificationManager m_notificationManager;
	
	private static String m_down_url; //下载的URL
	private String m_app_name; //应用的名字
	private PendingIntent m_pendingIntent;
	private int app_image;
	
	

	/**
	 * Runs on the thread that created the service, so the notification is finalised and the
	 * service stopped there after the worker finishes.
	 */
	Handler m_handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case M_DOWN_ERROR:
						m_notification.flags = Notification.FLAG_AUTO_CANCEL;
						m_notification.setLatestEventInfo(DownAppService.this, 	m_app_name, "下载失败", null);
					// Every notify call uses the layout id as the notification id, so each call
					// replaces the same notification instead of adding a new one.
					m_notificationManager.notify(R.layout.notification, m_notification);
					FileManage.m_file.delete();
						stopSelf();
						break;
					case M_DOWN_OK:
						Uri uri = Uri.fromFile(FileManage.m_file);  
						Intent intent = new Intent(Intent.ACTION_VIEW);  
						intent.setDataAndType(uri,  "application/vnd.android.package-archive");  
						// Tapping the finished notification opens the installer for the same file,
						// in addition to the direct install below.
						m_pendingIntent = PendingIntent.getActivity(DownAppService.this,  0, intent,  0);
						//启动通知
						 
						m_notification.flags = Notification.FLAG_AUTO_CANCEL; 
				        m_notification.defaults = Notification.DEFAULT_ALL;
						m_notification.setLatestEventInfo(DownAppService.this, 
								m_app_name, "下载完成", m_pendingIntent);
						m_notificationManager.notify(R.layout.notification, m_notification);
						installApk();
						stopSelf();
						break;
					default:
						stopSelf();
						break;
				}
				
			};
		};
		

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		System.out.println("开始下载");
		// A null intent arrives when the system restarts the service without a pending start
		// request, so there is nothing to download.
		if(intent == null){
			stopSelf();
			return START_NOT_STICKY;
		}
		m_app_name = intent.getStringExtra("app_name");
		m_down_url = intent.getStringExtra("down_url");
		// Falls back to a bundled drawable when no icon extra is given.
		app_image = intent.getIntExtra("app_image", R.drawable.aisheji);
		FileManage.createFile(m_app_name);
		
		// Both flags are set by the createFile call above, so they must be read after it.
		if(FileManage.isCreateFiled){
			if(FileManage.isExited){
				//如果文件已经存在就安装应用程序
				installApk();
			}else {
				createNotification();
				createNewThread();
			}
		}else {
			Toast.makeText(this, "未插入SD卡", Toast.LENGTH_SHORT).show();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void createNotification() {
		
		m_notification = new Notification(app_image,  
				m_app_name + "正在下载。。。", System.currentTimeMillis());  
		// The notification stays ongoing until the handler replaces these flags with auto-cancel.
		m_notification.flags = Notification.FLAG_ONGOING_EVENT;  
		
		m_contentView = new RemoteViews(getPackageName(), R.layout.notification);  
		m_contentView.setTextViewText(R.id.title, m_app_name + "正在下载。。。");  
		m_contentView.setTextViewText(R.id.percent, "0%");  
		// The bar's maximum is 100, so loadCount serves directly as the percentage.
		m_contentView.setProgressBar(R.id.progress, 100, 0, false);  
		
		m_notification.contentView = m_contentView;
		
		m_notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		
		// This must run before createNewThread, because downFile writes to m_contentView,
		// m_notification and m_notificationManager.
		m_notificationManager.notify(R.layout.notification, m_notification);
		
	}
	
	protected void installApk() {  
		Uri uri = Uri.fromFile(FileManage.m_file);  
		Intent intent = new Intent(Intent.ACTION_VIEW);  
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
		intent.setDataAndType(uri, "application/vnd.android.package-archive");  
		startActivity(intent);   
		
	}  
	
	private void createNewThread() {
		Thread thread = new Thread(){
			@Override
			public void run() {
				super.run();
				Message msg = m_handler.obtainMessage();
				try {
					// Any exception, including a 404, a timeout or a division by a zero file size,
					// becomes M_DOWN_ERROR.
					downFile(m_down_url, FileManage.m_file.toString());
					msg.what = M_DOWN_OK;
				} catch (Exception e) {
					msg.what = M_DOWN_ERROR;
					e.printStackTrace();
				}
				m_handler.sendMessage(msg);
			}
		};
		thread.start();
		
	}
	
	protected long downFile(String down_url, String file) throws Exception {
		int loadCount = 0;
		int downAreadyCount = 0;  	//已下载多少
		URL url = new URL(down_url);  
		HttpURLConnection httpUrlConnect = (HttpURLConnection) url.openConnection();  //打开连接
		httpUrlConnect.setConnectTimeout(m_timeOut); //设置连接超时
		httpUrlConnect.setReadTimeout(m_timeOut);  //设置读取超时
		// getContentLength returns -1 when the server sends no length. In that case the percentage
		// below is negative and only the first refresh happens.
		int fileSize = httpUrlConnect.getContentLength();  //获取文件大小
		int responseCode = httpUrlConnect.getResponseCode();  
		// Only 404 is checked here; other error statuses make getInputStream throw.
		if(responseCode == HttpURLConnection.HTTP_NOT_FOUND){
			throw new Exception("fail");
		}
		InputStream inputStream = httpUrlConnect.getInputStream();  
		// Passing false truncates any earlier content of the file.
		OutputStream outPutStream = new FileOutputStream(file, false);
		
		byte[] buffer = new byte[1024];
		int readSize = 0;
		while((readSize = inputStream.read(buffer)) != -1){ //读取信息
			outPutStream.write(buffer, 0, readSize);
			downAreadyCount += readSize;
			// The first buffer always shows 3%. After that, a refresh happens once the real
			// percentage reaches loadCount plus 3. Example: with fileSize 100000, after 6144 bytes
			// the percentage is 6, and 6 - 3 = 3 >= 3, so loadCount becomes 6. The 100L keeps the
			// multiplication in long range for large files.
			if(loadCount == 0 || (downAreadyCount * 100L / fileSize - m_progress_step) >= loadCount){
				loadCount += m_progress_step;
				
				m_contentView.setTextViewText(R.id.percent, loadCount + "%");  
				m_contentView.setProgressBar(R.id.progress, 100, loadCount, false);  
				m_notification.contentView = m_contentView;
				m_notificationManager.notify(R.layout.notification, m_notification);
			} 
		}
		if(httpUrlConnect != null){
			httpUrlConnect.disconnect();
		}
		inputStream.close();
		outPutStream.close();
		return downAreadyCount;
	}
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	
	
}

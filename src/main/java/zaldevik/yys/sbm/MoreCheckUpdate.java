/*
 * Compares the installed version with the one the server reports and offers a download when they
 * differ. A worker thread requests "/getVersion" and fills m_version. m_handler then swaps the
 * progress layout for the content on the UI thread and compares the server's version name with the
 * one MainActivity stored under "isChecked". The update button starts DownAppService with the app
 * name, icon and download URL.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.pojo.Versions;
import zaldevik.yys.socket.Socket;
import zaldevik.yys.socket.UrlManage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreCheckUpdate extends Activity {
	Button m_btn_update;
	TextView m_text_status;
	Versions m_version;
	TextView m_text_latest_version;
	RelativeLayout m_layout;
	String old = "1.0";
	public static final String m_appName = "sbm";
	public static final String m_downUrl = UrlManage.getUrlServices("/images/sbm.apk");
	SharedPreferences m_share;
	/**
	 * Filled from preferences only when the version message arrives.
	 */
	String m_installed_version = "";
	ImageButton m_btn_return;
	RelativeLayout m_progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_check_update);
		// Uses the same preferences file that MainActivity writes the installed version name into.
		m_share = getSharedPreferences("isFirstLogin", MODE_PRIVATE);
		// initData runs before initView. This works because the views are touched only in the
		// handler, which runs on the UI thread after onCreate returns, so they have already been
		// found.
		initData();
		initView();
		
	}
	private void initData() {
		m_version = new Versions();
        Thread thread = new Thread(){
        	@Override
        	public void run() {
        		super.run();
        		String path = UrlManage.getUrlServices("/getVersion");
        		Socket.get(path,new JsonHttpResponseHandler() {
        			@Override
        			public void onSuccess(JSONObject json) {
        				super.onSuccess(json);
        				try {
        					System.out.println(json);
        					// All three keys must be present. A missing one throws JSONException
        					// before the message is sent, which leaves the progress layout
        					// showing.
        					m_version.setVersion_num(json.getDouble("version_num"));
        					m_version.setVersion_url(json.getString("version_url"));
        					m_version.setVersion_name(json.getString("version_name"));
        					Message msg = m_handler.obtainMessage();
        					msg.what = 1;
        					m_handler.sendMessage(msg);
        					
        				} catch (JSONException e) {
        					e.printStackTrace();
        				}
        			}
        		});
        	}
        };
        thread.start();
	}
	private void initView(){
		m_text_status = (TextView)findViewById(R.id.more_check_id);
		m_text_latest_version = (TextView)findViewById(R.id.now_version);
		m_btn_return = (ImageButton)findViewById(R.id.btn_return);
		m_btn_return.getBackground().setAlpha(0);
		m_btn_update = (Button)findViewById(R.id.btn_update);
		m_progress = (RelativeLayout)findViewById(R.id.id_layout_progress);
		m_layout = (RelativeLayout)findViewById(R.id.layout);
		m_btn_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		m_btn_update.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("进入下载");
				Intent intent=new Intent(MoreCheckUpdate.this,DownAppService.class);
				// The service gets the icon resource id, the name and the fixed m_downUrl, built
				// from the "/images/sbm.apk" path.
				intent.putExtra("app_image", R.drawable.spamao); 
				intent.putExtra("app_name", m_appName);
				intent.putExtra("down_url", m_downUrl);
				startService(intent);
			}
		});
	}
	
	 Handler m_handler= new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					m_layout.setVisibility(View.VISIBLE);
					m_progress.setVisibility(View.GONE);
					// Falls back to "1.0" when MainActivity never stored a version name.
					m_installed_version = m_share.getString("isChecked", "1.0");
					// Only an exact string match counts as up to date. For example, "1.1" against
					// "1.10" differs, so the update button appears.
					if (m_version.getVersion_name().equals(m_installed_version)) {
						m_text_status.setText("亲，您的当前的版本已是最新版本");
					}else{
						m_text_status.setText("当前版本："+m_installed_version);
						// The latest-version text and the update button become visible only in
						// this branch, so matching versions offer no download.
						m_text_latest_version.setVisibility(View.VISIBLE);
						m_text_latest_version.setText("最新版本："+m_version.getVersion_name());
						m_btn_update.setVisibility(View.VISIBLE);
					}
					
				}
			}
		};
    
}

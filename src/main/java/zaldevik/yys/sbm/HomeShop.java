/*
 * Shows a shop page inside a WebView, hiding the web view behind a progress layout while each page
 * loads and showing it again when loading ends. Links followed in the page load in the same
 * WebView, so its back history grows. Both the on-screen return button and the hardware back key
 * walk that history back before closing the activity.
 */
package zaldevik.yys.sbm;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class HomeShop extends Activity {
	WebView m_webview;
	ImageButton m_returnButton;
	RelativeLayout m_progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_shop);
		initView();
	}
	private void initView(){
		m_webview = (WebView)findViewById(R.id.webview);
		m_returnButton = (ImageButton)findViewById(R.id.btn_return);
		// Makes the button's background drawable fully transparent, so only its image shows.
		m_returnButton.getBackground().setAlpha(0);
		m_progress = (RelativeLayout)findViewById(R.id.id_layout_progress);
		m_webview.loadUrl("http://shop.example/Shop/index/sid/0000000.html");
		m_webview.getSettings().setJavaScriptEnabled(true);
		m_webview.getSettings().setBuiltInZoomControls(true);
		m_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every link inside this WebView
				// instead of passing it to another app.
				view.loadUrl(url); 
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				m_progress.setVisibility(View.GONE);
				m_webview.setVisibility(View.VISIBLE);
			}
		
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Runs on every navigation, so the progress layout covers each page load and not
				// just the first one.
				m_progress.setVisibility(View.VISIBLE);
				m_webview.setVisibility(View.GONE);
			}
		});
		m_webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {
				
				// WebView reports progress from 0 to 100, while Activity.setProgress expects 0 to
				// 10000, so 50 becomes 5000.
				setProgress(progress*100);
			}
		});
		m_returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_webview.canGoBack()){
					m_webview.goBack();
				}else{
					finish();
				}
			}
		});
	}
	/**
	 * 在webview中连续返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; any other key returns false and is reported as unhandled.
		boolean handled = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(m_webview.canGoBack()){
				m_webview.goBack();
			}else{
				finish();
			}
			handled = true;
		}
		return handled;
	}
	
}

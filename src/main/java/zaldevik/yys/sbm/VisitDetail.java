/*
 * Shows the detail screen for one work. The name and rate come straight from the launching intent.
 * The picture and profile text are fetched on a worker thread and handed to m_handler, which shows
 * the content and hides the progress layout. The order button forwards the picture, profile and
 * intent extras to OrderDetail. The coupon button sends a favorite request whose result string
 * becomes a toast through the same handler. onCreate must run initView before initData and
 * addListener, because both use the views it looks up.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.java.getImage;
import zaldevik.yys.socket.Socket;
import zaldevik.yys.socket.UrlManage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitDetail extends Activity{
	
	RelativeLayout m_progress;
	RelativeLayout m_relative;
	
	SharedPreferences m_share;
	Button m_btn_order;
	ImageButton m_btn_return;
	ImageButton m_btn_coupon;
	
	//显示服务名称   价格的信息的文本
	TextView m_text_rate;
	TextView m_text_work_tile;
	TextView m_text_discount;
	
	// 所有者信息的文本
	TextView m_text_profile;
	
	// 服务截图的动态的布局
	ImageView m_work_image;
	/**
	 * Set by the loader thread before message 1 is sent. If the order button is tapped before
	 * loading ends, it is still null and null is forwarded.
	 */
	Bitmap bitmap;
	
	/**
	 * Display size in pixels, read once in onCreate; only the width is used, to size the picture.
	 */
	int m_screenW, m_screenH;
	
	/**
	 * Profile text taken from the server's result object and later forwarded to OrderDetail; null
	 * until the profile request succeeds.
	 */
	String profile;
	
	Intent m_intent;
	/**
	 * Runs on the main thread, so background threads post here instead of touching views. Code 1
	 * means picture and profile are ready, 2 and 3 are success and failure of the favorite
	 * request, and any other code means the work was already saved.
	 */
	Handler m_handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1) {
				m_relative.setVisibility(View.VISIBLE);
				m_progress.setVisibility(View.GONE);
				m_work_image.setImageBitmap(bitmap);
				// The picture spans the full screen width, with its height kept at 339/346 of that
				// width. For example, a 1080-pixel-wide screen gives a height of 1058
				// (1080*339/346 rounded down).
				RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(m_screenW, (int)(339.0*m_screenW/346.0));
				m_work_image.setLayoutParams(parms);
				m_work_image.setScaleType(ImageView.ScaleType.FIT_XY);
				
				m_text_profile.setText(profile);
				
			} else if(msg.what==2) {
				Toast.makeText(VisitDetail.this, "收藏成功！", Toast.LENGTH_SHORT).show();
			} else if(msg.what==3) {
				Toast.makeText(VisitDetail.this, "收藏失败！", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(VisitDetail.this, "已收藏，可以进我的收藏查看", Toast.LENGTH_SHORT).show();
			}
				
		};
	};
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_detail);
		
		// Kept so the worker threads and click listeners can re-read the extras set by the caller.
		m_intent = getIntent();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_screenW = dm.widthPixels;
		m_screenH = dm.heightPixels;
		
		// Login preferences supply the user id sent with the coupon request.
		m_share = getSharedPreferences("login", MODE_PRIVATE);
		
		initView();
		initData();
		addListener();
		
	}
	private void initView() {
		m_btn_coupon = (ImageButton)findViewById(R.id.btn_coupon);
		m_btn_coupon.getBackground().setAlpha(0);
		
		m_text_rate = (TextView)findViewById(R.id.id_text_visitdetail_rate);
		m_text_discount = (TextView)findViewById(R.id.id_text_discount);
		m_text_profile = (TextView)findViewById(R.id.id_text_image_detail);
		
		m_text_work_tile = (TextView)findViewById(R.id.id_text_work_tile);
		m_btn_return = (ImageButton)findViewById(R.id.btn_return);
		m_btn_return.getBackground().setAlpha(0);
		
		m_btn_order = (Button)findViewById(R.id.id_btn_order);
		
		m_work_image = (ImageView)findViewById(R.id.id_image);

		m_relative = (RelativeLayout) findViewById(R.id.id_layout_linear);
		m_progress = (RelativeLayout) findViewById(R.id.id_layout_progress);

	}
	private void initData() {
		
		m_text_rate.setText(m_intent.getStringExtra("work_rate"));
		m_text_work_tile.setText(m_intent.getStringExtra("work_name"));
		m_text_discount.setText("暂时不打折");
		
		// Both network steps run off the main thread. The picture download finishes before the
		// profile request starts, so bitmap is already set when message 1 arrives.
		Thread thread = new Thread() {
			@Override
			public void run() {
				System.out.println(m_intent.getStringExtra("work_image"));
				 bitmap = getImage.getBitmapFromServer(UrlManage.getUrlServices(m_intent.getStringExtra("work_image")));

				// work_id falls back to 1 when the extra is absent; the order button and the
				// coupon request use the same default.
				String path = UrlManage.getUrlServices("/getWorkProfile?workId="+m_intent.getIntExtra("work_id", 1));
				System.out.println(path);
				Socket.get(path, new JsonHttpResponseHandler() {
					public void onSuccess(org.json.JSONObject response) {
						try {
							// A missing result or work_profile key throws JSONException, which is
							// only printed. Message 1 is then never sent, so the progress layout
							// stays visible.
							JSONObject json = response.getJSONObject("result");
							
							profile = json.getString("work_profile");
							System.out.println(profile);

							Message msg = m_handler.obtainMessage();
							msg.what = 1;
							m_handler.sendMessage(msg);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					};
				});
			}
		};
		thread.start();
		
	}
	private void addListener() {
		m_btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		m_btn_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				// a full-size picture can pass an intent's size limit: one of at most 200000 pixels is sent
				double scale = bitmap == null ? 1 : Math.sqrt(200000.0 / (bitmap.getWidth() * bitmap.getHeight()));
				intent.putExtra("bitmap", scale >= 1 ? bitmap : Bitmap.createScaledBitmap(bitmap,
						(int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true));
				intent.putExtra("work_name", m_intent.getStringExtra("work_name"));
				intent.putExtra("work_rate", m_intent.getStringExtra("work_rate"));
				intent.putExtra("work_seller", m_intent.getIntExtra("work_seller",1));
				intent.putExtra("type", m_intent.getIntExtra("type", 1));
				intent.putExtra("work_pay_num", m_intent.getStringExtra("work_pay_num"));
				intent.putExtra("work_profile", profile);
				intent.putExtra("work_id", m_intent.getIntExtra("work_id", 1));

				intent.setClass(VisitDetail.this, OrderDetail.class);
				startActivity(intent);
			}
		});
		
		m_btn_coupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Thread thread = new Thread() {
					public void run() {
                        super.run();
						// userId is the saved userName, with a fixed fallback when none is stored.
						// couponType is always 1, and couponThing is the work id.
						String path = UrlManage.getUrlServices("/insertCoupons?userId="+m_share.getString("userName", "13800000000")+"&couponType="+1+"&couponThing="+m_intent.getIntExtra("work_id", 1));
					    Socket.get(path, new JsonHttpResponseHandler() {
					    	public void onSuccess(org.json.JSONObject response) {
					    		super.onSuccess(response);
					    		System.out.println(response);
					    		Message msg = m_handler.obtainMessage();
					    		try {
									String result = response.getString("result");
									// Only the exact strings success and fail map to codes 2 and
									// 3; any other result becomes 4, which shows the already-saved
									// toast.
									if(result.equals("success"))
										msg.what = 2;
									else if(result.equals("fail"))
										msg.what = 3;
									else 
										msg.what = 4;
									m_handler.sendMessage(msg);
								} catch (JSONException e) {
									e.printStackTrace();
								}
					    		
					    	};
					    });
					};
				};
				thread.start();
				
			}
		});
	}

}

/*
 * Lets a user sign in with a mobile number and password. The login button checks the input on a
 * worker thread, sends a login request only for well-formed numbers, and turns each outcome into a
 * code that m_handler shows on the UI thread. Codes 1 to 3 come from the server reply, and 4 and 5
 * come from local checks. A successful login stores the flag, name and password in the "login"
 * preferences and opens MainActivity on tab 2. The other controls close the screen, open
 * FindActivity or open RigistActivity.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.java.IsMobileNumber;
import zaldevik.yys.socket.Socket;
import zaldevik.yys.socket.UrlManage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	Button m_btn_rigist;
	Button m_btn_login;
	EditText m_edit_name;
	EditText m_edit_password;
	TextView m_text_find;
	ImageButton m_btn_return;
	SharedPreferences m_share;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		m_share = getSharedPreferences("login", MODE_PRIVATE);
		initView();
		initData();
		initLogic();
	}
	private void initView(){
		GradientDrawable drawable = new  GradientDrawable();  
		drawable.setColor(Color.rgb(31, 104, 142));  
		m_btn_return = (ImageButton)findViewById(R.id.returns);
		// Hides the return button's background drawable so only its image is visible.
		m_btn_return.getBackground().setAlpha(0);
		m_btn_rigist = (Button)findViewById(R.id.rigist_button);
		m_btn_login = (Button)findViewById(R.id.login_button);
		m_edit_name = (EditText)findViewById(R.id.username);
		m_edit_password = (EditText)findViewById(R.id.password);
		m_text_find = (TextView)findViewById(R.id.find_password);
	}
	
	private void initData() {
		
	}
	
	private void initLogic() {
		m_btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Thread thread = new Thread(){
					@Override
					public void run() {
						LoginActivity.this.finish();
					}
				};
				thread.start();
			}
		});
		m_text_find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(LoginActivity.this, FindActivity.class);
				startActivity(intent);
			}
		});
		m_btn_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Thread thread = new Thread(){
					@Override
					public void run() {
						super.run();
						final String userName = m_edit_name.getText().toString();
						String password = m_edit_password.getText().toString();
						RequestParams params = new RequestParams();
						params.put("userName", userName);
						params.put("password", password);
						// msg1 is always sent at the end of run(). When a request was made its
						// what is still 0, which the handler ignores, and the real result arrives
						// later from the response callback.
						Message msg1 = m_handler.obtainMessage();
						// An empty name or password gives code 5 without contacting the server.
						if ((userName==null)||(userName.equals(""))||
								(password.equals(""))|| (password==null)) {
							msg1.what = 5;
						}else if(IsMobileNumber.isMobileNo(userName)){
							// The response callback runs after run() has returned, so its message
							// is sent separately from msg1.
							Socket.get(UrlManage.getUrlServices("/login?"),params, new JsonHttpResponseHandler(){
								@Override
								public void onSuccess(JSONObject json) {
									try {
										// The reply must carry a "result" string. A missing key
										// throws JSONException, which is printed, and then no
										// message is sent, so the user sees no feedback.
										String result = json.getString("result");
										Message msg = m_handler.obtainMessage();
										if (result.equals("success")) {
											// Each value is written with its own edit and commit,
											// so the three are saved one after another rather than
											// as one batch.
											m_share.edit().putBoolean("isLogined", true).commit();
											m_share.edit().putString("userName", userName).commit();
											m_share.edit().putString("userpassword", password).commit();
											msg.what = 1;
										}else if (result.equals("no")) {
											msg.what = 2;
										}else{
											msg.what = 3;
										}
										m_handler.sendMessage(msg);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}else {
							msg1.what = 4;
						}
						m_handler.sendMessage(msg1);
					}
					
				};
				thread.start();
			}
		});
		
        m_btn_rigist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Thread thread = new Thread(){
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this, RigistActivity.class);
						startActivity(intent);
					}
				};
				thread.start();
			}
		});
	}
	
	 /**
	  * Created with the activity on the main thread, so handleMessage runs there and may touch
	  * views and start activities. Worker threads and callbacks only post codes to it.
	  */
	 Handler m_handler= new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					Intent intent = new Intent();
					// tabNum 2 makes MainActivity check its third radio button, tab_my_btn.
					intent.putExtra("tabNum", 2);
					intent.setClass(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					break;
				case 2:
					Toast.makeText(LoginActivity.this, "该账户不存在！", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(LoginActivity.this, "密码错误！",Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(LoginActivity.this, "账户格式有误，请重新输入！",Toast.LENGTH_SHORT).show();
					break;
				
				case 5:
					Toast.makeText(LoginActivity.this, "账户或密码不能为空，请重新输入!",Toast.LENGTH_SHORT).show();
					break;
				// Code 0, which msg1 carries after a request was sent, lands here and does
				// nothing.
				default:
					break;
				}
			}
		};
}

/*
 * A phone-number registration screen that gates sign-up behind an SMS verification code. Tapping
 * the code button asks the server whether the number already exists, and the answer goes through
 * m_handler to either send a fresh random code and start a 120-second countdown or close the
 * screen. Tapping register compares the typed code and phone with the last values sent, then calls
 * the server's register endpoint. On success it stores the login flag and credentials in the
 * "login" preferences and opens MainActivity.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.java.CreateRandCode;
import zaldevik.yys.java.GetMessageTestCode;
import zaldevik.yys.java.IsMobileNumber;
import zaldevik.yys.socket.Socket;
import zaldevik.yys.socket.UrlManage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RigistActivity extends Activity{
	ImageButton m_btn_return;
	Button m_btn_rigist;
	Button m_btn_getcode;
	EditText m_edit_name;
	EditText m_edit_password;
	EditText m_edit_code;
	SharedPreferences m_share;
	TimeUpdate m_timeUpdate;
	/**
	 * Last code generated and the phone it was sent to; both stay null until a code has been sent,
	 * so register can't pass the match check before then.
	 */
	String sendValue;
	String sendPhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.rigist);
		m_share = getSharedPreferences("login",MODE_PRIVATE);
		initView();
		initData();
		initLogic();
	}
	 private void initView() {
	      m_btn_return = (ImageButton)findViewById(R.id.returns);
	      m_btn_return.getBackground().setAlpha(0);
	      m_btn_rigist = (Button)findViewById(R.id.rigist_button);
	      m_btn_getcode = (Button)findViewById(R.id.testButton);
	      m_edit_name = (EditText)findViewById(R.id.username);
	      m_edit_password = (EditText)findViewById(R.id.password);
	      m_edit_code = (EditText)findViewById(R.id.testText);
	   }
	 private void initData()
	 {
		// 120000 ms total with 1000 ms ticks gives a two-minute lockout, and the label shows whole
		// seconds left, e.g. 119500 ms left shows 119s.
		m_timeUpdate = new TimeUpdate(120000, 1000);
	 }
 	 private void initLogic() {
	      m_btn_return.setOnClickListener(new OnClickListener() {
	          public void onClick(View v) {
	        	  RigistActivity.this.finish();
	          }
	       });
	      m_btn_rigist.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in a fixed order (empty name or password, phone format, empty code,
				// code match), and only the first failure is reported.
				if(m_edit_name.getText().toString().equals("")||m_edit_password.getText().toString().equals("")||m_edit_name.getText().toString()==null||m_edit_password.getText().toString()==null)
					Toast.makeText(RigistActivity.this, "账号或密码不能为空！", Toast.LENGTH_SHORT).show();
				else if(!IsMobileNumber.isMobileNo(m_edit_name.getText().toString()))
					Toast.makeText(RigistActivity.this, "手机号码格式不正确！", Toast.LENGTH_SHORT).show();
				else if(m_edit_code.getText().toString().equals("")||m_edit_code.getText().toString()==null)
				{
					Toast.makeText(RigistActivity.this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
				}
				else if(m_edit_code.getText().toString().equals(sendValue) && m_edit_name.getText().toString().equals(sendPhone))
				{
					final String userName = m_edit_name.getText().toString();
					final String password = m_edit_password.getText().toString();
					RequestParams params = new RequestParams();
					params.put("userName", userName);
					params.put("password",password);
					Socket.get(UrlManage.getUrlServices("/rigist?"), params, new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(JSONObject response) {
							try {
								// Any result other than "success" is reported as an existing
								// account, and a response with no "result" key throws
								// JSONException, which is only printed.
								if(response.getString("result").equals("success"))
								{
									Toast.makeText(RigistActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
				            		// Each value uses its own edit and commit, so the three writes
				            		// are stored one after another.
				            		m_share.edit().putBoolean("isLogined", true).commit();
				            		m_share.edit().putString("userName", userName).commit();
				            		m_share.edit().putString("userpassword", password).commit();
				            		new Thread(){
				                    	@Override
				                    	public void run(){
				                    		Intent intent = new Intent();
				                    		// tabNum 2 is passed as an extra for MainActivity to
				                    		// read.
				                    		intent.putExtra("tabNum", 2);
				                    		intent.setClass(RigistActivity.this, MainActivity.class);
				                     		startActivity(intent);
				                    	}
				                 	}.start();
								}
								else
									Toast.makeText(RigistActivity.this, "该账户已注册，请直接登录！", Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
				else
					Toast.makeText(RigistActivity.this, "输入的验证码有误！", Toast.LENGTH_SHORT).show();
			}	 
	      });
	      m_btn_getcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(m_edit_name.getText().toString().equals("")||m_edit_password.getText().toString().equals("")||m_edit_name.getText().toString()==null||m_edit_password.getText().toString()==null)
					Toast.makeText(RigistActivity.this, "账号或密码不能为空！", Toast.LENGTH_SHORT).show();
				else if(!IsMobileNumber.isMobileNo(m_edit_name.getText().toString()))
					Toast.makeText(RigistActivity.this, "您的手机号码不存在！", Toast.LENGTH_SHORT).show();
				else
				{
					// The phone number is appended to the query string as typed, after it passed
					// isMobileNo.
					String url = UrlManage.getUrlServices("/testUser?userName="+m_edit_name.getText().toString());
					Socket.get(url, new JsonHttpResponseHandler(){
						public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						try {
							// The result is handed to m_handler instead of being acted on here, so
							// code sending and the timer start run in handleMessage.
							Message msg = m_handler.obtainMessage();
							// "fail" means the user is not registered yet
							if(response.getString("result").equals("fail"))
							{
								msg.what = 1;
							}
							else
								msg.what = 2;
							m_handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						}	
					});
				}
			}
	      });
	}
 	 /**
 	  * Created as a field initializer, so it is bound to the thread that builds the activity, and
 	  * handleMessage runs there. what 1 means the number is free, and any other value means it is
 	  * taken.
 	  */
 	 Handler m_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 1: new user, start the countdown and send a verification code
			if(msg.what == 1)
			{
				m_timeUpdate.start();
				// Each request makes a new code and overwrites sendValue, so only the most
				// recently sent code is accepted.
				sendValue = CreateRandCode.createTestCode();
				sendPhone = m_edit_name.getText().toString();
				GetMessageTestCode getmessageTestCode = new GetMessageTestCode(sendPhone,sendValue);
				getmessageTestCode.test();
			}
			else
			{
				Toast.makeText(RigistActivity.this, "该用户已注册,请登录", Toast.LENGTH_SHORT).show();
				// A taken number closes this screen instead of letting the user go on.
				RigistActivity.this.finish();
			}
				
		}
		 
	 };
	 /**
	  * Countdown that locks the get-code button while ticking and unlocks it when time runs out.
	  */
	 class TimeUpdate extends CountDownTimer{
		 long mill;
		 long interval;
		 	public TimeUpdate(long millisInFuture, long countDownInterval) {
	            super(millisInFuture, countDownInterval);
	            this.mill = millisInFuture;
	            this.interval = countDownInterval;
	        }

		    @Override
		    public void onTick(long millisUntilFinished) {
		        // Set on every tick so the button stays locked for the whole countdown, and
		        // onFinish unlocks it again.
		        m_btn_getcode.setClickable(false);
		        m_btn_getcode.setText("重新发送（" + (millisUntilFinished / 1000) + "s）");
		   }

		    @Override
		    public void onFinish() {
		        m_btn_getcode.setClickable(true);
		        m_btn_getcode.setText("重新获取");
		    }
		}
}

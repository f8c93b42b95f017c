/*
 * Drives the forgot-password check. The user enters a phone number, and the server is asked
 * whether it is registered. If it is, a random code is generated locally and sent by SMS, while a
 * two-minute countdown blocks resending. The number and code used for that send are kept in
 * sendPhone and sendValues. The confirm button opens UpdatePassword only when both typed values
 * match them. Server replies reach the UI through the handler below.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.java.CreateRandCode;
import zaldevik.yys.java.GetMessageTestCode;
import zaldevik.yys.java.IsMobileNumber;
import zaldevik.yys.socket.Socket;
import zaldevik.yys.socket.UrlManage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class FindActivity extends Activity {
	
	
	/**找回密码界面的控件*/
	ImageButton m_btn_return;
	Button m_btn_true;
	Button m_btn_testCode;
	EditText m_edit_phone;
	EditText m_edit_testCode;
	TimeUpdate m_time_update;
	/**
	 * Set only when a code is sent; until then it is null, so confirming before any send never
	 * matches.
	 */
	String sendValues;
	String sendPhone;
	
	Handler m_handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Code 1 means the server answered fail for this number; any other code means the
			// number is registered.
			if(msg.what == 1){
				Toast.makeText(FindActivity.this, "该号码未注册！", Toast.LENGTH_SHORT).show();
			}else {
				//启动短信接口
				System.out.println(msg.what);
				System.out.println(m_edit_phone.getText().toString());
				// Starting the countdown disables the send button from its first tick onward.
				m_time_update.start();
				sendValues = CreateRandCode.createTestCode();
				// The number is captured here, so editing the field after sending makes the
				// confirm check fail.
				sendPhone = m_edit_phone.getText().toString();
				GetMessageTestCode getMessageTestCode = new GetMessageTestCode(sendPhone, sendValues);
				getMessageTestCode.test();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		initView();
		initData();
		addListener();
	}

	private void initView() {
		m_btn_return = (ImageButton) findViewById(R.id.returns);
		m_btn_return.getBackground().setAlpha(0);
		m_edit_phone = (EditText) findViewById(R.id.phone);
		m_edit_testCode = (EditText) findViewById(R.id.testText);
		m_btn_testCode = (Button) findViewById(R.id.testButton);
		m_btn_true = (Button) findViewById(R.id.true_button);

	}
	private void initData(){
		// 120000 ms with a 1000 ms tick gives a two-minute lockout counted down in seconds.
		m_time_update = new TimeUpdate(120000, 1000);
		
	}

	private void addListener() {
		m_btn_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FindActivity.this.finish();
			}
		});
		
		/**
		 * 进行验证，如果验证码一致，则可同时修改密码
		 */
		m_btn_true.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String testCode = m_edit_testCode.getText().toString();
				String tell = m_edit_phone.getText().toString();
				if(!tell.equals("") && tell != null && !testCode.equals("") && testCode != null){
					if(IsMobileNumber.isMobileNo(tell)){
						// Compares against the values from the most recent send, so an earlier
						// code stops working once a new one is sent.
						if(testCode.equals(sendValues) && tell.equals(sendPhone)){
							Intent intent = new Intent();
							// UpdatePassword receives the phone number under the key userName.
							intent.putExtra("userName", tell);
							intent.setClass(FindActivity.this, UpdatePassword.class);
							startActivity(intent);
							Toast.makeText(FindActivity.this, "验证成功", Toast.LENGTH_SHORT).show();
						}else {
							Toast.makeText(FindActivity.this, "验证码错误", Toast.LENGTH_SHORT).show();
						}
					}else {
						Toast.makeText(FindActivity.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(FindActivity.this, "手机号码和验证码不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		/**
		 * 点击发送按钮之后，先验证该手机号码是否注册，之后向该手机号码发送短信验证码
		 */
		m_btn_testCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String tell = m_edit_phone.getText().toString();
				if(!tell.equals("") && tell != null){
					if(IsMobileNumber.isMobileNo(tell)){
						String path = UrlManage.getUrlServices("/testUser?userName="+tell);
						Socket.get(path, new JsonHttpResponseHandler(){
							@Override
							public void onSuccess(JSONObject response) {
								super.onSuccess(response);
								try {
									Message msg= m_handler.obtainMessage();
									// Any result other than the exact string fail counts as
									// registered. A reply without a result field throws
									// JSONException, no message is posted, and nothing visible
									// happens.
									if(response.getString("result").equals("fail")){
										msg.what = 1;
										
									}else {
										msg.what = 2;
									}
									m_handler.sendMessage(msg);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						});
					}else {
						Toast.makeText(FindActivity.this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
					}
				}else {
					Toast.makeText(FindActivity.this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}
	
	class TimeUpdate extends CountDownTimer{

		public TimeUpdate(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Only here does the send button become clickable again.
			m_btn_testCode.setClickable(true);
			m_btn_testCode.setText("重新发送");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The button is disabled again on every tick, and the label shows whole seconds left;
			// for example, 119500 ms shows 119.
			m_btn_testCode.setClickable(false);
			m_btn_testCode.setText("重新发送（"+ millisUntilFinished/1000 + "）s");
		}
		
	}

}

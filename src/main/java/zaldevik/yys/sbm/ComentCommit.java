/*
 * Collects a rating and a text review for a seller, submits them to the server, and then returns
 * them to the calling screen. On commit, a worker thread reads the radio choice and the text and
 * sends them along with the seller and user ids taken from the launching intent. The handler below
 * either warns about empty text or finishes with result code 1, carrying the text and the numeric
 * rating.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.socket.Socket;
import zaldevik.yys.socket.UrlManage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ComentCommit extends Activity {

	/**提交二级界面的控件*/
	Intent m_intent;
	ImageButton m_btn_return;
	Button m_btn_commit;
	Button m_btn_cance;
	EditText m_edit_coment;
	RadioGroup m_group;
	/**
	 * Holds the checked radio id until commitData rewrites it to 5, 3 or 0. If no radio is
	 * checked, RadioGroup reports -1, no case matches, and -1 is sent as the rating.
	 */
	int checkId;//选择了哪一个单选栏，0表示差评，3表示中评，5表示好评
	
	
	Handler m_handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Code 1 means the text was empty. Any other code is posted only after the server
			// reply succeeded.
			if(msg.what == 1){
				Toast.makeText(ComentCommit.this, "内容不能为空", Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(ComentCommit.this, "提交成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.putExtra("coment", m_edit_coment.getText().toString());
				intent.putExtra("comentType", checkId);
				// The caller reads the extras coment and comentType under result code 1.
				setResult(1,intent);
				finish();
			}
		};
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.seller_content);
		
		m_intent = this.getIntent();
		
		initView();
		addListener();
	}

	private void addListener() {
		m_btn_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		m_btn_cance.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		m_btn_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				commitData();
				
			}
		});
	}

	/**
	 * 
	 * 初始化控件
	 */
	private void initView() {
		m_btn_return = (ImageButton) findViewById(R.id.btn_return);
		m_btn_return.getBackground().setAlpha(0);
		m_btn_commit = (Button) findViewById(R.id.button1);
		m_btn_cance = (Button) findViewById(R.id.button2);
		m_edit_coment = (EditText) findViewById(R.id.editText1);
		m_group = (RadioGroup) findViewById(R.id.radioGroup2);
	}
	/**
	 * 提交内容到网络服务器
	 */
	private void commitData(){
		Thread thread = new Thread(){
			public void run() {
				super.run();
				
				checkId = m_group.getCheckedRadioButtonId();
				switch (checkId) {
				case R.id.radio0:
					checkId = 5;
					break;
				case R.id.radio1:
					checkId = 3;
					break;
				case R.id.radio2:
					checkId = 0;
					break;
				}
				Log.i("选择的框", String.valueOf(checkId));
				String path = UrlManage.getUrlServices("/insertContentById?");
				String coment = m_edit_coment.getText().toString();
				final Message msg = m_handler.obtainMessage();
				// Empty text skips the request entirely and posts code 1 instead.
				if(! coment.equals("") && coment!= null){
					
					RequestParams params = new RequestParams();
					params.put("comentType", String.valueOf(checkId));
					params.put("coment",coment );
					// If the intent has no sellerId extra, the seller id falls back to 1.
					params.put("sellerId",String.valueOf(m_intent.getIntExtra("sellerId", 1)) );
					params.put("userId", m_intent.getStringExtra("userName"));
					// A message is posted only on success. When the request fails, nothing reaches
					// the handler and the screen stays open.
					Socket.get(path, params, new JsonHttpResponseHandler(){
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							msg.what = 2;
							m_handler.sendMessage(msg);
						};
					});
				}else {
					msg.what = 1;
					m_handler.sendMessage(msg);
				}
			}
		};
		thread.start();
	}
}

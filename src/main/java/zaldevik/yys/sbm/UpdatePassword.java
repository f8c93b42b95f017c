/*
 * Lets a signed-in user set a new password and then returns to the main screen. onCreate binds the
 * views, reads the launching intent and the "login" preferences, then wires the buttons. Pressing
 * commit checks that both fields are filled and match, then a background thread sends a GET to
 * /updatePassword with the intent's userName and the URL-encoded password. The JSON callback saves
 * the login state and posts a code to m_handler, which runs on the main thread and either opens
 * MainActivity or shows an error toast.
 */
package zaldevik.yys.sbm;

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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePassword extends Activity {
     
	SharedPreferences m_share;
	 EditText m_new_password;
	 EditText m_true_password;
	 Button m_btn_true;
	 ImageButton m_btn_return;
	 Intent m_intent;
	/**
	 * Built by the default constructor while the activity is constructed, so it runs on the main
	 * looper; worker callbacks post here to touch UI. Code 1 means success; any other code, such
	 * as the 2 sent for "fail" or a parse error, shows the busy toast.
	 */
	Handler m_handler=new Handler()
	{
		 public void handleMessage(Message msg) 
		 {
		 super.handleMessage(msg);
		   if(msg.what==1)
		   {
			   Intent intent=new Intent();
			   intent.putExtra("tabNum", 2);
			   intent.setClass(UpdatePassword.this, MainActivity.class);
			   startActivity(intent);
			   Toast.makeText(UpdatePassword.this,"修改密码成功", Toast.LENGTH_SHORT).show();
		   }
		   else 
		   {
			   Toast.makeText(UpdatePassword.this,"系统繁忙", Toast.LENGTH_SHORT).show();
		   }
		 }
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_password);
		initView();
		initData();
		addListener();
	}

	private void initView() {
	  m_new_password=(EditText) findViewById(R.id.edit_new_password);
	  // Alpha 0 makes the field's background fully transparent; the same is done for the confirm
	  // field and the return button.
	  m_new_password.getBackground().setAlpha(0);
	  m_true_password=(EditText) findViewById(R.id.edit_true_password);
	  m_true_password.getBackground().setAlpha(0);
	  m_btn_true=(Button) findViewById(R.id.btn_commit);
	  m_btn_return=(ImageButton) findViewById(R.id.returns);
	  m_btn_return.getBackground().setAlpha(0);
	}

private void initData() {
	// The userName extra is read twice more later: once to build the request and once to save it
	// to preferences.
	m_intent=getIntent();
	// This is the same "login" file that VedioActivity reads userName from when posting comments.
	m_share=getSharedPreferences("login", MODE_PRIVATE);
}
private void addListener() {
 m_btn_return.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		UpdatePassword.this.finish();
	}
});
 m_btn_true.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		final String newPassword=m_new_password.getEditableText().toString();
		String truePassword=m_true_password.getEditableText().toString();			
		// Both fields must be non-empty; otherwise the empty-password toast at the end is shown.
		if(!newPassword.equals("") && newPassword!=null && !truePassword.equals("") && truePassword!=null)
		{
			// This is an exact string comparison, so "abc" and "abc " count as different and show
			// the mismatch toast.
			if(newPassword.equals(truePassword))
			{
				Thread thread=new Thread()
				{
					public void run() {
					super.run();
				String path;
				try
				{
					// The password is URL-encoded so that characters like '&' cannot split the
					// query; for example "a b&c" becomes "a+b%26c".
					path="/updatePassword?" +
							"userName="+m_intent.getStringExtra("userName")+"&userPassword="+URLEncoder.encode(newPassword,"utf-8");
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					return;
				}
		        path=UrlManage.getUrlServices(path);
		        Socket.get(path,new JsonHttpResponseHandler()
				{
		        	@Override
		        	public void onSuccess(JSONObject response) 
		        	{ 
		              super.onSuccess(response);
		              try 
		              {
		            	  Message msg=new Message();
			            	  // Any result other than "fail" is treated as success. A missing
			            	  // "result" key throws JSONException and is handled as code 2.
			            	  if(response.getString("result").equals("fail"))
			            	  {
			            			  msg.what=2;	
			            	  }
			            	  else
			            	  {
			            		  // Marks the user as logged in and stores the name and new
			            		  // password, so later screens read credentials that match the
			            		  // server.
			            		  m_share.edit().putBoolean("isLogined", true).commit();
			                	  m_share.edit().putString("userName", m_intent.getStringExtra("userName")).commit();
			                	  m_share.edit().putString("userpassword",newPassword).commit();
			                	  msg.what=1;			
			            	  }
			            	  m_handler.sendMessage(msg);
						} catch (JSONException e) 
						{
							e.printStackTrace();
							m_handler.sendEmptyMessage(2);
						}
			         }
				});
					}};
				thread.start();
			}
			else
			{
				Toast.makeText(UpdatePassword.this,"俩次输入密码不一致", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		else
		{
			Toast.makeText(UpdatePassword.this,"密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
	     
	}
});
}
}

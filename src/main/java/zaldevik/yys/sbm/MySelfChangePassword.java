/*
 * Changes the account password in three steps. First the typed old password is compared with the
 * one saved in the "login" preferences, then the new password must match its confirmation, and
 * only then is /updatePassword requested. A worker thread runs the checks and the request and
 * reports through a single Message whose what code selects a toast on the UI thread. On any reply
 * other than "fail", the saved password is rewritten before success is posted, so the next
 * old-password check compares against the new value.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.socket.Socket;
import zaldevik.yys.socket.UrlManage;

import android.app.Activity;
import android.content.Context;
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

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MySelfChangePassword extends Activity{

        EditText m_edit_oldpassword;
        EditText m_edit_newpassword;
        EditText m_edit_truepassword;
        Button m_btn_true;
        ImageButton m_btn_return;
        /**
         * Holds userName and userpassword. userpassword is the reference for the old-password
         * check and is also the value rewritten after an accepted change.
         */
        SharedPreferences m_share;
        Handler m_handler=new Handler(){
                @Override
                public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Code 1 shows success and closes the screen, 2 reports a server-reported
                        // failure and 3 a mismatch between the new password and its confirmation.
                        // Every other code, in practice 4, reports a wrong old password.
                        if(msg.what==1){
                                Toast.makeText(MySelfChangePassword.this, "密码修改成功！", Toast.LENGTH_SHORT).show();
                                finish();
                        }else if(msg.what==2){
                                Toast.makeText(MySelfChangePassword.this, "密码修改失败！", Toast.LENGTH_SHORT).show();

                        }else if(msg.what==3){
                                Toast.makeText(MySelfChangePassword.this, "新密码俩次输入不一致！", Toast.LENGTH_SHORT).show();

                        }else{
                                Toast.makeText(MySelfChangePassword.this, "旧密码有误！", Toast.LENGTH_SHORT).show();
                        }
                };
        };

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.myself_update_password);
                m_share=this.getSharedPreferences("login", Context.MODE_PRIVATE);
                this.initView();

                this.initData();

                this.addListener();


        }


        private void addListener() {
                m_btn_return.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                finish();
                        }
                });
                m_btn_true.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                // The checks and the request run off the UI thread, and all
                                // feedback goes through m_handler.
                                Thread t=new Thread(){

                                        public void run() {
                                                super.run();
                                                // One Message is obtained up front, and each branch
                                                // sends it at most once, since a sent Message must
                                                // not be sent again. It is final so the anonymous
                                                // reply handler can capture it.
                                                final Message msg=m_handler.obtainMessage();
                                                String oldPass=m_edit_oldpassword.getText().toString();
                                                // This check is purely local. With nothing saved
                                                // under userpassword, the typed old password is
                                                // compared against the fixed default in the
                                                // getString call.
                                                if(oldPass.equals
                                                        (m_share.getString("userpassword", "123456"))){
                                                        // The confirmation must equal the new password
                                                        // exactly, including case and spaces. An empty new
                                                        // password with an empty confirmation passes.
                                                        if(m_edit_truepassword.getText().toString().equals
                                                                (m_edit_newpassword.getText().toString())){
                                                                //修改密码

                                                                String path;
                                                                try {
                                                                        // Only the new password is URL-encoded, and userName
                                                                        // is appended exactly as stored.
                                                                        path=UrlManage.getUrlServices
                                                                        ("/updatePassword?userName="+
                                                                        m_share.getString("userName", "")
                                                                        +"&userPassword="+URLEncoder.encode(m_edit_newpassword
                                                                        .getText().toString(),"utf-8"));
                                                                } catch (UnsupportedEncodingException e) {
                                                                        e.printStackTrace();
                                                                        // Returning ends the worker without sending msg, so
                                                                        // no toast appears and the screen stays open.
                                                                        return;
                                                                }
                                                                // Only onSuccess(JSONObject) is overridden, so a
                                                                // failed request or a non-object reply sends no
                                                                // message and the user sees nothing.
                                                                Socket.get(path, new JsonHttpResponseHandler(){
                                                                        public void onSuccess(JSONObject json) {
                                                                                super.onSuccess(json);
                                                                                try {
                                                                                        // Only the exact string "fail" means rejected, and
                                                                                        // any other result counts as success. A reply
                                                                                        // without a result key throws JSONException and
                                                                                        // sends nothing.
                                                                                        if(json.getString("result")
                                                                                                .equals("fail")){
                                                                                                msg.what=2;
                                                                                                m_handler.sendMessage(msg);

                                                                                        }else{
                                                                                                //修改本地密码
                                                                                                SharedPreferences.Editor edi=m_share.edit();
                                                                                                // The confirmation text is stored, which equals the
                                                                                                // new password after the earlier check. commit
                                                                                                // writes synchronously, so the new value is saved
                                                                                                // before code 1 closes the screen.
                                                                                                edi.putString("userpassword", m_edit_truepassword.getText().toString()).commit();
                                                                                                msg.what=1;
                                                                                                m_handler.sendMessage(msg);

                                                                                        }
                                                                                } catch (JSONException e) {
                                                                                        e.printStackTrace();
                                                                                }

                                                                        };
                                                                });


                                                        }else{
                                                                // A mismatched confirmation stops here, before any
                                                                // request is built.
                                                                msg.what=3;
                                                                m_handler.sendMessage(msg);
                                                        }

                                                }else{
                                                        // A wrong old password is rejected before the new
                                                        // password fields are compared.
                                                        msg.what=4;
                                                        m_handler.sendMessage(msg);
                                                }

                                        };
                                };
                                t.start();

                        }
                });

        }


        private void initData() {

        }


        private void initView() {
                m_btn_return=(ImageButton)this.findViewById(R.id.btn_return);
                // Alpha 0 hides the background of the return button here and of each password
                // field below. The confirm button keeps its background.
                m_btn_return.getBackground().setAlpha(0);
                m_btn_true=(Button)this.findViewById(R.id.btn_commit);
                m_edit_newpassword=(EditText)this.findViewById(R.id.edit_new_password);
                m_edit_newpassword.getBackground().setAlpha(0);
                m_edit_oldpassword=(EditText)this.findViewById(R.id.edit_old_password);
                m_edit_oldpassword.getBackground().setAlpha(0);
                m_edit_truepassword=(EditText)this.findViewById(R.id.edit_true_password);
                m_edit_truepassword.getBackground().setAlpha(0);
        }

}

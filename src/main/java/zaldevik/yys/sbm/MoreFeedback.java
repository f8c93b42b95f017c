/*
 * Collects a feedback comment plus optional contact fields, checks each non-empty contact field
 * with TestNumber, and submits everything as a GET request built by UrlManage.getUrlServices and
 * sent through Socket.get. The commit button starts a worker thread that runs the checks and the
 * request. Every outcome goes back to the UI thread as a Message whose what code picks a toast or
 * closes the screen. The shared preferences file "login" supplies the userName, which serves as
 * the contact field's hint, the fallback contact value and the userId parameter.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.java.TestNumber;
import zaldevik.yys.socket.Socket;
import zaldevik.yys.socket.UrlManage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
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

public class MoreFeedback extends Activity{

        /**
         * Loaded in onCreate before initView, which already reads userName from it for the hint,
         * so onCreate must keep loading the preferences first.
         */
        SharedPreferences m_share;
        ImageButton m_btn_return;
        EditText m_edit_tell;
        EditText m_edit_qq;
        EditText m_edit_email;
        EditText m_edit_coment;
        Button m_btn_commit;
        int m_screenH;
        /**
         * Becomes true on the first text change in m_edit_tell and is never reset. While it stays
         * false, the submit sends the stored userName instead of the field's text.
         */
        boolean isEdited=false;


        /**
         * Created on the thread that constructs the Activity, so handleMessage runs on the UI
         * thread, where toasts and finish() can be called. The worker thread only posts codes
         * here.
         */
        Handler m_handler=new Handler(){

                public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Code 1 closes the screen after an accepted submit. Codes 2 and 3 report
                        // bad m_edit_tell and m_edit_qq input, and any other code, in practice 4,
                        // falls to the final else and reports a bad email.
                        if(msg.what==1){
                                MoreFeedback.this.finish();

                        }else if(msg.what==2){
                                Toast.makeText(MoreFeedback.this, "手机号格式有误！", Toast.LENGTH_SHORT).show();

                        }else if(msg.what==3){
                                Toast.makeText(MoreFeedback.this, "qq格式有误！", Toast.LENGTH_SHORT).show();


                        }else{
                                Toast.makeText(MoreFeedback.this, "邮箱格式有误！", Toast.LENGTH_SHORT).show();
                        }
                }


        };
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.more_feedback);
                // The worker thread reads the same "login" file and userName key again for the
                // fallback contact value and for userId.
                m_share=this.getSharedPreferences("login", Context.MODE_PRIVATE);
                DisplayMetrics dispaly=new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(dispaly);
                m_screenH=dispaly.heightPixels;
                this.initView();
                this.initData();
                // initView must run before initData and addListener, because both dereference the
                // view fields it assigns.
                this.addListener();

        }

        private void addListener() {
                // Any change counts, including one that clears the field. After an edit, an empty
                // field is therefore submitted as empty rather than replaced by the stored
                // userName.
                m_edit_tell.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                System.out.println("进入电话编辑");
                                isEdited=true;
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                });
                m_btn_return.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                MoreFeedback.this.finish();
                        }
                });
                m_btn_commit.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                // Validation, URL building and the request all run off the UI
                                // thread, and results reach the screen only through m_handler.
                                Thread t=new Thread(){

                                        public void run() {
                                                super.run();

                                                // Any failed check clears this flag, and one bad
                                                // field is enough to skip the submit. Every field is
                                                // still checked, so each error gets its own toast.
                                                boolean allValid=true;
                                                System.out.println("shouji--->>");
                                                System.out.println(m_edit_tell.getText().toString());
                                                // Empty fields are optional and skip validation. For
                                                // example, a blank m_edit_qq with a bad email posts
                                                // only code 4.
                                                if(!m_edit_tell.getText().toString().equals("")&&m_edit_tell.getText().toString()!=null){
                                                        boolean valid=TestNumber.IsTelled(m_edit_tell.getText().toString());
                                                        if(!valid){
                                                                allValid=false;
                                                                Message msg=m_handler.obtainMessage();
                                                                msg.what=2;
                                                                // Each failure sends its own obtained Message, so
                                                                // two bad fields produce two toasts.
                                                                m_handler.sendMessage(msg);

                                                        }


                                                }
                                                if(!m_edit_qq.getText().toString().equals("")&&m_edit_qq.getText().toString()!=null){
                                                        boolean valid=TestNumber.IsQQ(m_edit_qq.getText().toString());
                                                        if(!valid){
                                                                allValid=false;
                                                                Message msg=m_handler.obtainMessage();

                                                                msg.what=3;
                                                                m_handler.sendMessage(msg);
                                                        }
                                                }
                                                if(!m_edit_email.getText().toString().equals("")&&m_edit_email.getText().toString()!=null){

                                                        boolean valid=TestNumber.IsEmailed(m_edit_email.getText().toString());
                                                        if(!valid){
                                                                allValid=false;
                                                                Message msg=m_handler.obtainMessage();
                                                                // Code 4 has no branch of its own in handleMessage
                                                                // and lands in the final else, which shows the email
                                                                // error.
                                                                msg.what=4;
                                                                m_handler.sendMessage(msg);
                                                        }
                                                }
                                                // The submit happens only when every non-empty field
                                                // passed its check.
                                                if(allValid){
                                                        //提交运营中心

                                                        String tell=m_edit_tell.getText().toString();
                                                        // Example: if userName "abc" is stored and the phone
                                                        // field was never touched, values1=abc is sent. With
                                                        // no stored userName, the default literal from
                                                        // getString is sent instead.
                                                        if(!isEdited){
                                                                tell=m_share.getString("userName", "匿名");
                                                        }
                                                        String path;
                                                        try {
                                                                // The comment, contact, m_edit_qq and email texts
                                                                // are URL-encoded as UTF-8, so spaces, & and
                                                                // non-ASCII characters cannot split the query.
                                                                // userId is appended exactly as stored.
                                                                path=UrlManage.getUrlServices
                                                                ("/insertIdea?coment="+URLEncoder.encode(m_edit_coment.getText().toString(),"utf-8")+
                                                                "&values1="+URLEncoder.encode(tell,"utf-8")+
                                                                "&values2="+URLEncoder.encode(m_edit_qq.getText().toString(),"utf-8")+
                                                                "&values3="+URLEncoder.encode(m_edit_email.getText().toString(),"utf-8")+
                                                                "&userId="+m_share.getString("userName", "匿名"));
                                                        } catch (UnsupportedEncodingException e) {
                                                                e.printStackTrace();
                                                                // Returning here ends the worker without a request
                                                                // or a Message, so the screen stays as it was.
                                                                return;
                                                        }
                                                        System.out.println(path);
                                                        // Only onSuccess(JSONObject) is overridden, so
                                                        // failed requests and other reply shapes post
                                                        // nothing.
                                                        Socket.get(path, new JsonHttpResponseHandler(){

                                                                @Override
                                                                public void onSuccess(JSONObject json) {
                                                                        super.onSuccess(json);
                                                                        try {
                                                                                // Any result other than "fail" counts as accepted
                                                                                // and closes the screen through code 1. A "fail"
                                                                                // result, a missing result key (JSONException) or no
                                                                                // reply leaves the screen open with no toast.
                                                                                if(!json.getString("result").equals("fail")){
                                                                                        Message msg=m_handler.obtainMessage();
                                                                                        msg.what=1;
                                                                                        m_handler.sendMessage(msg);

                                                                                }
                                                                        } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                        }
                                                                }

                                                        });

                                                }


                                        };
                                };
                                t.start();

                        }
                });

        }

        private void initView() {
                this.m_edit_tell=(EditText)this.findViewById(R.id.edit_tell);
                // The hint shows the stored userName, or nothing if none is stored. That is the
                // value submitted when the field is left untouched.
                m_edit_tell.setHint(m_share.getString("userName", ""));
                this.m_edit_qq=(EditText)this.findViewById(R.id.edit_qq);
                this.m_edit_email=(EditText)this.findViewById(R.id.edit_email);

                this.m_btn_return=(ImageButton)this.findViewById(R.id.btn_return);
                this.m_btn_commit=(Button)this.findViewById(R.id.btn_commit);

                this.m_edit_coment=(EditText)this.findViewById(R.id.edit_coment);


        }

        private void initData() {
                // Alpha 0 hides the background drawables of the return button and the three
                // contact fields. m_edit_coment keeps its background and gets a grey hint and
                // black text instead.
                this.m_btn_return.getBackground().setAlpha(0);
                this.m_edit_tell.getBackground().setAlpha(0);
                this.m_edit_qq.getBackground().setAlpha(0);
                this.m_edit_email.getBackground().setAlpha(0);
                System.out.println(m_screenH);

                m_edit_coment.setHintTextColor(Color.rgb(196, 196, 196));
                m_edit_coment.setTextColor(Color.rgb(0, 0, 0));

        }
}

/*
 * Downloads a list of image references from the /getLine service and shows them in a two-column
 * grid, with a progress layout covering the wait. A worker thread issues the request, and the
 * reply handler fills m_images and posts code 1 to m_handler. The handler swaps the progress view
 * for the grid and only then builds the adapter. Because the adapter exists only after that
 * message, the lifecycle hooks check it for null before calling it.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.java.MyMoreLineBlowAdapter;
import zaldevik.yys.socket.Socket;
import zaldevik.yys.socket.UrlManage;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreLineBlow extends Activity{
        ImageButton m_btn_return;
        GridView m_gridview;
        /**
         * Filled once by the reply handler and then given to the adapter, which is built over this
         * same list.
         */
        ArrayList<String> m_images=new ArrayList<String>();
        MyMoreLineBlowAdapter m_myMoreLineBlowAdapter;
        int m_screenW;
        int m_screenH;
        RelativeLayout m_progress;
        /**
         * Bound to the thread that constructs the Activity, so the view changes in handleMessage
         * happen on the UI thread. Codes other than 1 are ignored.
         */
        Handler m_handler=new Handler(){

                public void handleMessage(android.os.Message msg) {
                        super.handleMessage(msg);
                        if(msg.what==1){
                                m_progress.setVisibility(View.GONE);
                                m_gridview.setVisibility(View.VISIBLE);
                                // Building the adapter here, after the list is complete, means it
                                // never sees a partly filled m_images.
                                addGridView();
                        }


                }
        };
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.line_blow);
                DisplayMetrics dis=new DisplayMetrics();
                this.getWindowManager().getDefaultDisplay().getMetrics(dis);
                m_screenW=dis.widthPixels;
                m_screenH=dis.heightPixels;
                this.initView();
                this.initData();
                this.addListener();

        }


        private void initData() {
                // The request is started from a worker thread, and within this class only the
                // reply handler adds to m_images.
                Thread t=new Thread(){
                        public void run() {
                                super.run();
                                String path=UrlManage.getUrlServices("/getLine");
                                Socket.get(path, new JsonHttpResponseHandler(){
                                        // Only array replies reach this override. An object reply
                                        // or a failed request posts nothing, so the progress
                                        // layout stays visible and no adapter is built.
                                        public void onSuccess(JSONArray array) {
                                                super.onSuccess(array);
                                                Message msg=m_handler.obtainMessage();
                                                for(int m=0;m<array.length();m++){
                                                        try {
                                                                JSONObject json=array.getJSONObject(m);
                                                                // An element that is not an object or lacks
                                                                // line_blow_image throws JSONException and is
                                                                // skipped, so the grid can hold fewer images than
                                                                // the array has elements. An empty array still posts
                                                                // code 1 and shows an empty grid.
                                                                m_images.add(json.getString("line_blow_image"));
                                                        } catch (JSONException e) {
                                                                e.printStackTrace();
                                                        }
                                                }
                                                msg.what=1;
                                                // The message is sent only after the loop, so the
                                                // list is complete before the UI thread reads it.
                                                m_handler.sendMessage(msg);
                                        };
                                });
                        };
                };
                t.start();
        }


        //获取gridview视图
        private void addGridView() {
                //新建适配器对象
                m_myMoreLineBlowAdapter=new MyMoreLineBlowAdapter(this,m_images,m_gridview,m_screenW,m_screenH);
                //设置适配器
                m_gridview.setAdapter(m_myMoreLineBlowAdapter);
                //设置间隔
                m_gridview.setHorizontalSpacing(10);
                // Both spacings are in pixels: 10 between the two columns and 20 between rows.
                m_gridview.setVerticalSpacing(20);
                //设置每行的个数
                m_gridview.setNumColumns(2);


        }

        private void addListener() {
                this.m_btn_return.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                MoreLineBlow.this.finish();
                        }
                });

        }


        @Override
        protected void onPause() {
                super.onPause();
                // the adapter only exists once the image list has loaded
                if(this.m_myMoreLineBlowAdapter!=null){
                        this.m_myMoreLineBlowAdapter.fluchCache();
                }
        }


        @Override
        protected void onDestroy() {
                super.onDestroy();
                // This hook runs whether or not the load finished. If the screen closes before
                // code 1 arrives, the adapter is still null and cancelAllTasks is not called.
                if(this.m_myMoreLineBlowAdapter!=null){
                        this.m_myMoreLineBlowAdapter.cancelAllTasks();
                }
        }


        private void initView() {
                this.m_btn_return=(ImageButton)this.findViewById(R.id.btn_return);
                m_btn_return.getBackground().setAlpha(0);
                this.m_gridview=(GridView)this.findViewById(R.id.gridview);
                this.m_progress=(RelativeLayout)this.findViewById(R.id.id_layout_progress);

        }
}

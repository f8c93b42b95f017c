/*
 * Shows the list of space posts fetched from the server and opens each one in a note screen or a
 * video screen. onCreate records the screen size, adds a ListView created in code to the layout,
 * and starts the fetch. The response is parsed into m_spaces and a matching placeholder bitmap
 * list. The handler then swaps the progress view for the list and installs the adapter. The click
 * listener reads from m_spaces by position, so it relies on the adapter being built from that same
 * list.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.java.BitMapClass;
import zaldevik.yys.java.MyHomeLoveAdapter;
import zaldevik.yys.jsontool.JsonTools;
import zaldevik.yys.pojo.Space;
import zaldevik.yys.socket.Socket;
import zaldevik.yys.socket.UrlManage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HomeLove extends Activity {
	/**家园之爱界面控件*/
	ImageButton m_btn_return;
	ListView m_listview;
	LinearLayout m_layout;
	RelativeLayout m_progress;
	/**
	 * Display size in pixels, handed to the adapter.
	 */
	int m_screenWidth,m_screenHeigh;
	
	List<Space> m_spaces = new ArrayList<Space>(); 
	/**
	 * Parallel to m_spaces: entry i is the image for space i, so both lists must keep the same
	 * size and order.
	 */
	List<BitMapClass> m_images = new ArrayList<BitMapClass>();
	
	Handler m_handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				
				// Swaps the loading view for the list only once the data has arrived.
				m_progress.setVisibility(View.GONE);
				m_layout.setVisibility(View.VISIBLE);
				
				addSpaceItem();
			};
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_love);
		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
		//获取屏幕的宽
        m_screenWidth = dm.widthPixels;
        m_screenHeigh = dm.heightPixels;
        
		// initView must run before addOnClickListener, because the item listener is attached to
		// the ListView created there.
		initView();
		initData();
		addOnClickListener();
	}

	private void initView() {
		m_btn_return = (ImageButton) findViewById(R.id.btn_return);
		m_layout = (LinearLayout) findViewById(R.id.layout);
		m_listview = new ListView(this);
		m_layout.addView(m_listview);
		
		m_progress = (RelativeLayout) findViewById(R.id.id_layout_progress);
				
	}
	
	private void initData(){
		m_btn_return.getBackground().setAlpha(0);
		addSpaceData();
	}
	/**
	 * 从改网服务器获取家园之爱的内容到
	 */

	private void addSpaceData(){
		Thread thread = new Thread(){
			public void run() {
				super.run();
				String path = UrlManage.getUrlServices("/selectAllSpace");
				System.out.println(path);
				Socket.get(path, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						System.out.println(response);
						// This assignment replaces the list, while m_images below is appended to,
						// so each callback adds one placeholder per parsed space.
						m_spaces = JsonTools.getAllSpace(response);
						
						for(int i=0;i < m_spaces.size();i++){
							BitMapClass bean = new BitMapClass();
							// Every item starts with the same placeholder background, and the
							// adapter receives these as its images.
							Bitmap bitMap = BitmapFactory.decodeResource(getResources(), R.drawable.space_bg);
							bean.setImage(bitMap);
							m_images.add(bean);
						}
						Message msg = m_handler.obtainMessage();
						msg.what = 1;
						m_handler.sendMessage(msg);
					}
				});
			};
		};
		thread.start();
		
	}
	
	/**
	 * 
	 * 添加子项
	 */
	protected void addSpaceItem() {
		MyHomeLoveAdapter myAdapter = new MyHomeLoveAdapter(this, m_spaces,
				m_images, m_screenWidth,m_screenHeigh, m_listview);
		// The divider height is given in pixels.
		m_listview.setDividerHeight(13);
		m_listview.setAdapter(myAdapter);
	}
	
	private void addOnClickListener() {
		m_btn_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HomeLove.this.finish();
			}
		});
		
		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// position indexes m_spaces directly, which matches the adapter built from the
				// same list.
				intent.putExtra("note_tile", m_spaces.get(position).getM_space_tile());
				intent.putExtra("note_time", m_spaces.get(position).getM_space_time());
				intent.putExtra("note_coment", m_spaces.get(position).getM_json());
				intent.putExtra("seller_name", m_spaces.get(position).getM_space_publisher());
				intent.putExtra("space_id", m_spaces.get(position).getM_spaceId());
				intent.putExtra("content_num", m_spaces.get(position).getM_content_num());
				// Type 1 opens the note screen; every other type opens the video screen, with the
				// same extras.
				if (m_spaces.get(position).getM_space_type() == 1) {
					intent.setClass(HomeLove.this, NoteActivity.class);
					startActivity(intent);
				} else {
					intent.setClass(HomeLove.this, VedioActivity.class);
					startActivity(intent);
				}
			}
		});
		
	}
}

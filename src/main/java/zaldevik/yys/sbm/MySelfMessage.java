/*
 * Loads the logged-in user's messages from the server into a list and lets the user pick and
 * delete them, both locally and on the server. Network calls start on worker threads, and their
 * callbacks post to m_handler: 1 shows a network-failure toast, 2 builds the list, and any other
 * value, such as 3 after a delete, refreshes it. Choices live in NewAdapter.isSelected, keyed by
 * row position, and the buttons reach each row's checkbox through its position tag. m_new_list and
 * m_newAdapter exist only after a fetch returns at least one message.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.jsontool.JsonTools;
import zaldevik.yys.pojo.News;
import zaldevik.yys.socket.Socket;
import zaldevik.yys.socket.UrlManage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的消息
 */
public class MySelfMessage extends Activity{
	
	NewAdapter m_newAdapter;
	
	ImageButton m_btn_return; //返回按钮   放回该界面
    ImageButton m_btn_delete; //删除按钮的图片  点击删除相关的消息

    Button m_btn_check;       //全选相关的信息
    Button m_btn_nocheck;     //取消全选相关的信息
    
    ListView m_new_list;
    
    LinearLayout m_layout_bottom; //用户控制全选删除按钮的view
    LinearLayout m_linear;		//用于显示最后的listview
    
    RelativeLayout m_relative;	//显示是否获取新消息的view 即无消息提示
    
	SharedPreferences m_share;  //用户存储用户登陆名
	
	List<News> m_news = new ArrayList<News>();//用于存储新闻
	
	LayoutInflater m_inflater;
	
	/**
	 * This flag is false in normal mode. It becomes true once the delete button has shown the
	 * checkboxes, so the button's next click performs the delete.
	 */
	boolean isDeleted = false;
	
	Handler m_handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == 1){
			
			//如果获取消息失败
				
				Toast.makeText(MySelfMessage.this, "网络不给力哦", Toast.LENGTH_SHORT).show();
			}
			else if(msg.what == 2)
			{
			//成功获取到消息
				
				System.out.println(m_news.size());
				    
				m_linear.setVisibility(View.VISIBLE);
				
				m_relative.setVisibility(View.GONE);
				
				addListView();
			}					
			else{
				m_newAdapter.notifyDataSetChanged();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_self_message);
		
		// The "login" preferences supply the userName that initData sends as userId.
		m_share = getSharedPreferences("login", Activity.MODE_PRIVATE);
		m_inflater = LayoutInflater.from(MySelfMessage.this);
		
		initView();
		
		initData();
		
		addLister();
	}

	private void initView() {
		
		m_btn_return = (ImageButton) findViewById(R.id.btn_return);
		m_btn_delete = (ImageButton) findViewById(R.id.btn_delete);
		m_btn_return.getBackground().setAlpha(0);
		m_btn_delete.getBackground().setAlpha(0);
		
		m_linear = (LinearLayout) findViewById(R.id.layout);
		m_relative = (RelativeLayout) findViewById(R.id.id_layout_progress);
		m_layout_bottom = (LinearLayout) findViewById(R.id.layout2);
		
		m_btn_check = (Button) findViewById(R.id.check_all);
		m_btn_nocheck = (Button) findViewById(R.id.no_check_all);
	}

/**
 * 从服务器获取信息
 */
	private void initData() {
		
		Thread thread = new Thread(){
			
			public void run() {
			
				super.run();
				// If no userName is stored, the default string given to getString is sent as the
				// userId.
				String path = UrlManage.getUrlServices("/selectAllNews?userId="+m_share.getString("userName", "10000000000"));//从服务器获取所有未读消息
				Socket.get(path, new JsonHttpResponseHandler(){
					
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						
						try {
							// A result of "fail" posts 1. Any other result replaces m_news with
							// the parsed "news" array and posts 2. A JSONException posts nothing,
							// which leaves the placeholder layout on screen.
							String result = response.getString("result");
							
							JsonTools tool = new JsonTools();
							
							Message msg = m_handler.obtainMessage();
							
							System.out.println(response);
							if (result.equals("fail")) {
								
								msg.what = 1;
							}
							else {
								m_news = tool.getAllNews(response.getJSONArray("news"));
								
								msg.what = 2;
							}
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
	
/**
 * 获取消息成功之后添加listView
 */
	protected void addListView() {
		
		// An empty list builds nothing, so m_new_list and m_newAdapter stay null. The delete
		// button checks the size first, and the select buttons loop zero times.
		if(m_news.size() == 0)
		return;
		else{
			m_new_list = new ListView(MySelfMessage.this);
			m_newAdapter = new NewAdapter(this, m_news);
			m_new_list.setAdapter(m_newAdapter);
			m_new_list.setDivider(new ColorDrawable(Color.rgb(53, 225, 221)));
			m_new_list.setDividerHeight(2);
			
			// The list is given the full height of all its rows so that every row, and its tagged
			// checkbox, is laid out at once. The row height comes from binding row 0 and measuring
			// it unconstrained. With 5 messages and 80-pixel rows, the height is 5×(80+2) = 410,
			// where the 2 is the divider.
			View view  = m_newAdapter.getView(0, null, m_new_list);
			view.measure(0, 0);
			int h = view.getMeasuredHeight();
			
			int height = (m_news.size())*(h+2);
			
			LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
			m_new_list.setLayoutParams(parms);
			m_new_list.setCacheColorHint(Color.TRANSPARENT);
			
			m_linear.addView(m_new_list);
		}
	}
/**
 * 为所有的按钮添加点击事件
 */
	private void addLister() {
		
		//点击return放回
		m_btn_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		//点击删除按钮进入删除状态，再次点击完成删除
		m_btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(m_news.size()>0){
				
					if(isDeleted){
					//完成删除操作
						
						ArrayList<String> ids = new ArrayList<String>();
						ids.add("0");

						int size = m_news.size();
						
						for(int i = 0;i < size;i++){
							
							// Each row's checkbox is found by the position tag that getView gave
							// it, so this needs a laid-out row for every index.
							CheckBox check = (CheckBox) m_new_list.findViewWithTag(i);
							check.setVisibility(View.GONE);
							m_layout_bottom.setVisibility(View.GONE);
							
							
							if(m_newAdapter.isSelected.get(i))
							ids.add(String.valueOf(m_news.get(i).getM_id()));
						}
						isDeleted = false;
						
						// 第一项 "0" 始终存在，只有多于一项时才有选中的消息
						if(ids.size()>1)
						sendDeleteNews(ids);
						else
						Toast.makeText(MySelfMessage.this, "没有选择删除对象", Toast.LENGTH_SHORT).show();
						
						// The copy keeps the old indexes while m_news shrinks, and == removes that
						// exact object. For example, [A,B,C] with rows 0 and 2 chosen removes A,
						// then C, leaving [B]. The adapter holds the same list, so it shrinks too.
						List<News>  news = new ArrayList<News>(m_news);
						for(int i = 0;i < size;i++){
							
							if(m_newAdapter.isSelected.get(i)){
							
								Iterator<News> iter = m_news.iterator();
								
								while (iter.hasNext()) {
									News n  = iter.next();
									
									if (n == news.get(i)) {
										iter.remove();
									}
								}
								
							}
						}
						// the rows left move up: their choices start again, and the list is told
						m_newAdapter.isSelected.clear();
						m_newAdapter.notifyDataSetChanged();
					}
					else{
					//未点击删除按钮
						
						for(int i = 0;i < m_news.size();i++){
							
							// Entering delete mode only shows the boxes and the bottom bar;
							// nothing is removed until the next click.
							CheckBox check = (CheckBox) m_new_list.findViewWithTag(i);
							
							check.setVisibility(View.VISIBLE);
							m_layout_bottom.setVisibility(View.VISIBLE);
						}
						
						isDeleted = true;
					}
				}
			
			
			}
		});
		//选中所有的项目
		m_btn_check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				for(int i = 0;i < m_news.size();i++){
					
					CheckBox check = (CheckBox) m_new_list.findViewWithTag(i);
					
					// setChecked may also fire the row's listener, which writes the same value.
					// The direct put keeps the map right either way.
					check.setChecked(true);
					m_newAdapter.isSelected.put(i, true);
				}
			}
		});
		//取消所有的项目
		m_btn_nocheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				for(int i = 0;i < m_news.size();i++){
					
					CheckBox check = (CheckBox) m_new_list.findViewWithTag(i);
					
					check.setChecked(false);
					m_newAdapter.isSelected.put(i, false);
				}
			}
		});
	}

	/**
	 * @param ids
	 * 删除消息，并通知服务器
	 */
	protected void sendDeleteNews(final ArrayList<String> ids) {
		
		// The ids are sent as the messageIds parameter. Only onSuccess is overridden, and it posts
		// 3 to refresh the list; the local removal has already happened by then.
		Thread thread = new Thread(){
			@Override
			public void run() {
				super.run();
			
				String path = UrlManage.getUrlServices("/deleteMessage?");
				
				RequestParams params = new RequestParams();
				params.put("messageIds", ids);
				
				Socket.get(path, params ,new JsonHttpResponseHandler(){
				
					@Override
					public void onSuccess(JSONObject response) {
						
						super.onSuccess(response);
						Message msg = m_handler.obtainMessage();
						msg.what = 3;
						m_handler.sendMessage(msg);
					};
				});
			};
		};
		thread.start();
	}
	
	/**
	 * g_news is the very list passed in, m_news, so removals made by the activity show here after
	 * notifyDataSetChanged. Rows reuse convertView, with the holder kept in its tag.
	 */
	class NewAdapter extends BaseAdapter{
		
		Context m_context;

		List<News> g_news = new ArrayList<News>();
		
		/**
		 * Maps row position to chosen state. getView fills it lazily with false as it binds each
		 * row, and the delete and select buttons read it.
		 */
		HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
		
		public NewAdapter(Context context,List<News> news){
		
			this.m_context = context;
			this.g_news = news;
		}
		
		@Override
		public int getCount() {
			return g_news.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			NewHoder newHoder = null;
			
			if(convertView == null){
			
				convertView = LayoutInflater.from(m_context).inflate(R.layout.myself_message_listitem, null);
				newHoder = new NewHoder();
				newHoder.newTile = (TextView) convertView.findViewById(R.id.tile);
				newHoder.newComent = (TextView) convertView.findViewById(R.id.coment);
				newHoder.newCheckBox = (CheckBox) convertView.findViewById(R.id.check);
				convertView.setTag(newHoder);
			}
			else{
			
				newHoder = (MySelfMessage.NewAdapter.NewHoder) convertView.getTag(); 
			}
			
			// Every bind shows the position's choice on the box (false until it is made), with the
			// old listener removed first so that it writes into no other position.
			if(isSelected.get(position) == null) isSelected.put(position, false);
			newHoder.newCheckBox.setOnCheckedChangeListener(null);
			newHoder.newCheckBox.setChecked(isSelected.get(position));
			
			newHoder.newTile.setText(g_news.get(position).getM_tile());
			newHoder.newComent.setText(g_news.get(position).getM_coment());
			
			// This position tag is what the activity's findViewWithTag(i) looks up. On a reused
			// row it replaces the old position.
			newHoder.newCheckBox.setTag(position);
			newHoder.newCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					
					isSelected.put(position, isChecked);
					
				}
			});
			
			return convertView;
		}
		class NewHoder{
			
			TextView newTile;
			TextView newComent;
			CheckBox newCheckBox;
		}
	}
}

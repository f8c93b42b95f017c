/*
 * Shows one post: a header, the post body, a video player and its comment thread with a box for
 * new comments. onCreate sizes things from the screen and builds an image cache, then three
 * background threads fetch the seller image, the body items and the comments. Each thread fills a
 * field and posts a code to m_handler, which builds views on the main thread. Play controls drive
 * PlayerVedio, and a Timer hides the control bar 3 seconds later. Order matters: m_vedio_url is
 * set only after the body arrives (code 2), and m_listview and the adapter exist only after code
 * 3, which code 5 relies on.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.java.DownImageTask;
import zaldevik.yys.java.MyContentAdapter;
import zaldevik.yys.java.StringOrDate;
import zaldevik.yys.jsontool.JsonTools;
import zaldevik.yys.jsontool.LoadJson;
import zaldevik.yys.pojo.Seller;
import zaldevik.yys.pojo.SpaceComent;
import zaldevik.yys.pojo.SpaceContent;
import zaldevik.yys.socket.HttpUtils;
import zaldevik.yys.socket.Socket;
import zaldevik.yys.socket.UrlManage;
import zaldevik.yys.vedio.PlayerVedio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VedioActivity extends Activity
{
	
	/**
	 * Screen size in pixels, read once in onCreate. It is passed to every DownImageTask, and its
	 * height sets the video frame to one third of the screen.
	 */
	int m_screenWidth;
	int m_screenHeigh;
	
	FrameLayout m_frameLayout;
	SurfaceView m_surfaceView;
	ImageButton m_btn_play;
	ImageButton m_btn_return;
	ImageButton m_btn_play_big;
	SeekBar m_seekbar;
	 
	//描述的顶部布局
	TextView m_seller_name;
	TextView m_note_time;
	TextView m_note_tile;
	ImageView m_seller_image;
	LinearLayout m_layout_coment;
	/**
	 * Only the image is filled, by the addSellerTile thread; handler code 1 reads it.
	 */
	Seller m_seller=new Seller();
	/**
	 * Replaced as a whole by the addComent thread before code 2 is posted.
	 */
	List<SpaceComent> m_spacecoment=new ArrayList<SpaceComent>();
	
	PlayerVedio m_playerVedio;//视频播放类
	Intent m_intent;
	MyContentAdapter myContentAdapter;
	
	/**
	 * The first play loads the URL into the player; later plays only resume.
	 */
	boolean isFirstClick=true;
	/**
	 * Message codes: 1 seller image ready, 2 body items ready, 3 comments ready, 4 timer expired,
	 * 5 comment posted, 6 server busy or parse failure. Codes 1–3 and 5–6 come from worker threads
	 * and 4 from the Timer thread, so all view changes happen here on the main thread.
	 */
	Handler m_handler=new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
		    	 String url=m_seller.getSeller_image();
		    	 addDownImage(url,m_seller_image,1);
				break;
			   case 2:
				   // Items are laid out in list order. An image item first shows the note_bg
				   // placeholder and is then handed to the async download. A text item becomes a
				   // TextView.
				   for(int i=0;i<m_spacecoment.size();i++)
				   {
				   if(m_spacecoment.get(i).isImage())
				   {
					  String imageUrl=m_spacecoment.get(i).getImage_url();
					  ImageView img=new ImageView(VedioActivity.this);
					  img.setImageResource(R.drawable.note_bg);
					  m_layout_coment.addView(img);
					  addDownImage(imageUrl,img,2);
				   }else if(m_spacecoment.get(i).isVedio())
				   {
					   // If several items are videos, the last one wins. This name is what the
					   // play buttons later turn into a URL.
					   m_vedio_url=m_spacecoment.get(i).getVedio_name();
					   addDownVedio(m_vedio_url);
				   }else 
				   {
					   String coment=m_spacecoment.get(i).getComent();
					   TextView text=new TextView(VedioActivity.this);
					   text.setText(coment);
					   m_layout_coment.addView(text);
				   }
				  }
				 break;
			   case 3:
				   m_listview=new ListView(VedioActivity.this);
				   View headview=LayoutInflater.from(VedioActivity.this).inflate(R.layout.content_header, null);
				   TextView num=(TextView) headview.findViewById(R.id.content_num);
				   // The header count comes from the intent extra (default 1), not from the size
				   // of the fetched list.
				   num.setText(String.valueOf(m_intent.getIntExtra("content_num", 1)));
				   m_layout_content.addView(headview);				   
				   myContentAdapter=new MyContentAdapter(VedioActivity.this, m_listview, m_spaceContent);
				   m_listview.setAdapter(myContentAdapter);//显示回复
				   // A ListView inside a ScrollView needs a fixed height. The first row is
				   // measured with an unspecified (0,0) spec and multiplied by the row count. For
				   // example, a 120px row with 4 comments gives (120+15)*4 = 540px.
				   View m_temp=myContentAdapter.getView(0, null, m_listview);
					 m_temp.measure(0,0);
					 //设置listView高度
					int listview_dispHeight=(m_temp.getMeasuredHeight()+15)*m_spaceContent.size();
					m_listview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,listview_dispHeight));				
					m_listview.setDividerHeight(10);       
				   m_layout_content.addView(m_listview);
				   // The input box is added after the list, so it appears below the comments.
				   addContentEdit();
			    break;
			   case 4:
				   // Posted by the TimerTask from addTask. It hides the control bar and cancels
				   // whichever task m_task currently refers to.
				   m_vedio_bottom.setVisibility(View.GONE);
				   m_task.cancel();
			       break;
			   case 5:
				   Toast.makeText(VedioActivity.this,"评论成功", Toast.LENGTH_SHORT).show();
				   // spaceContent was filled by the requestContent thread before it posted code 5.
				   m_spaceContent.add(spaceContent);
				   myContentAdapter.notifyDataSetChanged();
				   //设置listView高度
				   View m_temp2=myContentAdapter.getView(0, null, m_listview);
				   m_temp2.measure(0,0);
				   // The height is recomputed for the longer list using a 10px allowance. For
				   // example, a 120px row with 5 comments gives 130*5 = 650px.
				   int listview_dispHeight2=(m_temp2.getMeasuredHeight()+10)*m_spaceContent.size();
				   m_listview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,listview_dispHeight2));				
				   m_listview.setDividerHeight(10);          
				   m_listview.invalidate();
				   // Scrolls to the bottom so the new comment and the input box are visible.
				   m_scroll.fullScroll(View.FOCUS_DOWN);
				   break;
			   case 6:
				   Toast.makeText(VedioActivity.this,"系统繁忙", Toast.LENGTH_SHORT).show();
				   break;
			}
			
		};
	};
	RelativeLayout m_vedio_bottom;
	/**
	 * One Timer serves every addTask call and is cancelled in onDestroy.
	 */
	Timer m_timer=new Timer();
	TimerTask m_task;
	String m_vedio_url;
	LinearLayout m_layout_content;//评论布局
	ListView m_listview;//全部评论
	List<SpaceContent> m_spaceContent;//全部内容
	/**
	 * The comment just posted, passed from the requestContent thread to handler code 5.
	 */
	SpaceContent spaceContent;
	EditText contentEdit;//评价输入框
	SharedPreferences m_share;
	ScrollView m_scroll;
	LruCache<String,Bitmap> m_lrucache;//缓存类
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.love_vedio);
		m_share=getSharedPreferences("login", MODE_PRIVATE);
		//获取屏幕尺寸
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		m_screenWidth = metric.widthPixels;  // 屏幕宽度（像素）
		m_screenHeigh=metric.heightPixels;//屏幕高度（像素）
		//创建缓存类
		int maxMemory=(int)Runtime.getRuntime().maxMemory();
		int cache_size=maxMemory/16;
		m_lrucache=new LruCache<String, Bitmap>(cache_size) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Size is returned in bytes, which matches the byte-based capacity above, so
				// eviction happens once the total bitmap bytes exceed cache_size.
				return value.getRowBytes()*value.getHeight();//为了缓存的内存大小，否则怎么会知道内存大小呢？
			}
		};
		m_intent=this.getIntent();
		initView();
		initData();
	}

	private void initView() 
	{
	//播放器控件
	  m_scroll=(ScrollView) this.findViewById(R.id.scroll);
	  m_btn_return=(ImageButton) this.findViewById(R.id.btn_return);
	  m_frameLayout=(FrameLayout) this.findViewById(R.id.vedio_layout);
	  m_btn_play_big=(ImageButton) findViewById(R.id.play_big);
	  m_btn_play=(ImageButton) this.findViewById(R.id.play);
	  m_seekbar=(SeekBar) this.findViewById(R.id.seekbar);
	  m_surfaceView=(SurfaceView) this.findViewById(R.id.vedio);	
	  m_vedio_bottom=(RelativeLayout) this.findViewById(R.id.vedio_bottom);
	  m_vedio_bottom.getBackground().setAlpha(100);//设置背景颜色的透明度	
	 //描述顶部
	  m_seller_name=(TextView) this.findViewById(R.id.name);
	  m_note_time=(TextView) this.findViewById(R.id.time);
	  m_note_tile=(TextView) this.findViewById(R.id.tile_text);
	  m_seller_image=(ImageView) this.findViewById(R.id.image);
	  m_layout_coment=(LinearLayout) this.findViewById(R.id.layout2);
   //评轮
	  m_layout_content=(LinearLayout) findViewById(R.id.layout3);
	}
	
	private void initData() 
	{
		MyOnClickEvent myOnClickEvent=new MyOnClickEvent();
		MyOnSeekChangeEvent myOnSeekChangeEvent=new MyOnSeekChangeEvent();
		m_btn_return.setOnClickListener(myOnClickEvent);
		m_btn_return.getBackground().setAlpha(0);
		m_btn_play_big.setOnClickListener(myOnClickEvent);
		m_btn_play_big.getBackground().setAlpha(0);
		m_btn_play.setOnClickListener(myOnClickEvent);
		m_btn_play.getBackground().setAlpha(0);
		m_seekbar.setOnSeekBarChangeListener(myOnSeekChangeEvent);
		//根据屏幕大小来对布局进行更改
		m_playerVedio=new PlayerVedio(this, m_surfaceView, m_seekbar);
		// The video frame fills the width and is one third of the screen height; on a 1920px-tall
		// screen that is 640px.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,m_screenHeigh/3);
		m_frameLayout.setLayoutParams(params);
		m_frameLayout.setOnClickListener(myOnClickEvent);
		
		// The three fetches run on separate threads. They may finish in any order, and each result
		// is handled by its own message code.
		addSellerTile();
		addComent();
		addContent();
	}
	private void addSellerTile() 
	{
	  m_seller_name.setText(m_intent.getStringExtra("seller_name"));
	  m_note_time.setText(m_intent.getStringExtra("note_time"));
	  m_note_tile.setText(m_intent.getStringExtra("note_tile"));
	
	  Thread thread=new Thread()
	  {
		  public void run() 
		  {
			super.run();
			try 
			{
				// The seller name is URL-encoded because it comes from the intent and may contain
				// spaces or non-ASCII text.
				String path="/getLoveSellerById?sellerName="+URLEncoder.encode(m_intent.getStringExtra("seller_name"),"utf-8");
				path=UrlManage.getUrlServices(path);
				System.out.println(path);
				String json=HttpUtils.getJsonContent(path);
				System.out.println(json);
				try 
				{
					JSONObject jsonObject=new JSONObject(json);
					// Only seller_image is taken from the response. A JSON failure is just logged,
					// and code 1 is never sent.
					m_seller.setSeller_image(jsonObject.getString("seller_image"));
					Message msg=m_handler.obtainMessage();
					msg.what=1;
					m_handler.sendMessage(msg);
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
			} catch (UnsupportedEncodingException e) 
			{
				
				e.printStackTrace();
			}
			
		 }
	  };
	  thread.start();
		
	}
	
	
	protected void addDownVedio(String vedioName) 
	{
		
	}
	
	//根据URL和ImageView进行异步下载
	protected void addDownImage(String url, ImageView img, int flag) 
	{
	// Callers pass flag 1 for the seller avatar and 2 for body images. The task shares the
	// activity's LruCache and screen size.
	new DownImageTask(url, img, this, flag, m_screenWidth, m_screenHeigh,m_lrucache);			
	}

	private void addComent() 
	{
		Thread thread =new Thread()
		{
			public void run() 
			{
				super.run();
	            // The note_coment extra is itself a relative service path, turned into a full URL
	            // the same way as the built paths.
	            String path=m_intent.getStringExtra("note_coment");
	            path=UrlManage.getUrlServices(path);
	            System.out.println("帖子内容");
	            System.out.println(path);
	            String json=HttpUtils.getJsonContent(path);
	            try 
	            {
					JSONArray jsons=new JSONArray(json);
					m_spacecoment=LoadJson.getSpaceComent(jsons);
					Message msg=m_handler.obtainMessage();
					msg.what=2;
					m_handler.sendMessage(msg);
	            } catch (JSONException e) 
		        {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
	private void addContent() 
	{
	Thread thread=new Thread()
	{
		public void run() 
		{
		  super.run();
		  // The space_id extra defaults to 1 when it is absent; the same default is used when
		  // posting a comment.
		  String path="/getContents?spaceId="+m_intent.getIntExtra("space_id", 1);
		  path=UrlManage.getUrlServices(path);
		   System.out.println(path);
		   Socket.get(path, new JsonHttpResponseHandler()
		   {
			   @Override
			   public void onSuccess(JSONArray response) 
			   {
				   super.onSuccess(response);
				   System.out.println(response);
				   // The parsed list is stored before code 3 is posted, so the handler builds the
				   // adapter over this exact list.
				   m_spaceContent = JsonTools.getSpaceContents(response);
				   Message msg=m_handler.obtainMessage();
				     msg.what=3;
				     m_handler.sendMessage(msg);
				  };
		   });
		   
		}
	};
	  thread.start();
	}
	
	//按钮监听事件
	class MyOnClickEvent implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// The small button toggles: while playing it pauses and shows the big play overlay;
			// while paused it starts or resumes and hides the overlay.
			if(v==m_btn_play){
				if(!m_playerVedio.isPaused())
				{
					m_playerVedio.pauseVedio();
					m_btn_play.setImageResource(R.drawable.play);
					m_btn_play_big.setVisibility(View.VISIBLE);
				}else
				{
					// Only the first start loads m_vedio_url, which code 2 set; later starts call
					// playVedio to resume.
					if(isFirstClick)
					{
						System.out.println(UrlManage.getUrlServices(m_vedio_url));
						m_playerVedio.playerVedioByUrl(UrlManage.getUrlServices(m_vedio_url));
						isFirstClick=false;
					}else 
					{
						m_playerVedio.playVedio();
					}
					
					m_btn_play.setImageResource(R.drawable.pause);
					m_btn_play_big.setVisibility(View.GONE);
					// Each start schedules the control bar to hide after 3 seconds.
					addTask();
				}
				
			}else if(v==m_btn_play_big)
			{	
				if(isFirstClick)
				{
					m_playerVedio.playerVedioByUrl(UrlManage.getUrlServices(m_vedio_url));
					isFirstClick=false;
				}else 
				{
					m_playerVedio.playVedio();
				}
					// The big overlay button hides itself once playback starts.
					v.setVisibility(View.GONE);
					m_btn_play.setImageResource(R.drawable.pause);
					addTask();
			}else if(v==m_btn_return){
				// The activity finishes and then the player is stopped.
				finish();
				m_playerVedio.stopVedio();
			}else if(v==m_frameLayout){
				// Tapping the video shows the control bar again. A hide timer is scheduled only
				// when the player reports paused.
				m_vedio_bottom.setVisibility(View.VISIBLE);
				if(m_playerVedio.isPaused())
				{
					addTask();
				}
			}
		}
	}

	class MyOnSeekChangeEvent implements SeekBar.OnSeekBarChangeListener{

		@Override
		public void onProgressChanged(SeekBar seekBar,
				int progress, boolean fromUser) 
		{
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
			
			
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
		
		}
		
	}
	
	

	@Override
	protected void onPause() 
	{
	 System.out.println("暂停");
	 System.out.println(m_playerVedio.isPaused());
		// Playback is stopped only if it is running, and the icons are reset to the paused state.
		if(!m_playerVedio.isPaused())
		{
		  m_playerVedio.stopVedio();
		  m_btn_play.setImageResource(R.drawable.play);
		  m_btn_play_big.setVisibility(View.VISIBLE);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Both timers, the player's and the activity's, are cancelled so their threads stop with
		// the activity.
		m_playerVedio.m_timer.cancel();
		m_timer.cancel();
		super.onDestroy();
	}
	public void addTask() 
	{
	  // Each call creates a new task and overwrites m_task, so code 4 cancels only the most recent
	  // one.
	  m_task = new TimerTask() {
			@Override
			public void run() {
				Message msg=m_handler.obtainMessage();
				msg.what=4;
				m_handler.sendMessage(msg);
			}
		};
		// Runs once, 3000ms after scheduling.
		m_timer.schedule(m_task, 3000);
		
	}

	public void addContentEdit() 
	{
		View contentView=LayoutInflater.from(this).inflate(R.layout.content, null);
     
    	Button send_button=(Button) contentView.findViewById(R.id.send_button);
    	contentEdit=(EditText) contentView.findViewById(R.id.content_edit);
		m_layout_content.addView(contentView);
		//给发送添加监听事件
		send_button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
						// Only non-empty text is sent; empty input shows a toast and makes no
						// request.
						if(!contentEdit.getEditableText().toString().equals("")
						   && contentEdit.getEditableText().toString()!=null
						  )
				{
					
			System.out.println(contentEdit.getEditableText().toString());
				requestContent();
				}else
				{
			    Toast.makeText(VedioActivity.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
				}
			}
			
		});
	}
	
	private void requestContent() 
	{
			Thread thread=new Thread()
			{
				public void run() 
				{
					super.run();
			 try 
			 {
				// userId is the stored "userName", or "10000000000" when nothing is saved. The
				// comment text is UTF-8 URL-encoded.
				String path="/insertContent?" +
						"comtent="+
						URLEncoder.encode(contentEdit.getEditableText().toString(),"utf-8")+
						"&userId="+
						m_share.getString("userName", "10000000000")+
						"&spaceId="+
						m_intent.getIntExtra("space_id", 1);
				path=UrlManage.getUrlServices(path);
				System.out.println(path);
				String jsonString=HttpUtils.getJsonContent(path);
				try 
				{
				// The local comment is built before the response is parsed, but it is appended to
				// the list only when handler code 5 runs. Its time is the device's current time,
				// formatted by StringOrDate.
				spaceContent=new SpaceContent();
				spaceContent.setM_content_coment(contentEdit.getEditableText().toString());
			    spaceContent.setM_user_id(m_share.getString("userName", "10000000000"));
				Date date=new Date(System.currentTimeMillis());
				spaceContent.setM_content_time(StringOrDate.dateToString(date));
					
					JSONObject jsonObject;
					jsonObject = new JSONObject(jsonString);
					System.out.println(jsonObject);
					Message msg=m_handler.obtainMessage();
					// Only an exact "success" result counts; anything else shows the busy toast.
					if(jsonObject.getString("result").equals("success"))
					{
						 msg.what=5;
					}else
					{
						 msg.what=6;
					}
					m_handler.sendMessage(msg);
				} catch (JSONException e) 
				{
					e.printStackTrace();
					// A response that is not valid JSON is reported the same way as a failure.
					m_handler.sendEmptyMessage(6);
				}
				
					
			 } catch (UnsupportedEncodingException e1) 
			 {
				// If encoding fails, nothing is sent and no message is posted, so the user sees no
				// feedback.
				e1.printStackTrace();
			 }
				}
			};
			
			thread.start();
	}

}

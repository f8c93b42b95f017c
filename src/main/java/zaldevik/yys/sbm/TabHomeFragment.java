/*
 * Shows the home tab: a four-page banner that a timer advances every two seconds, a row of dots
 * kept in step with it, four buttons that open other screens or another app, and two background
 * server requests. Background threads and the timer never touch views. They post integer codes to
 * m_Handler, which does all the UI work: 0 to 3 select a banner page, 1000 asks to install the
 * missing app, 10 starts its download, 20 loads server guide images, and any other code runs the
 * version check. onCreateView must run initView before initData.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.java.DownImageUtil;
import zaldevik.yys.java.IsInstallApped;
import zaldevik.yys.java.MyPagerAdapter;
import zaldevik.yys.pojo.Versions;
import zaldevik.yys.socket.Socket;
import zaldevik.yys.socket.UrlManage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabHomeFragment extends Fragment implements View.OnClickListener,ViewPager.OnPageChangeListener {
	/**
	 * Root view inflated in onCreateView; every findViewById goes through it, so initView and
	 * initPoint can only run after inflation.
	 */
	View m_view;
	private ViewPager m_viewPager;// 声明ViewPager组件
	MyPagerAdapter m_adapter;
	private ArrayList<View> m_views;// 视图列表
	ImageView m_points[];// 焦点视图数组
	int m_currentIndex;// 记录当前页码，是viewPager里第几个页面
	// 用Id数组来表示所有的图片
	private int m_images[] = new int[]{R.drawable.gallery_1,R.drawable.gallery_2,R.drawable.gallery_1 ,R.drawable.gallery_2 };
	ImageButton home_game_button,home_button,home_love_button,home_shop_button;
	/**
	 * Screen size in pixels, read from the default display in onCreateView.
	 */
	int m_screenW,m_screenH;
	/**
	 * Download address and name of the external app offered when it is not installed; message 10
	 * passes them to DownAppService.
	 */
	public static final String m_downUrl=UrlManage.getUrlServices("/images/LoveDesignEND.apk");
	public static final String m_appName="LoveDesignEND";
	/**
	 * Address and name of this app's own package, passed to DownAppService when the user accepts
	 * an update.
	 */
	public static final String m_update_downUrl=UrlManage.getUrlServices("/images/sbm.apk");
	public static final String m_update_appName="sbm";
	/**
	 * Drives the banner; onCreate schedules task on it and onDestroy cancels it.
	 */
	Timer m_timer=new Timer();
	/**
	 * Banner ImageViews built in initData; the same objects are the pager pages and are handed to
	 * DownImageUtil with the URLs.
	 */
	List<ImageView> m_guider_images=new ArrayList<ImageView>();
	LruCache<String, Bitmap> m_lrucache;
	/**
	 * Filled on the network callback and read only after message 20 arrives.
	 */
	List<String> m_image_urls=new ArrayList<String>();
	/**
	 * Supplies the city name shown and the stored version compared in the update check.
	 */
	SharedPreferences m_share;
	/**
	 * Created before the request starts, so the handler's version branch never sees null; the
	 * response fills its fields.
	 */
	Versions m_version;
	/**
	 * Runs every two seconds on the Timer's own thread, so it only computes the next page and
	 * posts it, wrapping from the last page to 0. With four images, index 3 posts 0 and index 1
	 * posts 2.
	 */
	TimerTask task = new TimerTask() 
	{  
	    @Override  
	    public void run() 
	    { 
	    	
	        if (m_currentIndex==m_images.length-1)
	        {
	        	Message msg=new Message();
	        	msg.what=0;
	        	m_Handler.sendMessage(msg);
	        	
	        }
	        else
	        {
	        	Message msg=new Message();
	        	msg.what=m_currentIndex+1;
	        	m_Handler.sendMessage(msg);
	        }
	      
	    }  
	};
	/**
	 * Created when the fragment is constructed, so it runs on that thread's looper; each branch
	 * below handles one message code.
	 */
	Handler m_Handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Timer ticks and late network replies can arrive after detach; with no activity no
			// dialog or service can start, so they are dropped.
			if(getActivity()==null) return;
			// Codes 0 to length-1 are page indexes from the timer; every other code used here is
			// larger, so none collide.
			if(msg.what>=0&&msg.what<m_images.length)
			{
				setCurrentView(msg.what);
				setPointPosition(msg.what);
			}
			else if(msg.what==1000)
			{
				System.out.println("提示框弹出");
				// Reached from the game button when the package check fails; the confirm button
				// posts code 10 instead of starting the download itself.
				AlertDialog.Builder build=new AlertDialog.Builder(getActivity());
				build.setTitle("提示");
				build.setMessage("该应用不存在，是否安装？");
				build.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						//下载
						Message msg=m_Handler.obtainMessage();
						msg.what=10;
						m_Handler.sendMessage(msg);
					}
				});
				build.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				});
				build.create().show();
			}
			else if(msg.what==10)
			{
				System.out.println("进入下载");
				// The service reads the icon, name and URL by these extra keys.
				Intent intent=new Intent(getActivity(),DownAppService.class);
				intent.putExtra("app_image", R.drawable.aisheji);
				intent.putExtra("app_name", m_appName);
				intent.putExtra("down_url", m_downUrl);
				getActivity().startService(intent);
				
			}
			else if(msg.what==20)
			{
				// By now the URL list is complete, because code 20 is sent only after all four
				// URLs were added.
				new DownImageUtil(getActivity(),m_guider_images,m_image_urls,m_viewPager.getWidth(),m_viewPager.getHeight(),m_lrucache);
			}
			else if(msg.what!=20)
			{
				   // Catch-all for every other code; only addCheckUpdate posts one (101). Both the
				   // server's version_name and the stored "isChecked" value, default "1.0", must
				   // parse as floats. For example, server "1.2" with nothing stored gives 1.2 >
				   // 1.0 and the dialog appears; an equal or smaller value shows nothing.
				   String savedVersion=m_share.getString("isChecked", "1.0");
				   if(Float.parseFloat(m_version.getVersion_name())>Float.parseFloat(savedVersion))
				   {
				   AlertDialog.Builder build=new AlertDialog.Builder(getActivity());
				   build.setTitle("提示");
				   build.setMessage("发现新版本，是否更新");
				   build.setPositiveButton("更新",new DialogInterface.OnClickListener() {
		
				   public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					System.out.println("进入下载");
					// Uses the same service as the external app, but with this app's update URL
					// and name.
					Intent intent=new Intent(getActivity(),DownAppService.class);
					intent.putExtra("app_image", R.drawable.spamao);
					intent.putExtra("app_name", m_update_appName);
					intent.putExtra("down_url", m_update_downUrl);
					getActivity().startService(intent);
				
				}
			});
				   build.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
						}
					});
				   build.create().show();
			
			}
		}
	}
	};
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// First tick after 2 s, then every 2 s until onDestroy.
		m_timer.schedule(task, 2000 ,2000);  
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		m_view = inflater.inflate(R.layout.home_fragment, container, false);	
		// Read before initView, which takes the city name from it.
		m_share=this.getActivity().getSharedPreferences("isFirstLogin", Context.MODE_PRIVATE);
		DisplayMetrics dis=new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dis);
		m_screenW=dis.widthPixels;
		m_screenH=dis.heightPixels;
		// The limit is in bytes because sizeOf below returns bytes; a 67108864-byte heap limit
		// gives 67108864 / 16 = 4194304.
		int maxMemory = (int)Runtime.getRuntime().maxMemory();// 获取最大的运行内存
		int cache_size = maxMemory / 16;// 给LruCache分配1/16
		m_lrucache = new LruCache<String, Bitmap>(cache_size){
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {// 在每次存入缓存时调用
				// Row bytes times height is the bitmap's pixel storage, the same unit as
				// cache_size.
				return bitmap.getRowBytes() * bitmap.getHeight() ;
			}
		};
		// initView creates m_views and finds the pager, which initData then fills.
		initView();
		initData();
		return m_view;
	}

	// the banner's timer ends with the fragment
	@Override
	public void onDestroy()
	{
		// A cancelled Timer cannot be scheduled again, so a new fragment instance gets its own.
		m_timer.cancel();
		super.onDestroy();
	}
	
	private void initView() 
	{
		 m_views = new ArrayList<View>();	
		 TextView cityName=(TextView)m_view.findViewById(R.id.city_name);
		 cityName.setText(m_share.getString("position","广州市"));
		 m_viewPager=(ViewPager)m_view.findViewById(R.id.home_viewpager);
		 home_game_button=(ImageButton)m_view.findViewById(R.id.home_game_button);
		 home_shop_button=(ImageButton)m_view.findViewById(R.id.home_shop_button);
		 home_love_button=(ImageButton)m_view.findViewById(R.id.home__love_button);
		 home_button=(ImageButton)m_view.findViewById(R.id.home_button);
		 home_game_button.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The install check runs off the UI thread. It either launches the app directly or
				// posts 1000 so the dialog is built on the handler's thread.
				Thread thread=new Thread(){
					
					public void run()
					{
					    // 已安装则直接启动该应用，否则提示下载
					    System.out.println(IsInstallApped.isInstallApped(getActivity(),"com.isaknox.LoveDesign"));
					    if(IsInstallApped.isInstallApped(getActivity(),"com.isaknox.LoveDesign"))
					    {
					   
					    // Targets the app's launcher activity by explicit component, which alone
					    // picks the target, so the later change of action from MAIN to VIEW does
					    // not change it. NEW_TASK is needed because the start comes from a
					    // background thread's intent.
					    Intent intent = new Intent(Intent.ACTION_MAIN);  
					    intent.addCategory(Intent.CATEGORY_LAUNCHER);  
					    ComponentName comp = new ComponentName("com.isaknox.LoveDesign",  
					            "com.isaknox.LoveDesign.LoveDesign");  
					    intent.setComponent(comp);  
					    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);   
					    intent.setAction("android.intent.action.VIEW");  
					    startActivity(intent);  
					    }
					    else
					    {
					    	Message msg=m_Handler.obtainMessage();
					    	msg.what=1000;
					    	m_Handler.sendMessage(msg);
					    	
					    }
					} 
					
				};
				thread.start();
				
				
				
			}
			
		});
		 // The three remaining buttons each open one screen of this app, with no extras.
		 home_button.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(getActivity(), HomeStore.class);
					getActivity().startActivity(intent);
				}
			});
		 home_shop_button.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(getActivity(), HomeShop.class);
					getActivity().startActivity(intent);
				}
			});
		 home_love_button.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.setClass(getActivity(), HomeLove.class);
					getActivity().startActivity(intent);
				}
			});
	}


	private void initData()
	{
		//使用LayoutParams使得ImageView信的大小跟容器一样大
		LinearLayout.LayoutParams mParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 初始化引导页的图片云图片的id放进去
		for (int i = 0; i < 4; i++)
		{
			ImageView mImageView=new ImageView(getActivity());//新建一个ImageView
			mImageView.setLayoutParams(mParams);//设置Image控件大小为fill_parent
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageView.setImageResource(m_images[i]);//将ID为m_images[i]的图片作为ImageView控件的内容
			m_guider_images.add(mImageView);
		}
		// 初始化引导页展示的view
		m_views.add(m_guider_images.get(0));
		m_views.add(m_guider_images.get(1));
		m_views.add(m_guider_images.get(2));
		m_views.add(m_guider_images.get(3));
		m_adapter = new MyPagerAdapter(m_views);
		m_viewPager.setAdapter(m_adapter);// 设置数据适配器
		// The pager reports swipes to onPageSelected, which moves the dots.
		m_viewPager.setOnPageChangeListener(this);
		
		// 初始化引导点
		initPoint();
		// Both calls start their own threads and return at once; results arrive later as handler
		// messages.
		addCheckUpdate();
		addGuideImage();
	}
	private void addGuideImage() {
		Thread thread=new Thread()
		{
			public void run()
			{
				super.run();
				String path=UrlManage.getUrlServices("/getGuideImage");
				// Only success is handled. If "guide" holds fewer than four entries, getJSONObject
				// throws and code 20 is never sent, though the URLs already read stay in
				// m_image_urls.
				Socket.get(path, new JsonHttpResponseHandler(){
					public void onSuccess(JSONObject json)
					{
						super.onSuccess(json);
						try {
							Message msg=m_Handler.obtainMessage();
							JSONArray jsonArray=json.getJSONArray("guide");
							for(int i=0;i<4;i++)
							{	
							String imageUrl=	jsonArray.getJSONObject(i).getString("guide_image");
							m_image_urls.add(imageUrl);
							}
							msg.what=20;
							m_Handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					
						
				}
				});
			}
		};
		thread.start();
	
	}
	
	
	private void addCheckUpdate() {
		m_version=new Versions();
		Thread thread=new Thread()
		{
			public void run()
			{
				super.run();
				String path=UrlManage.getUrlServices("/getVersion");
				// A missing field throws before 101 is posted, so no update check happens.
				Socket.get(path, new JsonHttpResponseHandler(){
					public void onSuccess(JSONObject json)
					{
						super.onSuccess(json);
						try {
							System.out.println(json);
							m_version.setVersion_num(json.getDouble("version_num"));
							m_version.setVersion_url(json.getString("version_url"));
							m_version.setVersion_name(json.getString("version_name"));
							Message msg=m_Handler.obtainMessage();
							msg.what=101;
							m_Handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
						
					
						
				}
				});
			}
		};
		thread.start();
	
		
		
		
	}
	private void initPoint() {		
		RelativeLayout mRelativeLayout = (RelativeLayout) m_view.findViewById(R.id.point_layout);	
		// Takes the first m_images.length children of point_layout as dots, so the layout must
		// hold at least that many ImageViews. Enabled means unselected and disabled means
		// selected; the tag stores each dot's index for onClick.
		m_points = new ImageView[m_images.length];// 存放引导点的数组的长度需要跟页面的数量一样
		for (int i = 0; i < m_images.length; i++)
		{
			m_points[i] = (ImageView) mRelativeLayout.getChildAt(i);// 获得每一个小圆点控件的对象
			// 默认都设为灰色
			m_points[i].setEnabled(true);
			// 给每个小圆点一个事件监听器
			m_points[i].setOnClickListener(this);
			// 设置位置tag，方便取出与当前位置对应
			m_points[i].setTag(i);
			
		}
		// 设置当面默认的位置
		m_currentIndex = 0;
		// 设置为白色，即选中状态
		m_points[m_currentIndex].setEnabled(false);
	}
	/**
	 * 填充当前引导页
	 */
	private void setCurrentView(int position)
	{
		// Negative positions are ignored; the timer and dots only pass 0 to length-1.
		if (position < 0 || position > m_images.length)
		{
			return;
		}		
		m_viewPager.setCurrentItem(position);
	}

	/**
	 * onPause and onResume only call super.
	 */
	public void onPause() 
	{		
		super.onPause();

	}

	public void onResume() 
	{		
		super.onResume();
		
	}

	public void onPageScrollStateChanged(int state) {}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public void onPageSelected(int position) {
		// 当前position与被选中的position对应，即第几个页面
		setPointPosition(position);
	}

	/**
	 * 设置当前点的位置
	 * @param positon 要选中的点的位置
	 */
	private void setPointPosition(int positon) {		
		// Ignores out-of-range positions and the selected one, so a second call for the same page
		// does nothing. Moving from 1 to 2 enables dot 1, disables dot 2 and sets m_currentIndex
		// to 2, which the timer then advances to 3.
		if (positon < 0 || positon > m_images.length - 1 || m_currentIndex == positon) {
			return;
		}
		m_points[positon].setEnabled(false);
		m_points[m_currentIndex].setEnabled(true);
		m_currentIndex = positon;
		
	}

	/**
	 *实现OnClickListener接口
	 */
	public void onClick(View v) {
		// The tag set in initPoint is the dot's page index.
		setCurrentView((Integer) v.getTag());	
		setPointPosition((Integer) v.getTag());
	}
	
	
	
	/**
	 * onActivityCreated and onAttach only call super.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	
	
}

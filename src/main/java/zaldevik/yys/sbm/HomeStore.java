/*
 * Hosts a screen with two tabs, each holding a nested two-page pager. It loads four lists of works
 * or sellers from the server and lets the user reorder them. Each add* method starts a thread that
 * issues a GET request; its success callback replaces the matching list field, pads a
 * placeholder-image list, and posts a message whose what code tells m_handler which page to build.
 * The handler runs on the main thread: it swaps the page's progress layout for its list and
 * installs a new adapter plus an item-click listener that opens a detail activity. The sort cases
 * in MyOnClickListener reorder those same list objects in place before installing fresh adapters.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.java.BitMapClass;
import zaldevik.yys.java.GetFloatNumber;
import zaldevik.yys.java.GetNumber;
import zaldevik.yys.java.MyPagerAdapter;
import zaldevik.yys.java.MyShopAdapter;
import zaldevik.yys.java.MyShopDownImageTask;
import zaldevik.yys.java.MyStoreAdapter;
import zaldevik.yys.java.MyTeachAdapter;
import zaldevik.yys.java.MyTechDownImageTask;
import zaldevik.yys.java.MyViewPager;
import zaldevik.yys.java.MyVisitAdapter;
import zaldevik.yys.jsontool.JsonTools;
import zaldevik.yys.pojo.Seller;
import zaldevik.yys.pojo.Work;
import zaldevik.yys.socket.Socket;
import zaldevik.yys.socket.UrlManage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeStore extends Activity {
	/**
	 * Display size in pixels, read once in onCreate and passed to every adapter created in this
	 * class.
	 */
	int m_screenHeigh, m_screenWidth;
	LayoutInflater m_inflater;	
	MyViewPager m_viewPager_main;	
	MyViewPager m_viewPager_work;
	MyViewPager m_viewPager_teacher;
	LinearLayout m_layout_main;
	LinearLayout m_layout_work;
	LinearLayout m_layout_techer;
	LinearLayout m_layout_store;
	LinearLayout m_layout_shop;
	LinearLayout m_layout_visit;
	LinearLayout m_layout_tech;
	RelativeLayout m_layout_progress_store;
	RelativeLayout m_layout_progress_shop;
	RelativeLayout m_layout_progress_visit;
	RelativeLayout m_layout_progress_tech;
	GridView m_gridView_store;
	GridView m_gridView_visit;
	ListView m_listview_shop;
	ListView m_listview_tech;
	
	View m_view_work;
	View m_view_techer;
	View m_view_store;
	View m_view_visit;
	View m_view_shop;
	View m_view_tech;
	
	/**
	 * Page lists for the three pagers. Main holds the work page then the teacher page, work holds
	 * store then visit, and teacher holds shop then tech, so a pager index of 0 or 1 refers to
	 * this order.
	 */
	List<View> m_views_main = new ArrayList<View>();
	List<View> m_views_work = new ArrayList<View>();
	List<View> m_views_techer = new ArrayList<View>();
	
	ImageButton m_btn_return,m_btn_search;
	
	TextView m_text_work,m_text_techer;
	
	TextView m_text_work_menu,m_text_work_distance_sort,m_text_work_rate_sort;
	TextView m_text_teacher_menu,m_text_teacher_distance_sort,m_text_teacher_humen_sort;
	
	Spinner m_spinner;	
	
	MyStoreAdapter myStoreAdapter;
	MyVisitAdapter myVisitAdapter;
	MyShopAdapter myShopAdapter;
	MyTeachAdapter myTeachAdapter;
	
	/**
	 * Data behind the four pages. Each field is replaced wholesale by its request callback, and
	 * the sort cases reorder these same objects in place, so the click listeners that index into
	 * the fields see the sorted order.
	 */
	List<Work> m_works_store = new ArrayList<Work>();
	List<Work> m_works_visit = new ArrayList<Work>();
	List<Seller> m_sellers_tech = new ArrayList<Seller>();
	List<Seller> m_sellers_shop = new ArrayList<Seller>();
	
	ToggleButton m_switchButton_work,m_switchButton_teacher;
	
	boolean isSwitched = true;
	
	/**
	 * Placeholder images handed to the adapters; these lists only grow. The store and visit pages
	 * share m_work_images, so its size is the largest work count seen so far: 5 store works
	 * followed by 8 visit works give 8 entries.
	 */
	ArrayList<BitMapClass> m_work_images = new ArrayList<BitMapClass>();
	ArrayList<BitMapClass> m_tech_images = new ArrayList<BitMapClass>();
	ArrayList<BitMapClass> m_shop_images = new ArrayList<BitMapClass>();
	
	/**
	 * Created while the activity is constructed, so it binds to the main thread's looper and
	 * handleMessage runs on the UI thread. what 1 builds the store grid, 2 the visit grid and 3
	 * the tech list; any other value builds the shop list, and 4 is the only other value sent.
	 */
	Handler m_handler = new Handler() {  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            //下面处理网络访问获取数据，在下载完毕之后，通过message传递到这里，得到数据，进行显示切换界面
            if(msg.what == 1)
            {
            	
            	// Reveals the page: the progress layout is removed from view and the container
            	// holding the grid appears.
            	m_layout_progress_store.setVisibility(View.GONE);
            	m_layout_store.setVisibility(View.VISIBLE);
            	
            	// A new adapter is built on every load, so a reload after switching pages discards
            	// the old one; it reads m_works_store as it stands when the message is handled.
            	myStoreAdapter = new MyStoreAdapter(getApplicationContext(), m_work_images, m_works_store, 
    					m_screenWidth, m_screenHeigh,m_gridView_store);
				
            	m_gridView_store.setAdapter(myStoreAdapter);  
            	// Two columns, with 10-pixel gaps between cells and between rows.
            	m_gridView_store.setNumColumns(2);  
            	
            	m_gridView_store.setHorizontalSpacing(10);  
            	m_gridView_store.setVerticalSpacing(10);
            	
            	// The listener reads the field, not a private copy, so it matches the grid only
            	// while the field and the adapter's list are the same object; the in-place sorts
            	// keep that true.
            	m_gridView_store.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					intent.setClass(HomeStore.this, VisitDetail.class);
					// Each extra comes from the work at the tapped position, which equals its list
					// index because the adapter shows this list in order.
					intent.putExtra("work_name", m_works_store.get(position).getWork_name());
					intent.putExtra("work_image", m_works_store.get(position).getWork_image());
					intent.putExtra("work_rate", m_works_store.get(position).getWork_rate());
					intent.putExtra("work_id", m_works_store.get(position).getWork_id());
					intent.putExtra("work_seller", m_works_store.get(position).getSeller_id());
					intent.putExtra("work_pay_num", m_works_store.get(position).getWork_pay_num());
					// Store-grid taps carry type 2; the visit grid sends type 1.
					intent.putExtra("type", 2);
					startActivity(intent);
				}
				});
            }else if(msg.what == 2)
            {
            	
            	// Same steps as the store branch, applied to the visit page and m_works_visit.
            	m_layout_progress_visit.setVisibility(View.GONE);
            	m_layout_visit.setVisibility(View.VISIBLE);
            	
            	myVisitAdapter = new MyVisitAdapter(getApplicationContext(), m_work_images, m_works_visit, 
    					m_screenWidth, m_screenHeigh,m_gridView_visit);
				
            	m_gridView_visit.setAdapter(myVisitAdapter);  
            	m_gridView_visit.setNumColumns(2);  
            	
            	m_gridView_visit.setHorizontalSpacing(10);  
            	m_gridView_visit.setVerticalSpacing(10);
            	
            	m_gridView_visit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent();
					intent.setClass(HomeStore.this, VisitDetail.class);
					intent.putExtra("work_name", m_works_visit.get(position).getWork_name());
					intent.putExtra("work_image", m_works_visit.get(position).getWork_image());
					intent.putExtra("work_rate", m_works_visit.get(position).getWork_rate());
					intent.putExtra("work_id", m_works_visit.get(position).getWork_id());
					intent.putExtra("work_seller", m_works_visit.get(position).getSeller_id());
					intent.putExtra("work_pay_num", m_works_visit.get(position).getWork_pay_num());
					// Visit-grid taps carry type 1, which separates them from store-grid taps that
					// open the same detail activity.
					intent.putExtra("type", 1);
					startActivity(intent);
				}
				});
            }else if(msg.what == 3)
            {
            	// Tech branch: after the list is shown, an image download task is started with the
            	// new adapter and m_sellers_tech, while m_tech_images supplies the placeholders in
            	// the meantime.
            	m_layout_progress_tech.setVisibility(View.GONE);
            	m_layout_tech.setVisibility(View.VISIBLE);
            	
            	System.out.println("开始获取数据，切换界面");
            	// Arguments for the task's execute call; the task receives its adapter and seller
            	// list through its constructor.
            	String url[]={"",""};
            	myTeachAdapter= new MyTeachAdapter(getApplicationContext(), 
            			m_tech_images, m_sellers_tech, m_screenWidth,
        				m_screenHeigh);
            	m_listview_tech.setAdapter(myTeachAdapter);  
            	m_listview_tech.setDivider(new ColorDrawable(Color.rgb(214, 250, 249)));
            	m_listview_tech.setDividerHeight(10);  
            	
            	// The task gets the same seller list object the adapter was built on.
            	MyTechDownImageTask task = new MyTechDownImageTask(getApplicationContext(), myTeachAdapter, m_sellers_tech);
            	task.execute(url);
            	
            	m_listview_tech.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent();
						// The thumbnail currently drawn in the tapped row is captured through its
						// drawing cache and copied. The extra therefore holds a bitmap of its own
						// rather than the view's cache bitmap, and caching is switched off again
						// right after.
						ImageView v=(ImageView)view.findViewById(R.id.id_tech_image); 
						((ImageView) view.findViewById(R.id.id_tech_image)).setDrawingCacheEnabled(true);
						Bitmap bit=v.getDrawingCache();
						Bitmap bitmapCopy=bit.copy(bit.getConfig(), true);
						((ImageView) view.findViewById(R.id.id_tech_image)).setDrawingCacheEnabled(false);
						// Bitmap is Parcelable, so it can travel as an intent extra alongside the
						// seller fields.
						intent.putExtra("bitmap", bitmapCopy);
						intent.setClass(HomeStore.this, TeachDetail.class);
						intent.putExtra("teach_name", m_sellers_tech.get(position).getSeller_name());
						intent.putExtra("teach_content", m_sellers_tech.get(position).getContent_type());
						intent.putExtra("teach_image", m_sellers_tech.get(position).getSeller_image());
						intent.putExtra("teach_profile", m_sellers_tech.get(position).getSeller_profile());
						intent.putExtra("teach_id", m_sellers_tech.get(position).getSeller_id());
						startActivity(intent);
					}
            	});
            }else
            {
            	
            	// Shop branch, reached for what 4. It follows the tech branch's flow but uses the
            	// shop list, the shop images and StoreDetail.
            	m_layout_progress_shop.setVisibility(View.GONE);
            	m_layout_shop.setVisibility(View.VISIBLE);
            	
            	System.out.println("开始获取数据，切换界面");
            	String url[]={"",""};
            	myShopAdapter = new MyShopAdapter(getApplicationContext(), 
            			m_shop_images, m_sellers_shop, m_screenWidth,
        				m_screenHeigh);
            	m_listview_shop.setAdapter(myShopAdapter);  
            	m_listview_shop.setDivider(new ColorDrawable(Color.rgb(214, 250, 249)));
            	m_listview_shop.setDividerHeight(10);  
            	
            	// Like the tech task, it is given the adapter and the exact list object that the
            	// adapter displays.
            	MyShopDownImageTask task = new MyShopDownImageTask(getApplicationContext(), myShopAdapter, m_sellers_shop);
            	task.execute(url);
            	
            	m_listview_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent();
						ImageView v=(ImageView)view.findViewById(R.id.id_shop_image); 
						((ImageView) view.findViewById(R.id.id_shop_image)).setDrawingCacheEnabled(true);
						Bitmap bit=v.getDrawingCache();
						Bitmap bitmapCopy=bit.copy(bit.getConfig(), true);
						((ImageView) view.findViewById(R.id.id_shop_image)).setDrawingCacheEnabled(false);
						intent.putExtra("bitmap", bitmapCopy);
						// StoreDetail receives the seller's image URL as well as the captured
						// bitmap, plus the seller address, which the tech detail does not get.
						intent.setClass(HomeStore.this, StoreDetail.class);
						intent.putExtra("store_name", m_sellers_shop.get(position).getSeller_name());
						intent.putExtra("store_image_url", m_sellers_shop.get(position).getSeller_image());
						intent.putExtra("content_num", m_sellers_shop.get(position).getContent_type());
						intent.putExtra("store_profile", m_sellers_shop.get(position).getSeller_profile());
						intent.putExtra("seller_id", m_sellers_shop.get(position).getSeller_id());
						intent.putExtra("seller_address", m_sellers_shop.get(position).getSeller_address());
						startActivity(intent);
					}
            	});
            	
            }
        }
	};  
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {  
		
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.home_store);

        DisplayMetrics dm = new DisplayMetrics();
		// Full display size in pixels, taken from the default display.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_screenWidth = dm.widthPixels;
		m_screenHeigh = dm.heightPixels;
		
		System.out.println(m_screenWidth);
		System.out.println(m_screenHeigh);
		
		m_inflater = LayoutInflater.from(this);
		 
		// Order matters: initView fills the view fields that initData and addOnClickEvent use, and
		// initData ends by starting the first data load.
		initView();
		 
		initData();
		
		addOnClickEvent();
		
    }  
	
	private void initView()
    {
        m_layout_main = (LinearLayout)findViewById(R.id.id_home_store_layout);
    	
        // Inflated without a parent; initData later attaches them as pages of the pagers.
        m_view_work = (LinearLayout)m_inflater.inflate(R.layout.near_work, null);
        m_view_techer = (LinearLayout)m_inflater.inflate(R.layout.near_techer, null);
        
        m_view_visit = (LinearLayout)m_inflater.inflate(R.layout.near_visit, null);
        m_view_store = (LinearLayout)m_inflater.inflate(R.layout.near_store, null);
        m_view_tech = (LinearLayout)m_inflater.inflate(R.layout.near_tech, null);
        m_view_shop = (LinearLayout)m_inflater.inflate(R.layout.near_shop, null);
        
        // near_work and near_techer use the same ids (id_layout_linear, id_menu,
        // id_text_distance_sort, id_btn_switch), so each lookup is scoped to its own inflated view
        // rather than to the activity.
        m_layout_work = (LinearLayout)m_view_work.findViewById(R.id.id_layout_linear);
        
        m_text_work_menu = (TextView)m_view_work.findViewById(R.id.id_menu);
        m_text_work_distance_sort = (TextView)m_view_work.findViewById(R.id.id_text_distance_sort);
        m_text_work_rate_sort = (TextView)m_view_work.findViewById(R.id.id_text_rate_sort);
        
        // Tags 5 to 10 pick the branch in MyOnClickListener. Tags 5 to 7 are the work page labels,
        // and 8 to 10 are the teacher page labels.
        m_text_work_menu.setTag(5);
        m_text_work_distance_sort.setTag(6);
        m_text_work_rate_sort.setTag(7);
        
        
        m_layout_techer = (LinearLayout)m_view_techer.findViewById(R.id.id_layout_linear);
        
        m_text_teacher_menu = (TextView)m_view_techer.findViewById(R.id.id_menu);
        m_text_teacher_distance_sort = (TextView)m_view_techer.findViewById(R.id.id_text_distance_sort);
        m_text_teacher_humen_sort = (TextView)m_view_techer.findViewById(R.id.id_text_humen_sort);
        
        m_text_teacher_menu.setTag(8);
        m_text_teacher_distance_sort.setTag(9);
        m_text_teacher_humen_sort.setTag(10);
        
        m_btn_return = (ImageButton)findViewById(R.id.id_btn_return);
        // Alpha 0 makes the button backgrounds fully transparent.
        m_btn_return.getBackground().setAlpha(0);
		m_btn_search = (ImageButton)findViewById(R.id.id_btn_search);
		m_btn_search.getBackground().setAlpha(0);
        m_text_work = (TextView)findViewById(R.id.id_text_work);
	    m_text_techer = (TextView)findViewById(R.id.id_text_techer);
        
	    // Tags 1 to 4 route header clicks to return, search, teacher tab and work tab. Any view
	    // given MyOnClickListener needs an Integer tag, because onClick unboxes it.
	    m_btn_return.setTag(1);
	    m_btn_search.setTag(2);
	    m_text_techer.setTag(3);
	    m_text_work.setTag(4);
	    
	    // The two toggles share one id and are told apart by the inflated view they were found in.
	    m_switchButton_work = (ToggleButton)m_view_work.findViewById(R.id.id_btn_switch);
	    m_switchButton_teacher = (ToggleButton)m_view_techer.findViewById(R.id.id_btn_switch);
        
        
        
    }
    
    private void initData()
    {
    	// The main pager is added to the activity layout, while each nested pager goes into the
    	// id_layout_linear container of its own page.
    	m_viewPager_main = new MyViewPager(this);
    	m_layout_main.addView(m_viewPager_main);
    	
    	// Insertion order fixes pager indices: the work page is 0 and the teacher page is 1.
    	m_views_main.add(m_view_work);
    	m_views_main.add(m_view_techer);
    	
    	m_viewPager_work = new MyViewPager(this);
    	m_layout_work.addView(m_viewPager_work);
    	m_views_work.add(m_view_store);
    	m_views_work.add(m_view_visit);
    	
    	m_viewPager_teacher = new MyViewPager(this);
    	m_layout_techer.addView(m_viewPager_teacher);
    	m_views_techer.add(m_view_shop);
    	m_views_techer.add(m_view_tech);
    	
    	// Only the main pager gets a page-change listener, which recolors the header tabs.
    	MyPagerAdapter pagerAdapter = new MyPagerAdapter(m_views_main);
        m_viewPager_main.setAdapter(pagerAdapter);
        m_viewPager_main.setCurrentItem(0);
        
        PagerListener pagerListener = new PagerListener();
        m_viewPager_main.setOnPageChangeListener(pagerListener);
        
        MyPagerAdapter pagerAdapterWork = new MyPagerAdapter(m_views_work);
    	
        m_viewPager_work.setAdapter(pagerAdapterWork);
        m_viewPager_work.setCurrentItem(0);
        
        MyPagerAdapter pagerAdapterTech = new MyPagerAdapter(m_views_techer);
    	
        m_viewPager_teacher.setAdapter(pagerAdapterTech);
        m_viewPager_teacher.setCurrentItem(0);
        
        // Each list page has its own id_list_linear container and id_layout_progress overlay, and
        // the handler toggles their visibility when data arrives.
        m_layout_store = (LinearLayout)m_view_store.findViewById(R.id.id_list_linear);
        m_layout_progress_store = (RelativeLayout)m_view_store.findViewById(R.id.id_layout_progress);
        
        m_layout_shop = (LinearLayout)m_view_shop.findViewById(R.id.id_list_linear);
        m_layout_progress_shop = (RelativeLayout)m_view_shop.findViewById(R.id.id_layout_progress);
        
        m_layout_visit = (LinearLayout)m_view_visit.findViewById(R.id.id_list_linear);
        m_layout_progress_visit = (RelativeLayout)m_view_visit.findViewById(R.id.id_layout_progress);
        
        m_layout_tech = (LinearLayout)m_view_tech.findViewById(R.id.id_list_linear);
        m_layout_progress_tech = (RelativeLayout)m_view_tech.findViewById(R.id.id_layout_progress);
        
        // Lists and grids are created in code and added to the containers; adapters are set only
        // after data has loaded.
        m_listview_shop = new ListView(this);
        m_listview_tech = new ListView(this);
        
        m_gridView_store = new GridView(this);
        m_gridView_visit = new GridView(this);
        
        m_layout_store.addView(m_gridView_store);
        m_layout_visit.addView(m_gridView_visit);
        
        m_layout_shop.addView(m_listview_shop);
        m_layout_tech.addView(m_listview_tech);
        
        // Only the store page loads at start. The visit, shop and tech pages load when their
        // switch or tab is used.
        addgridStore();
        
    }
    
    /**
     * Fetches works for the store grid. The thread only issues the request; the results reach the
     * UI through m_handler with what = 1.
     */
    private void addgridStore()
    {
    	Thread thread = new Thread()
    	{
    		public void run()
    		{
    			// Only the JSONArray overload of onSuccess is overridden, so the list, the images
    			// and the message are updated only when the response parses as a JSON array.
    			Socket.get(UrlManage.getUrlServices("/getAllWorks?workSort=2"), new JsonHttpResponseHandler(){
    				public void onSuccess(JSONArray response){
    					// The field is replaced, not cleared. Only items beyond the placeholders
    					// already made get their own decoded copy of the placeholder image.
    					m_works_store = JsonTools.getAllWorks(response);
    					for(int i = m_work_images.size(); i < m_works_store.size(); i++)
    		    		{
    		    			BitMapClass bean = new BitMapClass();
    		    			Bitmap bitmap = BitmapFactory.decodeResource(HomeStore.this.getResources(), 
    		    					R.drawable.img_work_bg);
    		    			bean.setImage(bitmap);
    		    			m_work_images.add(bean);
    		    		}
    					// The message is posted after the field and images are updated, so the
    					// handler sees the new list; super.onSuccess runs after the post.
    					Message msg = m_handler.obtainMessage();
    					msg.what = 1;
    					m_handler.sendMessage(msg);
    					super.onSuccess(response);
    				}
    			});
    		}
    	};
    	thread.start();
    }
    
    /**
     * Visit counterpart of addgridStore: it fetches workSort=1 and posts what 2.
     */
    private void addGridVisit()
    {
    	Thread thread = new Thread()
    	{
    		public void run()
    		{
    			Socket.get(UrlManage.getUrlServices("/getAllWorks?workSort=1"), new JsonHttpResponseHandler(){
    				public void onSuccess(JSONArray response){
    					m_works_visit = JsonTools.getAllWorks(response);
    					// Pads the shared m_work_images, so visit works reuse entries made by the
    					// store load and only the extra items decode a new placeholder.
    					for(int i = m_work_images.size(); i < m_works_visit.size(); i++)
    		    		{
    		    			BitMapClass bean = new BitMapClass();
    		    			Bitmap bitmap = BitmapFactory.decodeResource(HomeStore.this.getResources(), 
    		    					R.drawable.img_work_bg);
    		    			bean.setImage(bitmap);
    		    			m_work_images.add(bean);
    		    		}
    					Message msg = m_handler.obtainMessage();
    					msg.what = 2;
    					m_handler.sendMessage(msg);
    					super.onSuccess(response);
    				}
    			});
    		}
    	};
    	thread.start();
    }
    
    /**
     * Loads the shop page. The sellerType=2 response is taken as a JSON object, parsed by
     * JsonTools.getAllEach, and followed by what 4.
     */
    private void addListShop()
    {
    	Thread thread = new Thread()
    	{
    		public void run()
    		{
    			Socket.get(UrlManage.getUrlServices("/getAllEach?sellerType=2"), new JsonHttpResponseHandler(){
    				// Unlike the work loaders, this overrides the JSONObject overload of
    				// onSuccess.
    				public void onSuccess(JSONObject response){
    					System.out.println(response);
    					m_sellers_shop = JsonTools.getAllEach(response);
    					System.out.println(m_sellers_shop.size());
    					// m_shop_images is padded with img_shop_bg placeholders up to the new
    					// seller count.
    					for(int i = m_shop_images.size(); i < m_sellers_shop.size(); i++)
    		    		{
    		    			BitMapClass bean = new BitMapClass();
    		    			Bitmap bitmap = BitmapFactory.decodeResource(HomeStore.this.getResources(), 
    		    					R.drawable.img_shop_bg);
    		    			bean.setImage(bitmap);
    		    			m_shop_images.add(bean);
    		    		}
    					Message msg = m_handler.obtainMessage();
    					msg.what = 4;
    					m_handler.sendMessage(msg);
    					super.onSuccess(response);
    				}
    			});
    		}
    	};
    	thread.start();
    }
    
    /**
     * Loads the tech page: sellerType=1 is parsed the same way as the shop page and followed by
     * what 3.
     */
    private void addListTech()
    {
    	Thread thread = new Thread()
    	{
    		public void run()
    		{
    			Socket.get(UrlManage.getUrlServices("/getAllEach?sellerType=1"), new JsonHttpResponseHandler(){
    				public void onSuccess(JSONObject response){
    					System.out.println(response);
    					m_sellers_tech = JsonTools.getAllEach(response);
    					System.out.println(m_sellers_tech.size());
    					// The tech list pads m_tech_images with the same img_shop_bg placeholder
    					// that shops use.
    					for(int i = m_tech_images.size(); i < m_sellers_tech.size(); i++)
    		    		{
    		    			BitMapClass bean = new BitMapClass();
    		    			Bitmap bitmap = BitmapFactory.decodeResource(HomeStore.this.getResources(), 
    		    					R.drawable.img_shop_bg);
    		    			bean.setImage(bitmap);
    		    			m_tech_images.add(bean);
    		    		}
    					Message msg = m_handler.obtainMessage();
    					msg.what = 3;
    					m_handler.sendMessage(msg);
    					super.onSuccess(response);
    				}
    			});
    		}
    	};
    	thread.start();
    }
    
    /**
     * Registers one shared click listener on the ten tagged views, plus a separate checked-change
     * listener for each page switch.
     */
    private void addOnClickEvent()
    {
    	MyOnClickListener myOnClickListener = new MyOnClickListener();
    	
    	m_btn_return.setOnClickListener(myOnClickListener);
    	m_btn_search.setOnClickListener(myOnClickListener);
    	m_text_techer.setOnClickListener(myOnClickListener);
    	m_text_work.setOnClickListener(myOnClickListener);
    	
    	m_text_work_menu.setOnClickListener(myOnClickListener);
    	m_text_work_distance_sort.setOnClickListener(myOnClickListener);
    	m_text_work_rate_sort.setOnClickListener(myOnClickListener);
    	
    	m_text_teacher_menu.setOnClickListener(myOnClickListener);
    	m_text_teacher_distance_sort.setOnClickListener(myOnClickListener);
    	m_text_teacher_humen_sort.setOnClickListener(myOnClickListener);
    	
    	m_switchButton_work.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {  
    		  
            @Override  
            public void onCheckedChanged(CompoundButton buttonView,  
                    boolean isChecked) {  
            	// Any switch change resets the highlight to the menu label, because the new page's
            	// list arrives in the server's order.
            	m_text_work_menu.setTextColor(Color.RED);
        		m_text_work_distance_sort.setTextColor(Color.BLACK);
        		m_text_work_rate_sort.setTextColor(Color.BLACK);
            	// Unchecked shows visit page 1 and reloads it, while checked shows store page 0
            	// and reloads it; every toggle starts a fresh request.
            	if(!isChecked)
            	{
            		m_viewPager_work.setCurrentItem(1);
            		addGridVisit();
            	}else
            	{
            		m_viewPager_work.setCurrentItem(0);
            		addgridStore();
            	}
            }  
        });  
    	
    	m_switchButton_teacher.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {  
  		  
            @Override  
            public void onCheckedChanged(CompoundButton buttonView,  
                    boolean isChecked) {  
            	// Same pattern for the teacher switch: unchecked shows tech page 1, and checked
            	// shows shop page 0.
            	m_text_teacher_menu.setTextColor(Color.RED);
        		m_text_teacher_distance_sort.setTextColor(Color.BLACK);
        		m_text_teacher_humen_sort.setTextColor(Color.BLACK);
            	if(!isChecked)
            	{
            		m_viewPager_teacher.setCurrentItem(1);
            		addListTech();
            	}else
            	{
            		m_viewPager_teacher.setCurrentItem(0);
            		addListShop();
            	}
            }  
        });  
    	
    }
    
    /**
     * Dispatches on the view's tag: header buttons and tabs use 1 to 4, work-page labels 5 to 7
     * and teacher-page labels 8 to 10. Label cases recolor their three labels so the tapped one is
     * red, and the sort cases act on whichever inner pager page is current.
     */
    class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			// Throws if a registered view has no tag, because null cannot be unboxed to int.
			int viewTag = (Integer) view.getTag();
			switch(viewTag)
			{
			// Return finishes the activity.
			case 1:
				HomeStore.this.finish();
				break;
			case 2:
				break;
			// Teacher tab: moves the main pager to page 1 and reloads the shop list, which is page
			// 0 of the teacher pager.
			case 3:
				m_viewPager_main.setCurrentItem(1);
				addListShop();
				break;
			// Work tab: moves back to page 0 and reloads the store grid.
			case 4:
				m_viewPager_main.setCurrentItem(0);
				addgridStore();
				break;
			case 5:
				m_text_work_menu.setTextColor(Color.RED);
				m_text_work_distance_sort.setTextColor(Color.BLACK);
				m_text_work_rate_sort.setTextColor(Color.BLACK);
				break;
			// Highlights the distance label; the work lists are then ordered by getWork_pay_num
			// through GetNumber.toNumber.
			case 6:
				m_text_work_menu.setTextColor(Color.BLACK);
				m_text_work_distance_sort.setTextColor(Color.RED);
				m_text_work_rate_sort.setTextColor(Color.BLACK);
				// Current page of the inner work pager: 1 is visit, 0 is store.
				int workPageForPaySort = m_viewPager_work.getCurrentItem();
				// in-place selection sort, ascending by pay count: each pass moves the smallest remaining item to the end
				if(workPageForPaySort == 1)
				{
					Work work_tmp;
					boolean isSwitch = false;
					// The new ArrayList is replaced at once by the field, so the sort mutates
					// m_works_visit itself.
					List<Work> works = new ArrayList<Work>();
					works = m_works_visit;
					int tag = 0;
					if(m_works_visit.size() > 0)
					{
						// Worked example with pay numbers [3, 1, 2]. Pass n=2 picks 1 and moves
						// it, giving [3, 2, 1]; n=1 keeps 2, giving [3, 1, 2]; n=0 moves 3, giving
						// [1, 2, 3]. Each pass appends behind the items moved earlier, so the
						// finished list runs in ascending order.
						for(int n = works.size() - 1; n >= 0; n--)
						{
							work_tmp = works.get(n);
							for(int j = 0; j <= n; j++)
							{
								// Strict comparison: if works[n] already holds the smallest value
								// it stays selected, even against equal earlier items; otherwise
								// the first occurrence of the smallest value wins.
								if(GetNumber.toNumber(work_tmp.getWork_pay_num()) > GetNumber.toNumber(works.get(j).getWork_pay_num()))
								{
									work_tmp = works.get(j);
									tag = j;
									isSwitch = true;
								}
							}
							
							// isSwitch records whether an earlier index won, and it is reset here
							// so the next pass starts clear; tag is read only when isSwitch is
							// set.
							if(isSwitch)
							{
								works.remove(tag);
								works.add(work_tmp);
								isSwitch = false;
							}else
							{
								// No smaller item was found, so the item at n itself moves to the
								// end.
								works.remove(n);
								works.add(work_tmp);
							}
							
						}
						
						// A new adapter over the reordered list replaces the old one; the grid's
						// click listener still reads m_works_visit, which is the same object.
						myVisitAdapter = new MyVisitAdapter(getApplicationContext(), m_work_images, works, 
		    					m_screenWidth, m_screenHeigh,m_gridView_visit);
						
		            	m_gridView_visit.setAdapter(myVisitAdapter);
					}
				}else
				{
					Work work_tmp;
					boolean isSwitch = false;
					List<Work> works = new ArrayList<Work>();
					// Store page path: the same sort over m_works_store.
					works = m_works_store;
					int tag = 0;
					if(m_works_store.size() > 0)
					{
						for(int n = works.size() - 1; n >= 0; n--)
						{
							work_tmp = works.get(n);
							for(int j = 0; j <= n; j++)
							{
								if(GetNumber.toNumber(work_tmp.getWork_pay_num()) > GetNumber.toNumber(works.get(j).getWork_pay_num()))
								{
									work_tmp = works.get(j);
									tag = j;
									isSwitch = true;
								}
							}
							
							if(isSwitch)
							{
								works.remove(tag);
								works.add(work_tmp);
								isSwitch = false;
							}else
							{
								works.remove(n);
								works.add(work_tmp);
							}
							
						}
						
						myStoreAdapter = new MyStoreAdapter(getApplicationContext(), m_work_images, works, 
		    					m_screenWidth, m_screenHeigh,m_gridView_store);
						
		            	m_gridView_store.setAdapter(myStoreAdapter); 
					}
				}
				
				break;
			// Rate label: the same sort, keyed on getWork_rate, applied to the current work page.
			case 7:
				m_text_work_menu.setTextColor(Color.BLACK);
				m_text_work_distance_sort.setTextColor(Color.BLACK);
				m_text_work_rate_sort.setTextColor(Color.RED);
				int workPageForRateSort = m_viewPager_work.getCurrentItem();
				// same in-place sort, ascending by rate
				if(workPageForRateSort == 1)
				{
					Work work_tmp;
					boolean isSwitch = false;
					List<Work> works = new ArrayList<Work>();
					works = m_works_visit;
					int tag = 0;
					if(works.size() > 0)
					{
						for(int n = works.size() - 1; n >= 0; n--)
						{
							work_tmp = works.get(n);
							for(int j = 0; j <= n; j++)
							{
								if(GetNumber.toNumber(work_tmp.getWork_rate()) > GetNumber.toNumber(works.get(j).getWork_rate()))
								{
									work_tmp = works.get(j);
									tag = j;
									isSwitch = true;
								}
							}
							
							if(isSwitch)
							{
								works.remove(tag);
								works.add(work_tmp);
								isSwitch = false;
							}else
							{
								works.remove(n);
								works.add(work_tmp);
							}
							
						}
						
						myVisitAdapter = new MyVisitAdapter(getApplicationContext(), m_work_images, works, 
		    					m_screenWidth, m_screenHeigh,m_gridView_visit);
						
		            	m_gridView_visit.setAdapter(myVisitAdapter);
					}
				}else
				{
					Work work_tmp;
					boolean isSwitch = false;
					List<Work> works = new ArrayList<Work>();
					works = m_works_store;
					int tag = 0;
					if(works.size() > 0)
					{
						for(int n = works.size() - 1; n >= 0; n--)
						{
							work_tmp = works.get(n);
							for(int j = 0; j <= n; j++)
							{
								if(GetNumber.toNumber(work_tmp.getWork_rate()) > GetNumber.toNumber(works.get(j).getWork_rate()))
								{
									work_tmp = works.get(j);
									tag = j;
									isSwitch = true;
								}
							}
							
							if(isSwitch)
							{
								works.remove(tag);
								works.add(work_tmp);
								isSwitch = false;
							}else
							{
								works.remove(n);
								works.add(work_tmp);
							}
							
						}
						
						myStoreAdapter = new MyStoreAdapter(getApplicationContext(), m_work_images, works, 
		    					m_screenWidth, m_screenHeigh,m_gridView_store);
						
		            	m_gridView_store.setAdapter(myStoreAdapter); 
					}
				}
				
				break;
			case 8:
				m_text_teacher_menu.setTextColor(Color.RED);
				m_text_teacher_distance_sort.setTextColor(Color.BLACK);
				m_text_teacher_humen_sort.setTextColor(Color.BLACK);
				break;
			// Distance label: sellers on the current teacher page are sorted ascending by
			// getSeller_distance, parsed with GetFloatNumber, using the same pass structure. The
			// sort is skipped when the list is empty.
			case 9:
				m_text_teacher_menu.setTextColor(Color.BLACK);
				m_text_teacher_distance_sort.setTextColor(Color.RED);
				m_text_teacher_humen_sort.setTextColor(Color.BLACK);
				int teacherPageForDistanceSort = m_viewPager_teacher.getCurrentItem();
				// in-place sort, nearest first
				if(teacherPageForDistanceSort == 1)
				{
					System.out.println("进入技师个人距离排序");
					Seller seller_tmp;
					boolean isSwitch = false;
					List<Seller> sellers = new ArrayList<Seller>();
					sellers = m_sellers_tech;
					int tag = 0;
					if(sellers.size() > 0)
					{
						for(int n = sellers.size() - 1; n >= 0; n--)
						{
							seller_tmp = sellers.get(n);
							for(int j = 0; j <= n; j++)
							{
								if(GetFloatNumber.toNumber(seller_tmp.getSeller_distance()) > GetFloatNumber.toNumber(sellers.get(j).getSeller_distance()))
								{
									seller_tmp = sellers.get(j);
									tag = j;
									isSwitch = true;
								}
							}
							
							if(isSwitch)
							{
								sellers.remove(tag);
								sellers.add(seller_tmp);
								isSwitch = false;
							}else
							{
								sellers.remove(n);
								sellers.add(seller_tmp);
							}
							
						}
						
						// Image downloads restart for the new adapter; the placeholder list
						// m_tech_images is passed unchanged.
						myTeachAdapter = new MyTeachAdapter(getApplicationContext(), m_tech_images, sellers, 
		    					m_screenWidth, m_screenHeigh);
						
		            	m_listview_tech.setAdapter(myTeachAdapter); 
		            	
		            	String url[]={"",""};
		            	MyTechDownImageTask task = new MyTechDownImageTask(getApplicationContext(), myTeachAdapter, sellers);
		            	task.execute(url);
					}
				}else
				{
					System.out.println("进入技师店铺距离排序");
					Seller seller_tmp;
					boolean isSwitch = false;
					List<Seller> sellers = new ArrayList<Seller>();
					// Shop page: the same float sort over m_sellers_shop, followed by a new shop
					// adapter and download task.
					sellers = m_sellers_shop;
					int tag = 0;
					if(sellers.size() > 0)
					{
						for(int n = sellers.size() - 1; n >= 0; n--)
						{
							seller_tmp = sellers.get(n);
							for(int j = 0; j <= n; j++)
							{
								if(GetFloatNumber.toNumber(seller_tmp.getSeller_distance()) > GetFloatNumber.toNumber(sellers.get(j).getSeller_distance()))
								{
									seller_tmp = sellers.get(j);
									tag = j;
									isSwitch = true;
								}
							}
							
							if(isSwitch)
							{
								sellers.remove(tag);
								sellers.add(seller_tmp);
								isSwitch = false;
							}else
							{
								sellers.remove(n);
								sellers.add(seller_tmp);
							}
							
						}
						
						myShopAdapter = new MyShopAdapter(getApplicationContext(), m_shop_images, sellers, 
		    					m_screenWidth, m_screenHeigh);
						
		            	m_listview_shop.setAdapter(myShopAdapter); 
		            	
		            	String url[]={"",""};
		            	MyShopDownImageTask task = new MyShopDownImageTask(getApplicationContext(), myShopAdapter, sellers);
		            	task.execute(url);
					}
				}
				
				
				break;
			// Popularity label: sorts by getSeller_single_num through GetNumber.
			case 10:
				m_text_teacher_menu.setTextColor(Color.BLACK);
				m_text_teacher_distance_sort.setTextColor(Color.BLACK);
				m_text_teacher_humen_sort.setTextColor(Color.RED);
				int teacherPageForPopularitySort = m_viewPager_teacher.getCurrentItem();
				// in-place sort, most orders first
				if(teacherPageForPopularitySort == 1)
				{
					System.out.println("进入技师个人人气排序");
					Seller seller_tmp;
					boolean isSwitch = false;
					List<Seller> sellers = new ArrayList<Seller>();
					sellers = m_sellers_tech;
					int tag = 0;
					
					// There is no size check here: an empty list skips the loop, but a new adapter
					// and download task are still created.
					for(int n = sellers.size() - 1; n >= 0; n--)
					{
						seller_tmp = sellers.get(n);
						for(int j = 0; j <= n; j++)
						{
							// The comparison is reversed, so each pass moves the largest remaining
							// value to the end and the list ends in descending order. For example,
							// [2, 5, 3] becomes [2, 3, 5], then [2, 5, 3], then [5, 3, 2].
							if(GetNumber.toNumber(seller_tmp.getSeller_single_num()) < GetNumber.toNumber(sellers.get(j).getSeller_single_num()))
							{
								seller_tmp = sellers.get(j);
								tag = j;
								isSwitch = true;
							}
						}
						
						if(isSwitch)
						{
							sellers.remove(tag);
							sellers.add(seller_tmp);
							isSwitch = false;
						}else
						{
							sellers.remove(n);
							sellers.add(seller_tmp);
						}
						
					}
					
					myTeachAdapter = new MyTeachAdapter(getApplicationContext(), m_tech_images, sellers, 
	    					m_screenWidth, m_screenHeigh);
					
	            	m_listview_tech.setAdapter(myTeachAdapter); 
	            	
	            	String url[]={"",""};
	            	MyTechDownImageTask task = new MyTechDownImageTask(getApplicationContext(), myTeachAdapter, sellers);
	            	task.execute(url);
					
				}else
				{
					System.out.println("进入技师店铺人气排序");
					Seller seller_tmp;
					boolean isSwitch = false;
					List<Seller> sellers = new ArrayList<Seller>();
					// Shop page counterpart, sorting m_sellers_shop in place.
					sellers = m_sellers_shop;
					int tag = 0;
					
					for(int n = sellers.size() - 1; n >= 0; n--)
					{
						seller_tmp = sellers.get(n);
						for(int j = 0; j <= n; j++)
						{
							if(GetNumber.toNumber(seller_tmp.getSeller_single_num()) < GetNumber.toNumber(sellers.get(j).getSeller_single_num()))
							{
								seller_tmp = sellers.get(j);
								tag = j;
								isSwitch = true;
							}
						}
						
						if(isSwitch)
						{
							sellers.remove(tag);
							sellers.add(seller_tmp);
							isSwitch = false;
						}else
						{
							sellers.remove(n);
							sellers.add(seller_tmp);
						}
						
					}
					myShopAdapter = new MyShopAdapter(getApplicationContext(), m_shop_images, sellers, 
	    					m_screenWidth, m_screenHeigh);
					
	            	m_listview_shop.setAdapter(myShopAdapter); 
	            	
	            	String url[]={"",""};
	            	MyShopDownImageTask task = new MyShopDownImageTask(getApplicationContext(), myShopAdapter, sellers);
	            	task.execute(url);
					
				}
				break;
			}
		}
    }

	/**
	 * Keeps the header tabs in step with the main pager: the active tab gets teal text on white,
	 * and the other gets white text on teal.
	 */
	class PagerListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			// Two fresh drawables are built on each scroll-state change, and each is set on only
			// one tab.
			GradientDrawable whiteDrawable = new GradientDrawable();  
    		whiteDrawable.setShape(GradientDrawable.RECTANGLE);
    		whiteDrawable.setStroke(1, Color.WHITE);
    		whiteDrawable.setColor(Color.rgb(255, 255, 255));
    		
    		GradientDrawable tealDrawable = new GradientDrawable();  
    		tealDrawable.setShape(GradientDrawable.RECTANGLE);
    		tealDrawable.setStroke(1, Color.WHITE);
    		tealDrawable.setColor(Color.rgb(2, 217, 212));
        	// Colors follow getCurrentItem at the moment of each scroll-state change, with page 0
        	// being the work tab.
        	if(m_viewPager_main.getCurrentItem() == 0)
        	{
        		m_text_work.setTextColor(Color.rgb(2, 217, 212));
        		m_text_work.setBackgroundDrawable(whiteDrawable);
        		m_text_techer.setTextColor(Color.rgb(255, 255, 255));
        		m_text_techer.setBackgroundDrawable(tealDrawable);
        	}else
        	{
        		m_text_work.setTextColor(Color.rgb(255, 255, 255));
        		m_text_work.setBackgroundDrawable(tealDrawable);
        		m_text_techer.setTextColor(Color.rgb(2, 217, 212));
        		m_text_techer.setBackgroundDrawable(whiteDrawable);
        	}
		}

		/**
		 * Left empty; recoloring is done only in onPageScrollStateChanged.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}
    	
    }
}

/*
 * Shows the signed-in user's collected works and collected sellers as two swipeable pages, and
 * lets the user remove entries from either page. onCreate reads the stored login and the screen
 * size, builds both pages, then starts a background request. The request's callback fills m_works,
 * m_sellers and matching placeholder image lists, then posts to m_handler. The handler runs on the
 * UI thread and only then attaches the grid of works and the list of sellers, so the item and
 * delete listeners depend on that load having returned entries. Deletion is a two-press toggle:
 * the first press shows checkboxes, the second removes checked entries locally and sends their ids
 * to the server, whose reply triggers an adapter refresh.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.java.BitMapClass;
import zaldevik.yys.java.MyPagerAdapter;
import zaldevik.yys.java.MyStoreCollectionAdapter;
import zaldevik.yys.java.MyStoreCollectionTask;
import zaldevik.yys.java.MyViewPager;
import zaldevik.yys.java.MyWorkCollectionAdapter;
import zaldevik.yys.jsontool.JsonTools;
import zaldevik.yys.pojo.Seller;
import zaldevik.yys.pojo.Work;
import zaldevik.yys.socket.Socket;
import zaldevik.yys.socket.UrlManage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All page state lives in fields shared by the UI thread, the network callbacks and the listeners;
 * the message codes sent to m_handler are the only path from those callbacks back to the views.
 */
public class MySelfCollection extends Activity
{
	/**
	 * a头部
	 */
	LinearLayout m_layout;
	/**
	 * Pager holding exactly two pages, index 0 for works and index 1 for sellers; every listener
	 * branches on getCurrentItem() with that mapping.
	 */
	MyViewPager m_viewPager;
	View m_work_view;
	View m_store_view;

	LayoutInflater m_inflater;
	RelativeLayout m_work_progress;
	RelativeLayout m_store_progress;

	LinearLayout m_work_layout;
	LinearLayout m_store_layout;
	LinearLayout m_store_layout_bottom;
	LinearLayout m_work_layout_bottom;
	TextView m_work_text;
	TextView m_store_text;
	ImageButton m_btn_return;
	ImageButton m_btn_delete;
	Button m_btn_work_checkall;
	Button m_btn_work_nocheckall;
	Button m_btn_store_checkall;
	Button m_btn_store_nocheckall;
	/**
	 * Pages in pager order; initView adds the works page first so it becomes index 0.
	 */
	List<View> m_views = new ArrayList<View>();
	GridView m_list_work;
	ListView m_store_list;
	/**
	 * b页面数据
	 */
	List<Work> m_works = new ArrayList<Work>();
	/**
	 * Replaced wholesale by the load callback, so the adapters are built only after that
	 * replacement, when the handler receives code 1.
	 */
	List<Seller> m_sellers = new ArrayList<Seller>();
	/**
	 * One entry per work, in the same order, each first set to a shared placeholder bitmap.
	 */
	ArrayList<BitMapClass> m_work_images = new ArrayList<BitMapClass>();
	ArrayList<BitMapClass> m_store_images = new ArrayList<BitMapClass>();
	MyWorkCollectionAdapter myWorkCollectionAdapter;
	MyStoreCollectionAdapter myStoreCollectionAdapter;
	SharedPreferences m_share;
	/**
	 * b屏幕像素
	 */
	int m_screenW;
	int m_screenH;
	/**
	 * b删除状态
	 */
	boolean m_isDeletedWork = false;
	/**
	 * Flipped by each press of the delete button for the page in view; true means checkboxes are
	 * shown and the next press commits the deletion.
	 */
	boolean m_isDeletedStore = false;
	/**
	 * b判断选择的
	 */
	HashMap<Integer, Boolean> m_isSelected = new HashMap<Integer, Boolean>();
	/**
	 * Assigned to the adapters' static isSelected maps, keyed by row position, when a deletion is
	 * committed; clearing them therefore clears the adapters' maps too.
	 */
	HashMap<Integer, Boolean> m_isSelectedStore = new HashMap<Integer, Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_self_collection);
		// Same preferences file the load and delete requests read the user id from.
		m_share = getSharedPreferences("login", Activity.MODE_PRIVATE);
		// Screen width and height in pixels, later passed to both adapters.
		DisplayMetrics dx = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dx);
		m_screenW = dx.widthPixels;
		m_screenH = dx.heightPixels;
		// Order matters: initData and addListener use the views found in initView.
		initView();
		initData();
		addListener();
	}

	private void initView()
	{
		m_btn_return = (ImageButton) findViewById(R.id.btn_return);
		m_btn_delete = (ImageButton) findViewById(R.id.btn_delete);
		m_work_text = (TextView) findViewById(R.id.work_collection);
		m_store_text = (TextView) findViewById(R.id.store_collection);

		m_layout = (LinearLayout) findViewById(R.id.layout);
		// Pager created in code and placed inside the layout container rather than inflated.
		m_viewPager = new MyViewPager(MySelfCollection.this);
		m_layout.addView(m_viewPager);

		// Both pages inflate the same layout, so ids repeat across pages and each lookup below
		// must go through the right page view.
		m_work_view = LayoutInflater.from(MySelfCollection.this).inflate(R.layout.collection_pager, null);
		m_store_view = LayoutInflater.from(MySelfCollection.this).inflate(R.layout.collection_pager, null);

		m_work_progress = (RelativeLayout) m_work_view.findViewById(R.id.id_layout_progress);
		m_store_progress = (RelativeLayout) m_store_view.findViewById(R.id.id_layout_progress);
		m_work_layout = (LinearLayout) m_work_view.findViewById(R.id.layout);
		m_store_layout = (LinearLayout) m_store_view.findViewById(R.id.layout);

		m_views.add(m_work_view);
		m_views.add(m_store_view);
		MyPagerAdapter myPagerAdaper = new MyPagerAdapter(m_views);
		m_viewPager.setAdapter(myPagerAdaper);
		// Starts on the works page, the page the tab handlers color red when selected.
		m_viewPager.setCurrentItem(0);

		m_work_layout_bottom = (LinearLayout) m_work_view.findViewById(R.id.layout2);
		m_store_layout_bottom = (LinearLayout) m_store_view.findViewById(R.id.layout2);
		m_btn_work_checkall = (Button) m_work_view.findViewById(R.id.check_all);
		m_btn_work_nocheckall = (Button) m_work_view.findViewById(R.id.no_check_all);
		m_btn_store_checkall = (Button) m_store_view.findViewById(R.id.check_all);
		m_btn_store_nocheckall = (Button) m_store_view.findViewById(R.id.no_check_all);
	}

	/**
	 * Builds the two-column works grid inside the works page and opens a detail screen on tap;
	 * called once, from the handler, when the load returned at least one work.
	 */
	private void addListwork()
	{
		m_list_work = new GridView(MySelfCollection.this);
		m_list_work.setNumColumns(2);
		m_list_work.setHorizontalSpacing(10);
		m_list_work.setVerticalSpacing(10);
		
		// m_isDeletedWork is passed by value, so later toggles of the field do not reach the
		// adapter through this argument.
		myWorkCollectionAdapter = new MyWorkCollectionAdapter(MySelfCollection.this, m_work_images, m_works, m_screenW,
				m_screenH, m_list_work, m_isDeletedWork);
		m_list_work.setAdapter(myWorkCollectionAdapter);
		m_work_layout.addView(m_list_work);
		
		m_list_work.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				Intent intent = new Intent();
				intent.setClass(MySelfCollection.this, VisitDetail.class);
				// Position indexes m_works directly; every field the detail screen needs travels
				// as an intent extra.
				intent.putExtra("work_name", m_works.get(position).getWork_name());
				intent.putExtra("work_image", m_works.get(position).getWork_image());
				intent.putExtra("work_rate", m_works.get(position).getWork_rate());
				intent.putExtra("work_id", m_works.get(position).getWork_id());
				intent.putExtra("work_seller", m_works.get(position).getSeller_id());
				intent.putExtra("work_pay_num", m_works.get(position).getWork_pay_num());
				intent.putExtra("type", m_works.get(position).getWork_type());
				startActivity(intent);
			}
			
		});
	}

	/**
	 * Builds the sellers list inside the sellers page, starts MyStoreCollectionTask with the
	 * adapter and the list, and routes taps by seller type; called only when the load returned
	 * sellers.
	 */
	private void addListStore()
	{
		m_store_list = new ListView(MySelfCollection.this);
		m_store_list.setDividerHeight(10);
		m_store_list.setCacheColorHint(Color.TRANSPARENT);
		myStoreCollectionAdapter = new MyStoreCollectionAdapter(MySelfCollection.this, m_store_images, m_sellers,
				m_screenW, m_screenH, m_isDeletedStore);
		m_store_list.setAdapter(myStoreCollectionAdapter);
		m_store_layout.addView(m_store_list);
		String[] params = { "", "" };
		new MyStoreCollectionTask(getApplicationContext(), myStoreCollectionAdapter, m_sellers).execute(params);
		System.out.println("添加店铺收藏1");
		
		m_store_list.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// Type 1 opens TeachDetail with teach_ extras; any other type opens StoreDetail
				// with store and seller extras, including the address.
				if(m_sellers.get(position).getSeller_type() == 1)
				{
					Log.i("m_sellers.get(arg2).getSeller_type()","1");
					Intent intent = new Intent();
					intent.setClass(MySelfCollection.this, TeachDetail.class);
					ImageView v = (ImageView)view.findViewById(R.id.id_tech_image); // 需要转成bitmap
					((ImageView)view.findViewById(R.id.id_tech_image)).setDrawingCacheEnabled(true);
					// The row's image is read from its drawing cache, which is why caching is
					// switched on just before.
					Bitmap bit = v.getDrawingCache();
					// Copied before the cache is switched off, because disabling the drawing cache
					// discards the cached bitmap; the copy is what travels in the intent.
					Bitmap bitmapCopy = bit.copy(bit.getConfig() ,true);
					((ImageView)view.findViewById(R.id.id_tech_image)).setDrawingCacheEnabled(false);
					intent.putExtra("bitmap", bitmapCopy);
					intent.putExtra("teach_name", m_sellers.get(position).getSeller_name());
					intent.putExtra("teach_content", m_sellers.get(position).getContent_type());
					intent.putExtra("teach_image", m_sellers.get(position).getSeller_image());
					intent.putExtra("teach_profile", m_sellers.get(position).getSeller_profile());
					intent.putExtra("teach_id", m_sellers.get(position).getSeller_id());
					startActivity(intent);
				}else
				{
					Log.i("m_sellers.get(arg2).getSeller_type()","2");
					Intent intent = new Intent();
					intent.setClass(MySelfCollection.this, StoreDetail.class);
					ImageView v = (ImageView)view.findViewById(R.id.id_tech_image); // 需要转成bitmap
					((ImageView)view.findViewById(R.id.id_tech_image)).setDrawingCacheEnabled(true);
					Bitmap bit = v.getDrawingCache();
					Bitmap bitmapCopy = bit.copy(bit.getConfig() ,true);
					((ImageView)view.findViewById(R.id.id_tech_image)).setDrawingCacheEnabled(false);
					intent.putExtra("bitmap", bitmapCopy);
					intent.putExtra("store_name", m_sellers.get(position).getSeller_name());
					intent.putExtra("store_image_url", m_sellers.get(position).getSeller_image());
					intent.putExtra("content_num", m_sellers.get(position).getContent_type());
					intent.putExtra("store_profile", m_sellers.get(position).getSeller_profile());
					intent.putExtra("seller_id", m_sellers.get(position).getSeller_id());
					intent.putExtra("seller_address", m_sellers.get(position).getSeller_address());
					startActivity(intent);
				}
			}
			
		});
	}

	/**
	 * Hides the header button backgrounds and runs the collection request on a new thread; results
	 * reach the views only through m_handler.
	 */
	private void initData()
	{
		m_btn_delete.getBackground().setAlpha(0);
		m_btn_return.getBackground().setAlpha(0);
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				// The user id comes from the stored userName, with a fixed fallback number when
				// none is stored.
				String path = UrlManage.getUrlServices("/selectCoupons?userId=" + m_share.getString("userName", "13000000000"));
				Socket.get(path, new JsonHttpResponseHandler()
				{
					public void onSuccess(JSONObject response)
					{
						super.onSuccess(response);
						try
						{
							// Any result other than success posts code 2, as do a parse error and
							// a request failure, so one failure toast covers all three.
							String result = response.getString("result");
							Message msg =m_handler.obtainMessage();
							if (result.equals("success"))
							{
								JSONArray workArray = response.getJSONArray("works");
								JSONArray sellerArray = response.getJSONArray("sellers");
								// The lists are replaced here, while the placeholder image lists
								// below are appended to, gaining one entry per work or seller.
								m_works = JsonTools.getAllWorks(workArray);
								m_sellers = JsonTools.getAllsellers(sellerArray);
								
								// Decoded once and shared by every entry; for example, five works
								// give five BitMapClass objects holding the same bitmap.
								Bitmap workPlaceholder = BitmapFactory.decodeResource(getResources(), R.drawable.img_work_bg);
								for(int i = 0 ; i < m_works.size() ; i++)
								{
									BitMapClass workImage = new BitMapClass();
									workImage.setImage(workPlaceholder);
									m_work_images.add(workImage);
								}
								Bitmap storePlaceholder = BitmapFactory.decodeResource(getResources(), R.drawable.img_shop_bg);
								for(int i = 0 ; i < m_sellers.size() ; i++)
								{
									BitMapClass storeImage = new BitMapClass();
									storeImage.setImage(storePlaceholder);
									m_store_images.add(storeImage);
								}
								msg.what =1;
							}else
							{
								msg.what =2;
							}
							// Sent only after both lists and image lists are filled, so the
							// handler sees their final sizes.
							m_handler.sendMessage(msg);
						} catch (JSONException e)
						{
							e.printStackTrace();
							m_handler.sendEmptyMessage(2);
						}					
					}

					@Override
					public void onFailure(Throwable e, String content)
					{
						m_handler.sendEmptyMessage(2);
					}
				});
			}
		};
		thread.start();
	}

	/**
	 * Handler处理事件
	 */
	Handler m_handler = new Handler()
	{
		// Codes: 1 means the load finished, 2 failure, 3 works deleted on the server, and any
		// other value sellers deleted on the server.
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			if(msg.what == 1)
			{
				// Both progress overlays are hidden even when a list is empty, so an empty page
				// shows a blank layout.
				m_work_progress.setVisibility(View.GONE);
				m_work_layout.setVisibility(View.VISIBLE);
				m_store_progress.setVisibility(View.GONE);
				m_store_layout.setVisibility(View.VISIBLE);
				// The empty-list toast shows only for the page in view; an empty list never gets a
				// view, and its delete branch sees size zero and does nothing.
				if(m_works.size() == 0)
				{
					if(m_viewPager.getCurrentItem()==0)
					Toast.makeText(MySelfCollection.this, "亲，您还没有收藏过作品哦！", Toast.LENGTH_SHORT).show();
				}else
				{
					addListwork();
				}
				if(m_sellers.size() == 0)
				{
					if(m_viewPager.getCurrentItem()==1)
					Toast.makeText(MySelfCollection.this, "亲，您还没有收藏过店铺哦！", Toast.LENGTH_SHORT).show();
				}else
				{
					addListStore();
				}
			}else if(msg.what == 2)
			{
				Toast.makeText(MySelfCollection.this, "网络不给力,加载失败！", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 3)
			{
				// The refresh comes only after the server accepts the deletion; the local lists
				// were already trimmed before the request.
				myWorkCollectionAdapter.notifyDataSetChanged();				
			}else
			{
				// Also reached by code 4 from sendDeleteSellers.
				myStoreCollectionAdapter.notifyDataSetChanged();				
			}
		};
	};

	/**
	 * Wires the delete toggle, the select-all and clear-all buttons of each page, the back button
	 * and the two tab labels.
	 */
	private void addListener()
	{
		// 删除
		m_btn_delete.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Acts on whichever page is in view; pressing on an empty page changes nothing,
				// not even the toggle.
				if (m_viewPager.getCurrentItem() == 0)
				{
					if(m_works.size() > 0 )
					{
						if (m_isDeletedWork == false)
						{
							m_isDeletedWork = true;
						} else
						{
							m_isDeletedWork = false;
						}
						if (m_isDeletedWork)
						{
							m_work_layout_bottom.setVisibility(View.VISIBLE);
							for (int i = 0; i < m_works.size(); i++)
							{
								// Checkboxes are found by their position tag; only rows on screen
								// have one, so null results are skipped and off-screen rows rely
								// on the adapter.
								CheckBox check = (CheckBox)m_list_work.findViewWithTag(i);
								if (check != null) check.setVisibility(View.VISIBLE);
							}
						} else
						{
							m_work_layout_bottom.setVisibility(View.GONE);
							// Selection is read from the adapter's static map rather than from the
							// checkboxes, so rows scrolled out of view still count.
							m_isSelected = MyWorkCollectionAdapter.isSelected;
							ArrayList<String> ids = new ArrayList<String>();
							
							// A fixed first entry; the ids.size()>1 test below therefore means at
							// least one real id was added.
							ids.add("0");
							// Snapshot taken before removal, so index j keeps pointing at the
							// original entry while m_works shrinks.
							List<Work> works= new ArrayList<Work>(m_works);
							
							int size = m_works.size();
							for (int i = 0; i < size; i++)
							{
								CheckBox check = (CheckBox)m_list_work.findViewWithTag(i);
								if (check != null) check.setVisibility(View.GONE);
								if (Boolean.TRUE.equals(m_isSelected.get(i)))
								{
									ids.add(String.valueOf(m_works.get(i).getWork_id()));				
								}
							}
							
							// Removes by reference against the snapshot. Example: m_works [A,B,C]
							// with 0 and 2 checked: j=0 removes A, leaving [B,C]; j=2 looks up C
							// in the snapshot and removes it, leaving [B].
							for (int j=0; j<size;j++) {
								if(Boolean.TRUE.equals(m_isSelected.get(j))) {
									for (Iterator<Work> iter = m_works.iterator(); iter.hasNext();) {
										Work s = iter.next();
										if (s ==works.get(j)){
											iter.remove();
										}
									}
								}
							}
							
							// Clears the adapter's shared map as well, so the next delete session
							// starts with nothing checked.
							m_isSelected.clear();
							
							// With nothing checked only the fixed entry is present, so no request
							// is sent and a toast says nothing was selected.
							if(ids.size()>1)
							{
								 sendDeleteWorks(ids);
							}else
							{
								Toast.makeText(MySelfCollection.this, "没有选择删除对象", Toast.LENGTH_SHORT).show();
							}
						}	
					}
				} else
				{
					// The seller branch mirrors the works branch, using m_isDeletedStore,
					// m_isSelectedStore and sendDeleteSellers.
					if(m_sellers.size() > 0 )
					{
						if (m_isDeletedStore == false)
						{
							m_isDeletedStore = true;
						} else
						{
							m_isDeletedStore = false;
						}
						if (m_isDeletedStore)
						{
							m_store_layout_bottom.setVisibility(View.VISIBLE);
							for (int i = 0; i < m_sellers.size(); i++)
							{
								CheckBox check = (CheckBox)m_store_list.findViewWithTag(i);
								if (check != null) check.setVisibility(View.VISIBLE);
							}
						} else
						{
							m_store_layout_bottom.setVisibility(View.GONE);
							for (int i = 0; i < m_sellers.size(); i++)
							{
								CheckBox check = (CheckBox)m_store_list.findViewWithTag(i);
								if (check != null) check.setVisibility(View.GONE);
							}
							
							m_isSelectedStore = MyStoreCollectionAdapter.isSelected;
							ArrayList<String> ids = new ArrayList<String>();
							ids.add("0");
							List<Seller> sellers= new ArrayList<Seller>(m_sellers);
							int size = m_sellers.size();
							for (int i = 0; i < size; i++)
							{
								CheckBox check = (CheckBox)m_store_list.findViewWithTag(i);
								if (check != null) check.setVisibility(View.GONE);
								if (Boolean.TRUE.equals(m_isSelectedStore.get(i)))
								{
									ids.add(String.valueOf(m_sellers.get(i).getSeller_id()));
								}
							}
							
							// Same snapshot-and-reference removal as for works, applied to
							// m_sellers.
							for (int j=0; j<size;j++) {
								if(Boolean.TRUE.equals(m_isSelectedStore.get(j))) {
									for (Iterator<Seller> iter = m_sellers.iterator(); iter.hasNext();) {
										Seller s = iter.next();
										if (s ==sellers.get(j)){
											iter.remove();
										}
									}
								}
							}
							
							m_isSelectedStore.clear();
							
							if(ids.size()>1)
							{
								sendDeleteSellers(ids);
							}else
							{
								Toast.makeText(MySelfCollection.this, "没有选择删除对象", Toast.LENGTH_SHORT).show();
							}
						}	
					}
				}
			}
		});
		// 作品
		m_btn_work_checkall.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Writes true into the adapter map for every index, not only visible rows, so
				// off-screen entries are also deleted on commit.
				for (int i = 0; i < m_works.size(); i++)
				{
					CheckBox check = (CheckBox) m_list_work.findViewWithTag(i);
					if (check != null) check.setChecked(true);
					MyWorkCollectionAdapter.isSelected.put(i, true);
				}
			}
		});

		m_btn_work_nocheckall.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Same loop, setting every index to false.
				for (int i = 0; i < m_works.size(); i++)
				{
					CheckBox check = (CheckBox) m_list_work.findViewWithTag(i);
					if (check != null) check.setChecked(false);
					MyWorkCollectionAdapter.isSelected.put(i, false);

				}
			}
		});
		// 店铺
		m_btn_store_checkall.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				for (int i = 0; i < m_sellers.size(); i++)
				{
					CheckBox check = (CheckBox) m_store_list.findViewWithTag(i);
					if (check != null) check.setChecked(true);
					MyStoreCollectionAdapter.isSelected.put(i, true);
				}
			}
		});

		m_btn_store_nocheckall.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				for (int i = 0; i < m_sellers.size(); i++)
				{
					CheckBox check = (CheckBox) m_store_list.findViewWithTag(i);
					if (check != null) check.setChecked(false);
					MyStoreCollectionAdapter.isSelected.put(i, false);
				}
			}
		});
		// 其他
		m_btn_return.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		m_work_text.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The selected tab's text turns red and the other's black before the pager
				// switches.
				m_work_text.setTextColor(0xffff0000);
				m_store_text.setTextColor(0xff000000);
				m_viewPager.setCurrentItem(0);
			}
		});
		m_store_text.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_work_text.setTextColor(0xff000000);
				m_store_text.setTextColor(0xffff0000);
				m_viewPager.setCurrentItem(1);
			}
		});
	}

	/**
	 * Sends the chosen work ids to the server from a new thread with couponType 1; only a success
	 * reply posts code 3.
	 */
	protected void sendDeleteWorks(ArrayList<String> ids)
	{
		Thread thread =new Thread(){
			@Override
			public void run()
			{
				super.run();
				String path = UrlManage.getUrlServices("/deleteCoupons?");
				RequestParams param = new RequestParams();
				// ids is captured by the anonymous thread; each commit builds a fresh list and
				// does nothing with it after this call.
				param.put("ids", ids);
				param.put("userId", m_share.getString("userName","13000000000"));
				param.put("couponType", "1");
				Socket.get(path, param, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(JSONObject response)
					{
						super.onSuccess(response);
						Message msg = m_handler.obtainMessage();
						msg.what = 3;
						m_handler.sendMessage(msg);
					}
					
				});
			}
		};
		thread.start();
	}

	/**
	 * Same request as sendDeleteWorks but with couponType 2 and reply code 4, which the handler's
	 * last branch turns into a store adapter refresh.
	 */
	protected void sendDeleteSellers(ArrayList<String> ids)
	{
		Thread thread =new Thread(){
			@Override
			public void run()
			{
				super.run();
				String path = UrlManage.getUrlServices("/deleteCoupons?");
				RequestParams param = new RequestParams();
				param.put("ids", ids);
				param.put("userId", m_share.getString("userName","13000000000"));
				param.put("couponType", "2");
				Socket.get(path, param, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(JSONObject response)
					{
						super.onSuccess(response);
						Message msg = m_handler.obtainMessage();
						msg.what = 4;
						m_handler.sendMessage(msg);
					}
					
				});
			}
		};
		thread.start();
	}
}

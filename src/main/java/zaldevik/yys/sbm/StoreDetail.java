/*
 * Shows one seller's store page. The header text and image come from the launching Intent, while
 * the seller's works and comments are fetched over HTTP. Two background threads load the works and
 * the comments and post messages with what 1 and 2 to m_handler, which builds the GridView and
 * ListView on the main thread. The progress overlay hides once two messages have been handled.
 * Comments are kept in one full list and three category lists, and the four tab labels (view tags
 * 2 to 5) choose which list feeds the ListView. Writing a comment opens ComentCommit for a result,
 * and the coupon button posts a collect request whose outcome reaches the handler as what 3, 4 or
 * 5.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.java.BitMapClass;
import zaldevik.yys.java.MyVisitAdapter;
import zaldevik.yys.jsontool.JsonTools;
import zaldevik.yys.pojo.Content;
import zaldevik.yys.pojo.Work;
import zaldevik.yys.socket.HttpUtils;
import zaldevik.yys.socket.Socket;
import zaldevik.yys.socket.UrlManage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.common.logging.Log;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreDetail extends Activity
{
	ImageButton m_btn_return; 
	ImageButton m_btn_coupon;
	/**
	 * Screen size in pixels, read in onCreate and passed to MyVisitAdapter when the works grid is
	 * built.
	 */
	int m_screenWidth;
	int m_screenHeigh;
	GridView  m_gridview; 
	Intent m_intent;
	/**
	 * Created only in the handler's what 2 branch, once comments arrive, and reused by every later
	 * addContentItem call.
	 */
	ListView m_listview;
	
	RelativeLayout m_progress;
	RelativeLayout m_relative;
	
	TextView m_store_tile;
	TextView m_store_name;
	TextView m_store_address;
	TextView m_store_content_num;
	ImageView m_store_image;
	TextView m_store_profile;
	LinearLayout m_layout_work;
	
	/**
	 * Not focusable, so tapping it opens ComentCommit instead of accepting typed text.
	 */
	EditText contentEdit;
	LinearLayout m_layout_coment;
	
	
	TextView m_content;
	TextView m_content1;
	TextView m_content2;
	TextView m_content3;
	TextView m_content4;
	
	MyVisitAdapter m_myStoreAdapter;
	MyItemAdapter m_myItemAdapter;
	
	SharedPreferences m_share;
	/**
	 * Replaced wholesale by the works thread; m_images is filled in the same order, so index i in
	 * both lists refers to the same work.
	 */
	List<Work>m_works = new ArrayList<Work>();
	/**
	 * Every comment of the store. It is replaced by the comments callback and then appended to
	 * when a new comment comes back from ComentCommit.
	 */
	List<Content>m_contents = new ArrayList<Content>();
	ArrayList<BitMapClass> m_images = new ArrayList<BitMapClass>();
	LinearLayout m_layout_content;
	
	/**
	 * Counts messages handled by m_handler; when it reaches 2 the progress layout is hidden and
	 * the content layout shown.
	 */
	int threadNum = 0;
	
	
	/**
	 * Category lists split by content type: 5 goes to good, 0 to bad, and other types to the
	 * middle list.
	 */
	List<Content>m_contents_good = new ArrayList<Content>();
	List<Content>m_contents_bed = new ArrayList<Content>();
	List<Content>m_contents_mille = new ArrayList<Content>();
	
	/**
	 * Counts shown in the tab labels; they grow on the initial split and on each new comment of a
	 * matching type.
	 */
	int goodContent = 0;
	int bedContent = 0;
	int milleContent = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_detail);
		m_share = getSharedPreferences("login", MODE_PRIVATE);
		
		DisplayMetrics dm = new DisplayMetrics();
		// Measured before initView and initData so the works grid, built later in the handler, has
		// the screen size.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		m_screenWidth = dm.widthPixels;
		m_screenHeigh = dm.heightPixels;
		
		m_intent = getIntent();
		
		// initView must run first because initData and addListener use the views it looks up.
		initView();
		initData();
		
		addListener();

	}
	private void initView()
	{
		m_progress = (RelativeLayout)findViewById(R.id.id_layout_progress);
		m_relative = (RelativeLayout)findViewById(R.id.id_layout_relative);
		
		m_btn_return = (ImageButton )findViewById(R.id.btn_return);
		m_btn_coupon = (ImageButton)findViewById(R.id.btn_coupon);
		m_btn_coupon.getBackground().setAlpha(0);
		
		
		
		m_store_tile= (TextView )findViewById(R.id.id_text_store_tile);
		m_store_name= (TextView )findViewById(R.id.store_name);
		m_store_address= (TextView )findViewById(R.id.store_address);
		m_store_content_num= (TextView )findViewById(R.id.contentnum);
		
		m_store_image= (ImageView)findViewById(R.id.store_image);
		m_store_profile= (TextView )findViewById(R.id.profile_content);
		m_layout_work= (LinearLayout)findViewById(R.id.id_layout_linear);
		
		m_content = (TextView )findViewById(R.id.content_num);
		
		m_content1 = (TextView )findViewById(R.id.content1);
		m_content2 = (TextView )findViewById(R.id.content2);
		m_content3 = (TextView )findViewById(R.id.content3);
		m_content4 = (TextView )findViewById(R.id.content4);
		
		// Tags are the ids that MyOnClickListenter switches on: 2 is all, 3 good, 4 middle and 5
		// bad. Tag 1 is the return button and tag 6 the coupon button, both set in initData.
		m_content1.setTag(2);
		m_content2.setTag(3);
		m_content3.setTag(4);
		m_content4.setTag(5);
		
		
		m_layout_content = (LinearLayout )findViewById(R.id.id_content_item);
		m_layout_coment = (LinearLayout)findViewById(R.id.layout6);
		
	}
	
	private void initData()
	{
		m_btn_return.getBackground().setAlpha(0);
		m_btn_return.setTag(1);
		
		m_btn_coupon.setTag(6);
		
		m_store_tile.setText(m_intent.getStringExtra("store_name"));
		m_store_name.setText(m_intent.getStringExtra("store_name"));
		// Falls back to 4.5 when the Intent carries no content_num extra.
		m_store_content_num.setText("店铺评分："+m_intent.getDoubleExtra("content_num", 4.5)+"分");
		m_store_address.setText("所在地址："+m_intent.getStringExtra("seller_address"));
		m_store_profile.setText(m_intent.getStringExtra("store_profile"));
		
		Bitmap bit = m_intent.getParcelableExtra("bitmap");
		
		// A missing bitmap extra shows the bundled shop background instead.
		if(bit == null)
		{
			m_store_image.setImageResource(R.drawable.img_shop_bg);
		}
		else
		{
			m_store_image.setImageBitmap(bit);
		}
		
		// Both fetches start here and run in parallel; their messages may reach the handler in
		// either order.
		addGridWorks();
		addListContents();
		addComent();
		
	}
	
	
	private void addComent()
	{
		
		// Inflates the comment bar and appends it to the layout6 container.
		View view = LayoutInflater.from(this).inflate(R.layout.content, null);
		
		Button sendButton = (Button)view.findViewById(R.id.send_button);
		
		contentEdit = (EditText)view.findViewById(R.id.content_edit);
		
		m_layout_coment.addView(view);
		
		contentEdit.setClickable(true);
		contentEdit.setFocusable(false);
		contentEdit.setFocusableInTouchMode(false);
		contentEdit.setCursorVisible(false);
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// The send button only shows the "content cannot be empty" toast, because input
				// happens in ComentCommit.
				Toast.makeText(StoreDetail.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			}
		});
		contentEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(StoreDetail.this, ComentCommit.class);
				// Seller id defaults to 1 and user name to a fixed number when no extra or stored
				// login value is present.
				intent.putExtra("sellerId", m_intent.getIntExtra("seller_id", 1));
				intent.putExtra("userName", m_share.getString("userName", "13800000000"));
				startActivityForResult(intent, 1);
				
			}
		});
		
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Handles only request code 1 from the comment bar, and only when ComentCommit returned
		// result code 1.
		if(requestCode == 1 && resultCode == 1)
		{
			
			Content content = new Content();
			
			content.setContent_coment(data.getStringExtra("coment"));			
			// A missing comentType defaults to 3, which the switch below files as a middle
			// comment.
			content.setContent_type(data.getIntExtra("comentType", 3));
			content.setUser_name(m_share.getString("userName", "13800000000"));
			Date date = new Date();
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			content.setContent_date(format.format(date));
			
			// Types 5, 3 and 0 go into a category list and bump its tab label, so a returned type
			// 3 with two middle comments already makes the label "中评（3）". Any other type is added
			// only to the full list below.
			switch (content.getContent_type())
			{
			case 5:
				m_contents_good.add(content);
				m_content2.setText("好评（"+(++goodContent)+"）");
				break;
			case 3:
				m_contents_mille.add(content);
				m_content3.setText("中评（"+(++milleContent)+"）");
				break;
			case 0:
				m_contents_bed.add(content);
				m_content4.setText("差评（"+(++bedContent)+"）");
				break;
			}
			
			m_contents.add(content);
			// Rebuilds the list from the full comment list, whatever tab was selected before.
			addContentItem(m_contents);
			m_content.setText("（"+m_contents.size()+"）");
			m_content1.setText("全部（"+m_contents.size()+"）");
		}
	}
	
	
	/**
	 * Builds a fresh adapter for the given list and gives the ListView a fixed height equal to its
	 * content, so every row shows without the list scrolling on its own.
	 */
	protected void addContentItem(List<Content> contents)
	{
		m_myItemAdapter = new MyItemAdapter(this, contents);
		m_listview.setAdapter(m_myItemAdapter);
		m_listview.setDividerHeight(15);
		
		// size the list to its full content height
		int heigh = 0;
		for(int i=0;i<contents.size();i++)
		{
			View view = m_myItemAdapter.getView(i, null, m_listview);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			view.measure(0, 0);
			heigh+=view.getMeasuredHeight()+15;
		}
		// Three rows of 100 px give 3 × (100 + 15) + 50 = 395 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,heigh+50);
		m_listview.setLayoutParams(params);
		
	}
	private void addGridWorks()
	{
		Thread thread_getWork = new Thread()
		{
			
			
			@Override
			public void run()
			{
				super.run();
				// Blocking HTTP call, made on this worker thread rather than the main thread.
				String url = UrlManage.getUrlServices("/getSelfWork?sellerId="+m_intent.getIntExtra("seller_id", 1));
				Log.i("getSelfWork", url);
				
				String json = HttpUtils.getJsonContent(url);
				System.out.println(json);
				m_works = JsonTools.getSelfWorks("result", json);
				
				
				// One placeholder bitmap per work keeps m_images the same length as m_works for
				// the grid adapter.
				for(int i=0;i<m_works.size();i++)
				{
					
					BitMapClass bean = new BitMapClass();
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_work_bg);
					bean.setImage(bitmap);
					
					
					m_images.add(bean);
				}
				
				
				
				Message msg = m_handler.obtainMessage();
				msg.what = 1;
				System.out.println("进入请求个人作品");
				// what 1 tells the handler the works are ready.
				m_handler.sendMessage(msg);
			}
		};
		
		thread_getWork.start();
		
		
		
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// The item adapter exists only after comments have been shown at least once.
		if(m_myItemAdapter != null)
		{
			m_myItemAdapter.notifyDataSetInvalidated();
		}
	}
	private void addListContents()
	{

		Thread thread_getContent = new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				
				String url = UrlManage.getUrlServices("/getAllContent?sellerId="+m_intent.getIntExtra("seller_id", 1));
				System.out.println(url);
				
				System.out.println("进入请求评论2");
				Socket.get(url, new JsonHttpResponseHandler()
				{
					@Override
					public void onSuccess(JSONArray response)
					{
						System.out.println(response);
						// Only the JSONArray overload of onSuccess is overridden, so other
						// response shapes send no what 2 message.
						m_contents = JsonTools.getAllContent(response);
						
						System.out.println("进入请求评论");
						
						Message msg = m_handler.obtainMessage();
						System.out.println("进入请求评论");
						msg.what = 2;
						m_handler.sendMessage(msg);
						super.onSuccess(response);
					}
				});
			}
		};
		
		thread_getContent.start();
		
	}
	
	
	
	
	
	/**
	 * Shows a given comment list. It keeps the list reference it was built with, so addContentItem
	 * makes a new adapter to switch lists.
	 */
	class MyItemAdapter extends BaseAdapter
	{
		Context m_context;
		List<Content> m_contents;
		
		
		public MyItemAdapter(Context context, List<Content>contents)
		{
			this.m_context = context;
			m_contents = contents;
		}
		
		@Override
		public int getCount()
		{
			return m_contents.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return null;
		}
		
		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// View holder pattern: a new row caches its TextViews in its tag, and recycled rows
			// read them back.
			ContentHodler contentHodler = null;
			if(convertView==null)
			{
				convertView = LayoutInflater.from(m_context).inflate(R.layout.teach_detail_item, null);
				contentHodler = new ContentHodler();
				contentHodler.content_date = (TextView )convertView.findViewById(R.id.contentDate);
				contentHodler.userName = (TextView )convertView.findViewById(R.id.contenter);
				contentHodler.contentComent= (TextView )convertView.findViewById(R.id.contentComent);
				contentHodler.contentType = (TextView )convertView.findViewById(R.id.contentType);
				convertView.setTag(contentHodler);
			}
			else
			{
				
				contentHodler = (ContentHodler)convertView.getTag();
			}
			
			contentHodler.userName.setText(m_contents.get(position).getUser_name());
			
			int contentType = m_contents.get(position).getContent_type();
			
			// Same mapping as the category split: 5 is good, 0 is bad, and any other value is
			// middle.
			if(contentType==5)
			{
				contentHodler.contentType.setText("好评");
			}
			else if(contentType==0)
			{
				contentHodler.contentType.setText("差评");
			}
			else 
			{
				
				contentHodler.contentType.setText("中评");
			}
			
			
			
			
			contentHodler.content_date.setText(m_contents.get(position).getContent_date());
			contentHodler.contentComent.setText(m_contents.get(position).getContent_coment());
			return convertView;
		}
		
		
		
	}
	/**
	 * Caches the four TextViews of one comment row.
	 */
	class ContentHodler
	{
		TextView userName;
		TextView content_date;
		TextView contentComent;
		TextView contentType;
	}
	
	private void addListener()
	{
		MyOnClickListenter myOnClickListenter = new MyOnClickListenter ();
		
		m_btn_return.setOnClickListener(myOnClickListenter);
		m_btn_coupon.setOnClickListener(myOnClickListenter);
		
		
		m_content1.setOnClickListener(myOnClickListenter);
		m_content2.setOnClickListener(myOnClickListenter);
		m_content3.setOnClickListener(myOnClickListenter);
		m_content4.setOnClickListener(myOnClickListenter);
	}
	
	class MyOnClickListenter implements View.OnClickListener
	{
		
		@Override
		public void onClick(View v)
		{
			// Every view given this listener has an Integer tag set in initView or initData.
			int i = (Integer)v.getTag();
			switch (i)
			{
			case 1:
				finish();
				break;
			case 2:
				// The selected tab turns rgb(235, 105, 84) and the other three turn black, and
				// then the list is rebuilt from that tab's comments.
				m_content1.setTextColor(Color.rgb(235, 105, 84));
				m_content2.setTextColor(Color.rgb(0, 0, 0));
				m_content3.setTextColor(Color.rgb(0, 0, 0));
				m_content4.setTextColor(Color.rgb(0, 0, 0));
				addContentItem(m_contents);
				break;
			case 3:
				m_content1.setTextColor(Color.rgb(0, 0, 0));
				m_content2.setTextColor(Color.rgb(235, 105, 84));
				m_content3.setTextColor(Color.rgb(0, 0, 0));
				m_content4.setTextColor(Color.rgb(0, 0, 0));
				addContentItem(m_contents_good);
				
				break;
			case 4:
				m_content1.setTextColor(Color.rgb(0, 0, 0));
				m_content2.setTextColor(Color.rgb(0, 0, 0));
				m_content3.setTextColor(Color.rgb(235, 105, 84));
				m_content4.setTextColor(Color.rgb(0, 0, 0));
				addContentItem(m_contents_mille);
				break;
			case 5:
				m_content1.setTextColor(Color.rgb(0, 0, 0));
				m_content2.setTextColor(Color.rgb(0, 0, 0));
				m_content3.setTextColor(Color.rgb(0, 0, 0));
				m_content4.setTextColor(Color.rgb(235, 105, 84));
				addContentItem(m_contents_bed);
				break;
			case 6:
				Thread thread_getCoupon = new Thread()
				{

					@Override
					public void run()
					{
						super.run();
						// The stored user name is sent as userId, with couponType 2 and the seller
						// id as couponThing.
						String url = UrlManage.getUrlServices("/insertCoupons?userId="+m_share.getString("userName", "13800000000")+"&couponType=2&couponThing="+m_intent.getIntExtra("seller_id", 1));
						Socket.get(url, new JsonHttpResponseHandler()
						{

							
							@Override
							public void onSuccess(JSONObject response)
							{
								super.onSuccess(response);
								
								Message msg = m_handler.obtainMessage();
								try
								{
									String result = response.getString("result");
									// A result of success maps to what 3, fail to what 4, and any
									// other string to what 5.
									if(result.equals("success"))
									{
										msg.what = 3;
									}
									else if(result.equals("fail"))
									{
										msg.what = 4;
									}
									else {
										msg.what = 5;
									}
									m_handler.sendMessage(msg);
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						});
					}
				};
				thread_getCoupon.start();
				break;
				

			default:
				break;
			}
		}
		
	}
	
	
	/**
	 * Runs on the thread that created the Activity. It builds the grid on what 1, the comment list
	 * on what 2, and shows coupon toasts for the other values.
	 */
	Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			threadNum++;
			
			// both the works and the comments have arrived
			if(threadNum==2)
			{
				m_progress.setVisibility(View.GONE);
				m_relative.setVisibility(View.VISIBLE);
				System.out.println("隐藏");
			}
			super.handleMessage(msg);
			
			if(msg.what==1)
			{
				System.out.println("进程1--------------》》》》》");
				// A store with no works shows a text line in place of the grid.
				if(m_works.size()<=0)
				{
					TextView textView = new TextView(StoreDetail.this);
					textView.setText("暂时还没有上传作品！");
					m_layout_work.addView(textView);
				}
				else
				{
					m_gridview = new GridView(StoreDetail.this);
					m_layout_work.addView(m_gridview);
					System.out.println("出线程");
					m_myStoreAdapter = new MyVisitAdapter(StoreDetail.this, m_images,m_works,m_screenWidth,m_screenHeigh,m_gridview);
					m_gridview.setAdapter(m_myStoreAdapter);
					m_gridview.setNumColumns(2);
					m_gridview.setHorizontalSpacing(10);
					m_gridview.setVerticalSpacing(10);
					LinearLayout.LayoutParams layoutParams;
					// Only the first item is measured, so every grid row is taken to have that
					// height.
					View item = m_myStoreAdapter.getView(0, null,m_gridview);
					item.measure(0, 0);
					
					int height = 0; 
					
					// Rows equal works/2 rounded up, with 20 px added per row for spacing. Five
					// works with 200 px items give 220 × 3 = 660 px.
					if (m_works.size()%2==0)
					{
						height = (item.getMeasuredHeight()+20)*m_works.size()/2;
						
					}
					else
					{
						height = (item.getMeasuredHeight()+20)*(m_works.size()/2+1);
						
					}
					layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
					m_gridview.setLayoutParams(layoutParams);
					
					
					m_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id)
						{
							Intent intent = new Intent();
							intent.setClass(StoreDetail.this, VisitDetail.class);
							intent.putExtra("work_name",m_works.get(position).getWork_name());
							intent.putExtra("work_image",m_works.get(position).getWork_image());
							intent.putExtra("work_rate",m_works.get(position).getWork_rate());
							intent.putExtra("work_id",m_works.get(position).getWork_id());
							intent.putExtra("work_seller",m_works.get(position).getSeller_id());
							intent.putExtra("work_pay_num",m_works.get(position).getWork_pay_num());
							// type 2 is passed along with the work fields to VisitDetail.
							intent.putExtra("type",2);
							startActivity(intent);
							
						}
					});
				}
				
			}
			else if(msg.what ==2)
			{
				System.out.println("进程2--------------》》》》》");
				
				System.out.println("m_content.setText( + m_contents.size() + );");
				System.out.println(m_contents.size());
				m_content.setText("（"+m_contents.size()+"）");
				
				// Splits the fetched comments into the three category lists and counts them for
				// the tab labels.
				for(Content content:m_contents)
				{
					if(content.getContent_type()==5)
					{
						goodContent++;
						m_contents_good.add(content);
					}
					else if(content.getContent_type()==0)
					{
						bedContent++;
						m_contents_bed.add(content);
					}
					else {
						milleContent++;
						m_contents_mille.add(content);
					}
				}
				
				m_content1.setText("全部（"+m_contents.size()+"）");
				m_content2.setText("好评（"+goodContent+"）");
				m_content3.setText("中评（"+milleContent+"）");
				m_content4.setText("差评（"+bedContent+"）");
				
				
				m_listview = new ListView(StoreDetail.this);
				m_layout_content.addView(m_listview);
				
				// Shows the full list first, matching the "全部" tab.
				addContentItem(m_contents);
				
				
			}
			else if(msg.what==3)
			{
				Toast.makeText(StoreDetail.this, "收藏成功！",Toast.LENGTH_SHORT).show();
			}
			else if(msg.what==4)
			{
				Toast.makeText(StoreDetail.this, "收藏失败！",Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Reached for what 5, the collect result that is neither success nor fail.
				Toast.makeText(StoreDetail.this, "已收藏，可以进我的收藏查看",Toast.LENGTH_SHORT).show();
			}
			
		}
		
		
	};
	
}

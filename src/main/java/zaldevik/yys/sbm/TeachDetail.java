/*
 * Shows one seller's detail page. The header fields come straight from the launching Intent. Two
 * background loads fetch the seller's works and all comments, then post what=1 and what=2 to
 * m_handler on the UI thread. The handler builds a two-column works grid and a comments list,
 * sorts comments into good, middle and bad buckets, and swaps the progress layout for the content
 * once both loads have counted. Tagged views share one click listener whose integer tag selects
 * finish, a comment filter or a coupon request, and the coupon answers return as what=3 to 5. A
 * comment written in ComentCommit comes back through onActivityResult and is added to the lists
 * and counters locally.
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
import android.view.View.OnClickListener;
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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeachDetail extends Activity {
	ImageButton m_btn_return, m_btn_coupon;
	TextView   m_teach_tile, m_teach_name, m_teach_profile, m_content1, m_content2, m_content3, m_content4, m_content;
	RatingBar m_teach_content;
	LinearLayout m_layout_work, m_layout_content, m_layout_coment;
	ImageView m_teach_image;
	ListView m_listview;
	
	Intent   m_intent;
	GridView m_gridview_work;
	/**
	 * Replaced wholesale by the works thread; the handler and the grid's item click read it by
	 * position.
	 */
	List<Work> m_works = new ArrayList<Work>();
	/**
	 * One placeholder bitmap per work, in the same order as m_works, handed to MyVisitAdapter.
	 */
	ArrayList<BitMapClass>  m_work_images = new ArrayList<BitMapClass>(); 
	MyVisitAdapter m_myteachadapter;
	int      m_screenWidth, m_screenHeigh ;
	Bitmap   m_bitmap;
	/**
	 * Holds every comment, while the three lists below hold its buckets; all are filled in the
	 * what==2 branch and appended to in onActivityResult.
	 */
	List<Content> m_contents = new ArrayList<Content>();
	List<Content> m_contents_good = new ArrayList<Content>();
	List<Content> m_contents_bed = new ArrayList<Content>();
	List<Content> m_contents_mille = new ArrayList<Content>();
	/**
	 * Counters mirror the bucket sizes and feed the tab labels; they are only ever incremented.
	 */
	int goodContent = 0;
	int bedContent = 0;
	int milleContent = 0;
	MyItemAdapter m_myItemAdapter;
	RelativeLayout m_progress, m_relative;
	EditText contentEdit;
	SharedPreferences m_share;
	/**
	 * Counts finished loads; reaching 2 reveals the content.
	 */
	int threadNum = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teach_detail);
		m_intent = getIntent();
		// The stored "userName" is used for the coupon request and new comments, with the fixed
		// default when absent.
		m_share = getSharedPreferences("login", MODE_PRIVATE);
		DisplayMetrics dm=new DisplayMetrics();  
	    getWindowManager().getDefaultDisplay().getMetrics(dm);  
	    m_screenWidth = dm.widthPixels;
	    m_screenHeigh = dm.heightPixels;
		// initView must run first because initData and addListener dereference the view fields it
		// sets.
		initView();
		initData();
		addListener();
	}
	private void initView()
	{
		m_btn_coupon = (ImageButton)findViewById(R.id.btn_coupon);
		m_btn_coupon.getBackground().setAlpha(0);
		// The shared listener switches on this integer tag, and 6 means coupon request.
		m_btn_coupon.setTag(6);
		m_progress = (RelativeLayout)findViewById(R.id.id_layout_progress);
		m_relative = (RelativeLayout)findViewById(R.id.id_layout_relative);
		m_btn_return = (ImageButton)findViewById(R.id.btn_return);
		m_teach_tile = (TextView)findViewById(R.id.id_text_teach_tile);
		m_teach_image = (ImageView)findViewById(R.id.id_teach_image);
		m_teach_name = (TextView)findViewById(R.id.id_teach_name);
		m_teach_profile = (TextView)findViewById(R.id.profile_content);
		m_teach_content = (RatingBar)findViewById(R.id.id_teach_content);
		m_layout_work = (LinearLayout)findViewById(R.id.id_layout_linear);
		
		m_content = (TextView)findViewById(R.id.content_num);
		m_content1 = (TextView)findViewById(R.id.content1);
		m_content2 = (TextView)findViewById(R.id.content2);
		m_content3 = (TextView)findViewById(R.id.content3);
		m_content4 = (TextView)findViewById(R.id.content4);
		
		
		// Tags 2 to 5 select the all, good, middle and bad comment filters in MyOnClickListenter.
		m_content1.setTag(2);
		m_content2.setTag(3);
		m_content3.setTag(4);
		m_content4.setTag(5);
		m_layout_content = (LinearLayout)findViewById(R.id.id_content_item);
		m_layout_coment = (LinearLayout)findViewById(R.id.layout7);
	}
	private void initData()
	{
		m_teach_tile.setText(m_intent.getStringExtra("teach_name"));
		m_btn_return.getBackground().setAlpha(0);
		m_btn_return.setTag(1);
		m_teach_name.setText(m_intent.getStringExtra("teach_name"));
		// Falls back to 4.5 stars when the extra is missing.
		m_teach_content.setRating((float)m_intent.getDoubleExtra("teach_content", 4.5));
		m_teach_profile.setText(m_intent.getStringExtra("teach_profile"));
		Bitmap bit = m_intent.getParcelableExtra("bitmap");
		// Without a bitmap extra, the placeholder drawable is shown instead.
		if(bit == null) m_teach_image.setImageResource(R.drawable.img_shop_bg);
		else
			m_teach_image.setImageBitmap(bit);
		// The first two calls start asynchronous loads, while addComent builds its bar
		// synchronously.
		addGridWorks();
		addContentData();
		addComent();
	}
	private void addGridWorks()
	{
		Thread thread = new Thread(){
			public void run()
			{
				
				// The seller id defaults to 1 when the extra is missing; the same default is used
				// by every request here.
				String path = "/getSelfWork?sellerId=" + m_intent.getIntExtra("teach_id", 1);
				String  address = UrlManage.getUrlServices(path);
				// Blocking HTTP fetch, which is why this runs off the UI thread; the works are
				// parsed from the "result" key.
				String result = HttpUtils.getJsonContent(address);
				m_works = JsonTools.getSelfWorks("result", result);
				// Adds one default image per work so the adapter has a bitmap for every index.
				for(int index = 0; index < m_works.size(); index++)
				{
					
			        BitMapClass bean = new BitMapClass(); 
			        // 每个作品先使用默认图片
			       Bitmap bitmap=BitmapFactory.decodeResource(getResources(),
			                R.drawable.img_work_bg);
			        bean.setImage(bitmap);
			        m_work_images.add(bean);
				}
				// what=1 tells the handler that m_works and m_work_images are ready; views are
				// touched only there.
				Message msg = m_handler.obtainMessage();
				msg.what =1;
				System.out.println("进入请求个人作品");
				m_handler.sendMessage(msg);
			}
		};
		thread.start();
	}
	class MyOnClickListenter implements OnClickListener
	{

		@Override
		public void onClick(View v) {
			// Every view registered with this listener was given an int tag in initView or
			// initData.
			int index = (Integer)v.getTag();
			switch(index)
			{
			case 1:
				TeachDetail.this.finish();
				break;
			// Each filter case paints its own tab rgb(235,105,84), resets the other three to black
			// and rebuilds the list from its bucket: 3 is good, 4 middle, 5 bad, 2 all.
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
			case 2:
				m_content1.setTextColor(Color.rgb(235, 105, 84));
				m_content2.setTextColor(Color.rgb(0, 0, 0));
				m_content3.setTextColor(Color.rgb(0, 0, 0));
				m_content4.setTextColor(Color.rgb(0, 0, 0));
				addContentItem(m_contents);
				break; 
				// 获取优惠券
			case 6:
				// The request is started from a new thread, and its answer arrives through the
				// response handler.
				Thread thread = new Thread()
				{
					public void run()
					{
						super.run();
						// couponType is fixed at 2, and couponThing carries the seller id.
						String path = "/insertCoupons?userId=" + m_share.getString("userName", "00000000000") + 
								"&couponType=2&couponThing=" + m_intent.getIntExtra("teach_id", 1) ;
						String url = UrlManage.getUrlServices(path);
						Socket.get(url, new JsonHttpResponseHandler()
						{
							public void onSuccess(JSONObject response) {
								super.onSuccess(response);
								Message msg = m_handler.obtainMessage();
								try {
									String result = response.getString("result");
									// Maps the reply: "success" gives 3, "fail" gives 4 and any
									// other value gives 5; a JSONException sends no message.
									if(result.equals("success"))
									{
										msg.what = 3;
									}
									else if(result.equals("fail"))
									{
										msg.what = 4;
									}
									else
									{
										msg.what = 5;
									}
									m_handler.sendMessage(msg);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								

							}
							
						});
					}
				};
				thread.start();
				break;
			}	
		}
		
	}
    private void addListener()
    {
    	MyOnClickListenter onClickListenter = new MyOnClickListenter();
    	m_btn_return.setOnClickListener(onClickListenter);
    	m_content1.setOnClickListener(onClickListenter);
    	m_content2.setOnClickListener(onClickListenter);
    	m_content3.setOnClickListener(onClickListenter);
    	m_content4.setOnClickListener(onClickListenter);
    	m_btn_coupon.setOnClickListener(onClickListenter);
    }
	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread and may
	 * change views.
	 */
	Handler m_handler = new Handler()
	 {
		@Override
	 	public void  handleMessage(Message msg)
	 	{
			// only the two loads count, not the coupon's answers
			if(msg.what <= 2) threadNum ++;
			// Checked on every message; coupon replies leave threadNum at 2, so they only re-apply
			// the same visibility.
			if(threadNum == 2)
			{
				m_progress.setVisibility(View.GONE);
				m_relative.setVisibility(View.VISIBLE);
				 System.out.println("隐藏");
			}
	 		if(msg.what ==1 )
	 		{
	 			System.out.println("进程1--------------》》》》》");
	 			// With no works, a plain text line replaces the grid.
	 			if(m_works.size() <= 0 )
	 			{
	 				TextView text = new TextView(TeachDetail.this);
	 				text.setText("暂时还没有上传作品！");
	 				m_layout_work.addView(text);
	 			}
	 			else
	 			{
	 			m_gridview_work = new GridView(TeachDetail.this);
	 			m_layout_work.addView(m_gridview_work);
	 			System.out.println("出线程");
	 			m_myteachadapter = new MyVisitAdapter(TeachDetail.this,m_work_images, m_works, m_screenWidth
	 					,m_screenHeigh,m_gridview_work);
	 			m_gridview_work.setAdapter(m_myteachadapter);
	  
	 			m_gridview_work.setNumColumns(2);

	 			 m_gridview_work.setHorizontalSpacing(10);
	 			 m_gridview_work.setVerticalSpacing(10); 
	 	        // Measures the first cell with unspecified constraints and treats every cell as
	 	        // that tall, because the grid gets an explicit height below.
	 	        View v = m_myteachadapter.getView(0, null, m_gridview_work);
	 	        v.measure(0,0);
	 			int height = 0;
	 			// Rows are ceil(n/2), and each adds the cell height plus 20. For 5 works with
	 			// 200px cells, that gives 3 rows, 220 * 3 = 660.
	 			if(m_works.size()%2 == 0)
	 			{
	 				height =  (v.getMeasuredHeight()+20)* (m_works.size()/2);
	 			}
	 			else
	 				height = (v.getMeasuredHeight()+20)* (m_works.size()/2 + 1);
	 			LinearLayout.LayoutParams lp = 
	 		    		new	LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
	 			m_gridview_work.setLayoutParams(lp);
	 			// The position indexes m_works directly, which matches the adapter's order.
	 			m_gridview_work.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
			    		Intent intent = new Intent();
			    		intent.setClass(TeachDetail.this, VisitDetail.class);
			    		intent.putExtra("work_name", m_works.get(position).getWork_name());
			    		intent.putExtra("work_image", m_works.get(position).getWork_image());
			    		intent.putExtra("work_rate", m_works.get(position).getWork_rate());
			    		intent.putExtra("work_id", m_works.get(position).getWork_id());
			    		intent.putExtra("work_seller", m_works.get(position).getSeller_id());
			    		intent.putExtra("work_pay_num", m_works.get(position).getWork_pay_num());
			    		// type 1 is passed along to VisitDetail with the work's fields.
			    		intent.putExtra("type", 1);
			    		startActivity(intent);
					}
	 			});
	 			}
	 		}
	 		else if(msg.what == 2)
	 		{
	 			System.out.println("进程2--------------》》》》》");
	 			System.out.println("m_content.setText( + m_contents.size() + );");
	 			System.out.println(m_contents.size());
	 			m_content.setText("（" + m_contents.size() + "）");
	 			// Type 5 counts as good, 0 as bad and every other value as middle, the same rule
	 			// MyItemAdapter uses for labels.
	 			for(Content ct:m_contents)
	 			{
	 				if(ct.getContent_type() == 5)
	 				{
	 					goodContent++;
	 					m_contents_good.add(ct);
	 				}
	 				else if(ct.getContent_type() == 0)
	 				{
	 					bedContent++;
	 					m_contents_bed.add(ct);
	 				}
	 				else
	 				{
	 					milleContent++;
	 					m_contents_mille.add(ct);
	 				}
	 			}
	 			m_content1.setText("全部（" + m_contents.size() + "）");
	 			m_content2.setText("好评（" + goodContent + "）");
	 			m_content3.setText("中评（" + milleContent + "）");
	 			m_content4.setText("差评（" + bedContent + "）");
	 			// The list view is created only here, so addContentItem works only after this
	 			// branch has run.
	 			m_listview = new ListView(TeachDetail.this); 
	 			m_layout_content.addView(m_listview);
	 			addContentItem(m_contents);
	 		}
	 		else if(msg.what == 3)
	 		{
	 			// 3 is the success reply and 4 the failure reply; the final else covers 5 and any
	 			// other value.
	 			Toast.makeText(TeachDetail.this, "收藏成功！", Toast.LENGTH_SHORT).show();
	 		}
	 		else if(msg.what == 4)
	 		{
	 			Toast.makeText(TeachDetail.this, "收藏失败！", Toast.LENGTH_SHORT).show();
	 		}
	 		else
	 		{
	 			Toast.makeText(TeachDetail.this, "已收藏，可以进我的收藏查看", Toast.LENGTH_SHORT).show();
	 		}
	 	}
	 };
	private void addContentData()
	{
		System.out.println("进入请求评论1");
		Thread thread = new Thread()
		{  
			public void run()
			{
				String path = "/getAllContent?sellerId=" + 
						m_intent.getIntExtra("teach_id", 1);
				String url = UrlManage.getUrlServices(path);
				Socket.get(url, new  JsonHttpResponseHandler(){
					// Only the JSONArray success overload is overridden; it replaces m_contents
					// and then posts what=2.
					public void onSuccess(JSONArray response) {
						m_contents = JsonTools.getAllContent(response);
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
	 * Builds a new adapter on each call and sums every row's measured height plus the 15px
	 * divider, then adds 50. For 3 rows of 100px, that is 3 * 115 + 50 = 395.
	 */
	private void addContentItem(List<Content> contents)
	{
		m_myItemAdapter = new MyItemAdapter(TeachDetail.this,contents);
		m_listview.setAdapter(m_myItemAdapter);
		m_listview.setDividerHeight(15);
		int height = 0;
		for(int index = 0; index < contents.size(); index++)
		{
			View v = m_myItemAdapter.getView(index, null, m_listview);
			v.measure(0,0);
			height += v.getMeasuredHeight() + 15;
		}
		LinearLayout.LayoutParams lp = 
	    		new	LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height + 50);
		m_listview.setLayoutParams(lp);
	}
	/**
	 * Caches a row's TextViews in the convertView tag so reused rows skip findViewById.
	 */
	class ContentHodler
	{
		TextView userName, content_date, contentType, contentComent;	
	}
	class MyItemAdapter extends BaseAdapter
	{
		List<Content> m_contents;
		 Context m_context;
		public MyItemAdapter(Context context,List<Content> contents)
		{
			m_context = context;
			this.m_contents = contents;
		}
		@Override
		public int getCount() {
			return m_contents.size();
		}

		/**
		 * Rows read m_contents directly, so getItem and getItemId return fixed values.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The measuring loop in addContentItem passes a null convertView, so each call there
			// inflates a fresh row.
			ContentHodler hodler;
			if(convertView == null)
			{
				convertView = LayoutInflater.from(m_context).inflate(R.layout.teach_detail_item, null);
				hodler = new ContentHodler();

				hodler.content_date = (TextView)convertView.findViewById(R.id.contentDate);
				hodler.userName = (TextView)convertView.findViewById(R.id.contenter);
				hodler.contentComent = (TextView)convertView.findViewById(R.id.contentComent);
				hodler.contentType = (TextView)convertView.findViewById(R.id.contentType);
				convertView.setTag(hodler);
			}
			else
			{
				hodler = (ContentHodler)convertView.getTag();
			}
			hodler.userName.setText(m_contents.get(position).getUser_name());
			int contentType = m_contents.get(position).getContent_type();
			// Label rule: 5 gives 好评, 0 gives 差评 and anything else gives 中评.
			if(contentType == 5)
				hodler.contentType.setText("好评");
			else if(contentType == 0)
				hodler.contentType.setText("差评");
			else
				hodler.contentType.setText("中评");
			hodler.content_date.setText(m_contents.get(position).getContent_date());
			hodler.contentComent.setText(m_contents.get(position).getContent_coment());
			return convertView;
		}
		
	}
	private void addComent()
	{
		LayoutInflater inflater = LayoutInflater.from(TeachDetail.this);
		View contentView = inflater.inflate(R.layout.content, null);
		Button sendButton = (Button)contentView.findViewById(R.id.send_button);
		contentEdit = (EditText)contentView.findViewById(R.id.content_edit);
		m_layout_coment.addView(contentView);
		// Not focusable, so a tap fires the click listener that opens ComentCommit instead of a
		// keyboard.
		contentEdit.setClickable(true);
		contentEdit.setFocusable(false);
		contentEdit.setFocusableInTouchMode(false);
		contentEdit.setCursorVisible(false);
		sendButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The send button only shows this toast; comment text is entered in ComentCommit.
				Toast.makeText(TeachDetail.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
			}
			
		});
		contentEdit.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TeachDetail.this,ComentCommit.class);
				intent.putExtra("sellerId", m_intent.getIntExtra("teach_id", 1));
				intent.putExtra("userName", m_share.getString("userName", "00000000000"));
				// Request code 1 is the one onActivityResult matches.
				startActivityForResult(intent,1);
			}
		});
	}
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Needs request code 1 and result code 1; the new Content is built locally and stamped
		// with the current time.
		if(requestCode == 1 && resultCode == 1)
		{
			 Content content = new Content();
			 content.setContent_coment(data.getStringExtra("coment"));
			 // The type defaults to 3 (middle) when the extra is missing.
			 content.setContent_type(data.getIntExtra("comentType", 3));
			 content.setUser_name(m_share.getString("userName", "00000000000"));
			 Date date = new Date();
		     DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		     content.setContent_date(format.format(date));
		     // Types other than 5, 3 and 0 join only m_contents and the "all" count.
		     switch(content.getContent_type())
		     {
		     case 5:
		    	 m_contents_good.add(content);
		    	 m_content2.setText("好评（" + (++goodContent) + "）");
		    	 break;
		     case 3:
		    	 m_contents_mille.add(content);
		    	 m_content3.setText("中评（" + (++milleContent) + "）");
		    	 break;
		     case 0:
		    	 m_contents_bed.add(content);
		    	 m_content4.setText("差评（" + (++bedContent) + "）");
		    	 break;
		     }
		     // The full list is appended and shown whatever tab is selected, and the tab colours
		     // stay as they were; this relies on m_listview already existing.
		     m_contents.add(content);
		     addContentItem(m_contents);
		     m_content.setText("（" + m_contents.size() + "）");
	    	 m_content1.setText("全部（" + m_contents.size()  + "）");
			
		}
	}
}

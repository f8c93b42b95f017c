/*
 * Shows the signed-in user's orders on two swipeable pages, one for finished orders (order state
 * 1) and one for the rest. onCreate reads the screen size and the "login" preferences, builds both
 * pages with their progress panels, wires the tabs, then starts a background request. The response
 * is split into four parallel lists, orders and works per page, matched by index. The outcome
 * reaches m_handler as message 1 or 2, and only message 1 builds the two list views, whose item
 * clicks open WorkPay with that row's order and work details.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.java.MyOrderAdapter;
import zaldevik.yys.java.MyPagerAdapter;
import zaldevik.yys.java.MyViewPager;
import zaldevik.yys.jsontool.JsonTools;
import zaldevik.yys.pojo.Order;
import zaldevik.yys.pojo.Work;
import zaldevik.yys.socket.Socket;
import zaldevik.yys.socket.UrlManage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MySelfOrder extends Activity {
	MyViewPager m_viewPager;
	MyPagerAdapter m_myPagerAdapter;
	/**
	 * Pager pages in order: index 0 is the finished page and index 1 the unfinished page; the tab
	 * handlers and setCurrentItem calls rely on these positions.
	 */
	List<View> m_views = new ArrayList<View>();
	ImageButton m_btn_return;
	TextView m_text_aleady_finish;
	TextView m_text_no_finish;

	LinearLayout m_finish_layout;
	LinearLayout m_unfinish_layout;

	ListView m_finish_listview;
	ListView m_unfinish_listview;

	LinearLayout m_layout;

	View m_finish_view;
	View m_unfinish_view;

	MyOrderAdapter m_finish_adapter;
	MyOrderAdapter m_unfinish_adapter;

	RelativeLayout m_finish_progress;
	RelativeLayout m_unfinish_progress;

	/**
	 * Filled only by the response callback; each order list and its work list grow together, so
	 * entry i of one belongs to entry i of the other, which the item click handlers rely on when
	 * they read both at the same position.
	 */
	List<Order> m_order_finish = new ArrayList<Order>();
	List<Order> m_order_unfinish = new ArrayList<Order>();

	List<Work> m_work_unfinish = new ArrayList<Work>();
	List<Work> m_work_finish = new ArrayList<Work>();

	/**
	 * Screen size in pixels, read once in onCreate and passed to each MyOrderAdapter.
	 */
	int m_screenH;
	int m_screenW;

	SharedPreferences m_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_self_order);

		// Holds "userName", which addData sends as the user id.
		m_share = getSharedPreferences("login", MODE_PRIVATE);
		DisplayMetrics dis = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dis);
		m_screenW = dis.widthPixels;
		m_screenH = dis.heightPixels;

		// initView must run first, since the result handler and the tab listeners use the layouts
		// and progress panels it looks up.
		initView();
		addData();
		addListener();
	}

	private void initView() {
		m_btn_return = (ImageButton) findViewById(R.id.btn_return);
		// Alpha 0 of 255 makes the button background fully transparent while the button stays
		// clickable.
		m_btn_return.getBackground().setAlpha(0);

		m_text_aleady_finish = (TextView) findViewById(R.id.aleady_finish);
		m_text_no_finish = (TextView) findViewById(R.id.no_finish);

		m_layout = (LinearLayout) findViewById(R.id.layout);
		// The same layout is inflated twice so each page gets its own layout and progress views;
		// with a null root neither is attached until the pager shows it.
		m_finish_view = LayoutInflater.from(this).inflate(
				R.layout.myself_order_list, null);
		m_unfinish_view = LayoutInflater.from(this).inflate(
				R.layout.myself_order_list, null);

		m_finish_layout = (LinearLayout) m_finish_view.findViewById(R.id.layout);
		m_unfinish_layout = (LinearLayout) m_unfinish_view
				.findViewById(R.id.layout);

		m_finish_progress = (RelativeLayout) m_finish_view
				.findViewById(R.id.progress);

		m_unfinish_progress = (RelativeLayout) m_unfinish_view
				.findViewById(R.id.progress);

		m_viewPager = new MyViewPager(this);
		m_views.add(m_finish_view);
		m_views.add(m_unfinish_view);

		m_myPagerAdapter = new MyPagerAdapter(m_views);

		m_viewPager.setAdapter(m_myPagerAdapter);

		m_layout.addView(m_viewPager);
		m_viewPager.setCurrentItem(0);
	}

	private void addData() {
		// The request runs off the main thread, and its callback touches no views: it only fills
		// the lists and passes the outcome to m_handler.
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();
				// When no "userName" is stored, "00000000000" is sent as the user id.
				String path = UrlManage
						.getUrlServices("/selectAllOrders?userId="
								+ m_share.getString("userName", "00000000000"));
				System.out.println(path);
				Socket.get(path, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						Message msg = m_handler.obtainMessage();
						try {
							// msg.what is 1 when the result is "success" and 2 otherwise, also
							// when the JSON cannot be parsed.
							if (response.getString("result").equals("success")) {
								msg.what = 1;
								System.out.println(response);
								JsonTools tool = new JsonTools();
								List<Order> orders = tool.getAllOrder(response
										.getJSONArray("orders"));
								List<Work> works = JsonTools.getWorks(response
										.getJSONArray("work"));

								// split orders and their works by order state
								for (int i = 0; i < orders.size(); i++) {
									Order order = orders.get(i);
									if (order.getOrder_state() == 1) {
										m_order_finish.add(order);
										m_work_finish.add(works.get(i));
									} else {
										m_order_unfinish.add(order);
										m_work_unfinish.add(works.get(i));
									}
								}
								System.out.println(m_work_finish.size());
								System.out.println(m_work_unfinish.size());
							} else {
								msg.what = 2;
							}
							// Sent only after the loop, so the handler builds its lists from
							// complete data.
							m_handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							m_handler.sendEmptyMessage(2);
						}
					}

					@Override
					public void onFailure(Throwable e, String content) {
						// A failed request is reported the same way as a result other than
						// "success".
						m_handler.sendEmptyMessage(2);
					}

				});
			}
		};
		thread.start();
	}

	private void addListener() {

		m_btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MySelfOrder.this.finish();
			}
		});

		m_text_aleady_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected tab turns red (0xFFFF0000) and the other black, then the pager
				// moves to that tab's page.
				m_text_aleady_finish.setTextColor(0xFFFF0000);
				m_text_no_finish.setTextColor(0xFF000000);
				m_viewPager.setCurrentItem(0);
			}
		});
		m_text_no_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The unfinished page is revealed and its progress panel hidden at once, even if
				// the data has not arrived yet.
				m_unfinish_layout.setVisibility(View.VISIBLE);
				m_unfinish_progress.setVisibility(View.GONE);

				m_text_aleady_finish.setTextColor(0xFF000000);
				m_text_no_finish.setTextColor(0xFFFF0000);
				m_viewPager.setCurrentItem(1);
			}
		});
	}

	/**
	 * Called only from the handler after a successful result, so the finished lists are already
	 * filled when the adapter gets them; it builds a new list view and adds it to the finished
	 * page.
	 */
	protected void addFinishLayout() {
		m_finish_listview = new ListView(MySelfOrder.this);
		m_finish_adapter = new MyOrderAdapter(MySelfOrder.this,
				m_work_finish, m_screenW, m_screenH, m_finish_listview,
				m_order_finish);
		m_finish_listview.setAdapter(m_finish_adapter);
		// Light cyan rows separators, 10 pixels high.
		m_finish_listview.setDivider(new ColorDrawable(Color.rgb(172, 245, 243)));
		m_finish_listview.setDividerHeight(10);
		m_finish_listview.setCacheColorHint(Color.TRANSPARENT);
		m_finish_layout.addView(m_finish_listview);
		System.out.println("doubi1");

		m_finish_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();
						
						// The row image is found by a tag equal to the work's image value; the
						// drawing cache is enabled, its bitmap copied, and only then disabled,
						// because disabling the cache discards the cached bitmap and the intent
						// needs a bitmap that outlives it.
						ImageView v = (ImageView) view.findViewWithTag(m_work_finish
								.get(position).getWork_image());
						
						((ImageView) view.findViewById(R.id.image)).setDrawingCacheEnabled(true);
						Bitmap bit = v.getDrawingCache();
						Bitmap bitmapCopy = bit.copy(bit.getConfig(), true);
						((ImageView) view.findViewById(R.id.image)).setDrawingCacheEnabled(false);
						
						// Each extra comes from the work or order at the clicked position, so both
						// finished lists must line up by index.
						intent.putExtra("bitmap", bitmapCopy);
						intent.putExtra("work_name", m_work_finish.get(position).getWork_name());
						intent.putExtra("work_rate", m_work_finish.get(position).getWork_rate());
						intent.putExtra("work_seller", m_work_finish.get(position)
								.getSeller_id());
						intent.putExtra("type", m_work_finish.get(position)
								.getWork_type());
						intent.putExtra("work_pay_num", m_work_finish.get(position)
								.getWork_pay_num());
						intent.putExtra("order_time", m_order_finish.get(position)
								.getService_date());
						intent.putExtra("order_address", m_order_finish.get(
								position).getOrder_address());
						intent.putExtra("work_id", m_work_finish.get(position)
								.getWork_id());
						intent.putExtra("work_profile", m_work_finish.get(
								position).getWork_profile());
						intent.putExtra("orderId", m_order_finish.get(position)
								.getOrder_id());
						
						intent.setClass(MySelfOrder.this, WorkPay.class);
						startActivity(intent);
					}
				});
	}

	/**
	 * Mirrors addFinishLayout for the unfinished lists and page, also called only after a
	 * successful result.
	 */
	protected void addUnfinishLayout() {
		m_unfinish_listview = new ListView(MySelfOrder.this);
		m_unfinish_adapter = new MyOrderAdapter(MySelfOrder.this,
				m_work_unfinish, m_screenW, m_screenH, m_unfinish_listview,
				m_order_unfinish);
		m_unfinish_listview.setAdapter(m_unfinish_adapter);
		m_unfinish_listview.setCacheColorHint(Color.TRANSPARENT);
		m_unfinish_listview.setDivider(new ColorDrawable(Color.rgb(172, 245, 243)));
		m_unfinish_listview.setDividerHeight(10);
		m_unfinish_layout.addView(m_unfinish_listview);
		System.out.println("doubi111");

		m_unfinish_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// Same bitmap capture as for finished rows: copy the cached bitmap before
						// disabling the cache.
						ImageView v = (ImageView) view.findViewWithTag(m_work_unfinish
								.get(position).getWork_image());
						
						((ImageView) view.findViewById(R.id.image)).setDrawingCacheEnabled(true);
						Bitmap bit = v.getDrawingCache();
						Bitmap bitmapCopy = bit.copy(bit.getConfig(), true);
						((ImageView) view.findViewById(R.id.image)).setDrawingCacheEnabled(false);
						
						Intent intent = new Intent();
						// Each extra is read from the unfinished work or order at the clicked
						// position, with the same keys as the finished list.
						intent.putExtra("bitmap", bitmapCopy);
						intent.putExtra("work_name", m_work_unfinish.get(position).getWork_name());
						intent.putExtra("work_rate", m_work_unfinish.get(position).getWork_rate());
						intent.putExtra("work_seller", m_work_unfinish.get(position)
								.getSeller_id());
						intent.putExtra("type", m_work_unfinish.get(position)
								.getWork_type());
						intent.putExtra("work_pay_num", m_work_unfinish.get(position)
								.getWork_pay_num());
						intent.putExtra("order_time", m_order_unfinish.get(position)
								.getService_date());
						intent.putExtra("order_address", m_order_unfinish.get(
								position).getOrder_address());
						intent.putExtra("work_id", m_work_unfinish.get(position)
								.getWork_id());
						intent.putExtra("work_profile", m_work_unfinish.get(
								position).getWork_profile());
						intent.putExtra("orderId", m_order_unfinish.get(position)
								.getOrder_id());
						intent.setClass(MySelfOrder.this, WorkPay.class);
						startActivity(intent);
					}
				});
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may change views that the network callback must not touch.
	 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// Both pages are revealed, whichever one a tab or a swipe shows later.
				m_finish_layout.setVisibility(View.VISIBLE);
				m_finish_progress.setVisibility(View.GONE);
				m_unfinish_layout.setVisibility(View.VISIBLE);
				m_unfinish_progress.setVisibility(View.GONE);
				System.out.println(m_viewPager.getCurrentItem());
				// The list views are built only now, after both pages are visible, since the
				// adapters need filled lists.
				addFinishLayout();
				addUnfinishLayout();
			} else {
				// Any message other than 1, whether a non-success result, unparsable JSON or a
				// failed request, shows a short toast and leaves the progress panels up.
				Toast.makeText(MySelfOrder.this, "网速不给力哦", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
}

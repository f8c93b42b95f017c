/*
 * Lets the user pick a service day and half-day from a 15-cell grid, type an address, and place an
 * order. Cells 0–4 show the next five dates, 5–9 are mornings and 10–14 afternoons, and a morning
 * or afternoon cell is paired with the date in its column through MyAdapter.times. Confirming
 * sends the order on a worker thread. A "success" reply stores the order id and signals m_handler,
 * which opens WorkPay and passes on the incoming extras together with the chosen time, the address
 * and the order id.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.socket.Socket;
import zaldevik.yys.socket.UrlManage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetail extends Activity {
	String m_time;// 服务时间
	String m_address;// 服务地址
	ImageButton m_btn_return;
	GridView m_gridview;
	EditText edit_address;
	Button m_btn_true;
	Intent m_intent;
	ImageView m_imageview;
	int m_screenH;
	int m_screenW;
	MyAdapter m_myadapter;
	int m_orderId;
	SharedPreferences m_share;
	/**
	 * Only message 1 does anything; a reply without "success" leaves msg.what at 0, so nothing
	 * happens.
	 */
	Handler m_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Intent intent = new Intent();
				// Forwards the work details this screen received, with 1 as the fallback for
				// missing int extras.
				intent.putExtra("bitmap",
						(Bitmap) m_intent.getParcelableExtra("bitmap"));
				intent.putExtra("work_name",
						m_intent.getStringExtra("work_name"));
				intent.putExtra("work_rate",
						m_intent.getStringExtra("work_rate"));
				intent.putExtra("work_seller",
						m_intent.getIntExtra("work_seller", 1));
				intent.putExtra("type",
						m_intent.getIntExtra("type", 1));
				intent.putExtra("work_pay_num",
						m_intent.getStringExtra("work_pay_num"));
				intent.putExtra("order_time", m_time);
				intent.putExtra("order_address", m_address);
				intent.putExtra("work_id", m_intent.getIntExtra("work_id", 1));
				intent.putExtra("work_profile",
						m_intent.getStringExtra("work_profile"));
				intent.putExtra("orderId", m_orderId);
				intent.setClass(OrderDetail.this, WorkPay.class);
				startActivity(intent);
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		m_intent = getIntent();
		m_share = getSharedPreferences("login", MODE_PRIVATE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_screenW = dm.widthPixels;
		m_screenH = dm.heightPixels;
		initView();
		initDate();
		addListener();

	}

	private void initView() {
		m_btn_return = (ImageButton) findViewById(R.id.btn_return);
		m_gridview = (GridView) findViewById(R.id.id_gridview);
		m_btn_true = (Button) findViewById(R.id.btn_true);
		m_imageview = (ImageView) findViewById(R.id.work_image);
		m_btn_return.getBackground().setAlpha(0);
		edit_address = (EditText) findViewById(R.id.id_edit_address);
	}

	private void initDate() {
		m_imageview.setImageBitmap((Bitmap) m_intent
				.getParcelableExtra("bitmap"));
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				m_screenW, (int) (339 * m_screenW / 346.0));
		m_imageview.setLayoutParams(imageParams);
		m_imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		m_myadapter = new MyAdapter(this);
		m_gridview.setAdapter(m_myadapter);
		int gridHeight = 0;
		// Measures cells 0–2 to estimate three rows; these calls also fill times[0..2] ahead of
		// normal layout.
		for (int i = 0; i < 3; i++) {
			View listItem = m_myadapter.getView(i, null, m_gridview);
			listItem.measure(0, 0);
			gridHeight += listItem.getMeasuredHeight();
		}
		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, gridHeight + 12);
		m_gridview.setLayoutParams(parms);
		m_gridview.setSelector(R.drawable.time_select);
		m_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Date cells (0–4) set nothing; for example, position 7 gives times[2] + " 上午",
				// and position 12 gives times[2] + " 下午".
				if (position >= 5) {
					String s = (String) m_myadapter.getItem(position);
					if (position < 10) {
						m_time = s + " 上午";
					} else {
						m_time = s + " 下午";
					}
					System.out.println(m_time);
				}
			}
		});
	}

	private void addListener() {
		m_btn_return.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		m_btn_true.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_address = edit_address.getText().toString();
				// An order needs both a chosen half-day and a non-empty address.
				if (m_time == null || m_time.equals("") || m_address.equals("")
						|| m_address == null) {
					Toast.makeText(OrderDetail.this, "服务时间与服务地址不能为空！",
							Toast.LENGTH_SHORT).show();
				} else {
					System.out.println(m_time);
					System.out.println(m_address);
					Thread thread = new Thread() {
						public void run() {
							String path = UrlManage
									.getUrlServices("/insertOrder?");
							// The user id falls back to the default shown when no login is stored,
							// and the work id falls back to 1.
							RequestParams parms = new RequestParams();
							parms.put("userId", m_share.getString("userName",
									"10000000000"));
							parms.put("orderAddress", m_address);
							parms.put("serviceDate", m_time);
							parms.put("workId",
									String.valueOf(m_intent.getIntExtra(
											"work_id", 1)));
							Socket.get(path, parms,
									new JsonHttpResponseHandler() {
										public void onSuccess(JSONObject response) {
											super.onSuccess(response);
											System.out.println(response);
											try {
												Message msg = m_handler
														.obtainMessage();
												if (response.getString("result")
														.equals("success")) {
													// The order id is stored before the message is sent,
													// so the handler reads it when building the WorkPay
													// intent.
													m_orderId = response
															.getInt("orderId");
													msg.what = 1;
												}
												m_handler.sendMessage(msg);
											} catch (JSONException e) {
												e.printStackTrace();

											}

										};
									});

							super.run();
						}
					};
					thread.start();
				}
			}
		});
	}

	/**
	 * Drives the three-row grid and keeps the date for each column so that time cells can be
	 * turned into a full service time.
	 */
	class MyAdapter extends BaseAdapter {
		Context m_context;
		String[] times = new String[5];// the date shown in each column

		MyAdapter(Context context) {
			this.m_context = context;

		}

		@Override
		public int getCount() {
			// Always 15 cells: 5 dates, 5 mornings and 5 afternoons.
			return 15;
		}

		@Override
		public Object getItem(int position) {
			// position % 5 maps every cell to its column's date; it stays null until that date
			// cell has been drawn.
			return times[position % 5];
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used; every cell returns 0.
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			TextView textview;
			// A recycled view reuses the TextView stored in its tag instead of looking it up
			// again.
			if (view == null) {
				view = LayoutInflater.from(m_context).inflate(
						R.layout.order_detail_grid_item, null);
				textview = (TextView) view.findViewById(R.id.id_date);
				view.setTag(textview);
			} else {
				textview = (TextView) view.getTag();
			}
			if (position < 5) {
				// dates start from tomorrow
				Calendar cal = Calendar.getInstance();
				Date date = new Date();
				long now = date.getTime();
				// Starts one day after now and adds position days, so cells 0–4 cover tomorrow through
				// five days ahead.
				cal.setTime(new Date(now + 24 * 60 * 60 * 1000));
				cal.add(Calendar.DATE, position);
				// Calendar months count from 0, hence the +1; the parts are not zero-padded.
				String s = cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"
						+ cal.get(Calendar.DATE);
				// Kept per column, so the morning and afternoon cells below it give this date.
				times[position] = s;
				System.out.println(s);
				textview.setTextSize(10);
				textview.setText(s);
				textview.setBackgroundResource(R.drawable.time_bg);
			} else if (position >= 5 && position < 10) {
				// Morning and afternoon cells show only a label; their date comes from times.
				textview.setText("上午");
			} else {
				textview.setText("下午");
			}
			return view;
		}
	}
}

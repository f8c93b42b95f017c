/*
 * Builds the "my" tab inside the LinearLayout linera: a header that depends on login state, then a
 * seven-entry list created in code. onCreateView loads the "login" preferences, initView creates
 * the ListView, and initData records the screen size before adding the header and then the list,
 * so the header sits above the list. Each list click runs on a worker thread that shares, opens a
 * screen, or for positions 2 to 6 without login marks message 1. A message is then sent to
 * m_handler, which shows a toast only for 1. MyAdapter builds rows from two parallel arrays,
 * reusing views through a holder.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.java.Share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class TabMySelfFragment extends Fragment {

	/**
	 * Parallel to m_listItems: MyAdapter counts rows from this array while the height formula uses
	 * m_listItems.length, so both need the same length (seven).
	 */
	int m_tile_imgages[] = { R.drawable.img_tile_share,
			R.drawable.img_tile_coupon, R.drawable.ima_tile_order,
			R.drawable.img_tile_information, R.drawable.img_tile_cang,
			R.drawable.img_tile_design, R.drawable.img_tile_chang_password };
	String m_listItems[] = { "分享", "优惠券", "我的订单", "我的消息", "我的收藏", "自我设计",
			"修改密码" };
	View m_view;
	/**
	 * Screen width in pixels, filled in initData before the header is built.
	 */
	int screenWidth;
	/**
	 * Screen height in pixels; the header takes a quarter of it.
	 */
	int screenHeigh;
	LinearLayout	linera;
	LayoutInflater m_inflater;
	ListView m_listView;
	SharedPreferences m_share;
	
	/**
	 * Receives the message sent after every list click; only code 1 shows the login-required
	 * toast, and code 0 does nothing.
	 */
	Handler m_handler=new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(getActivity(), "亲，登录之后才可以查看哦！", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		m_view = inflater.inflate(R.layout.my_self_fragment, container, false);
		m_share=getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
		m_inflater=LayoutInflater.from(getActivity());
		initView();
		initData();
		return m_view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView(){
		linera=(LinearLayout) m_view.findViewById(R.id.linear);
		// Created in code instead of from the layout; addListItem appends it to linera after the
		// header.
		m_listView=new ListView(getActivity());
	}
	
	private void initData(){
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
		
		// Called before addListItem so the header is added to linera first and appears on top.
		addLoginImageButton();
		addListItem();
	}
	
	/**
	 * Without login it adds a background RelativeLayout with a centred image button that opens
	 * LoginActivity. With login it inflates login_alreay and shows the stored "userName". Either
	 * header is screenHeigh/4 tall; on a 1920 px screen that is 480 px.
	 */
	private void addLoginImageButton(){
		if(!m_share.getBoolean("isLogined", false)){
			RelativeLayout relative=new RelativeLayout(getActivity());
			relative.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenHeigh/4));
			relative.setBackgroundResource(R.drawable.login_bg);
			
			ImageButton imageButton=new ImageButton(getActivity());
			RelativeLayout.LayoutParams buttonParams=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			imageButton.setLayoutParams(buttonParams);
			imageButton.setImageResource(R.drawable.login_button);
			buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			// Background alpha 0 leaves only the button image visible.
			imageButton.getBackground().setAlpha(0);
			imageButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Thread thread=new Thread(){
						public void run() {
							Intent intent=new Intent();
							intent.setClass(getActivity(), LoginActivity.class);
							getActivity().startActivity(intent);
						}
					};
					thread.start();
				}
			});
			linera.addView(relative);
			relative.addView(imageButton);
		}else {
			// Inflated with a null root, then sized with LinearLayout params so it fits in linera.
			RelativeLayout layout=(RelativeLayout) m_inflater.inflate(R.layout.login_alreay, null) .findViewById(R.id.loginLayout);
			LinearLayout.LayoutParams parms=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, screenHeigh/4);
			layout.setLayoutParams(parms);
			TextView userName=(TextView) layout.findViewById(R.id.userName);
			// Falls back to an empty name if "userName" was never stored.
			userName.setText("账号："+m_share.getString("userName", ""));
			linera.addView(layout);
		}
	}
	
	/**
	 * Sizes the list to fit every row, using the same method as the more tab. With rows of 80 px:
	 * 7 * (80 + 2) - 2 = 572 px.
	 */
	private void addListItem(){
		MyAdapter myAdapter=new MyAdapter(getActivity(), m_tile_imgages, m_listItems);
		m_listView.setDivider(new ColorDrawable(Color.rgb(209, 209, 209)));
		m_listView.setDividerHeight(2);
		m_listView.setAdapter(myAdapter);
		
		//单个列表条目高度
		View listItem=myAdapter.getView(0, null, m_listView);
		listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int itemHeight=listItem.getMeasuredHeight();
		int height=m_listItems.length*(itemHeight+2)-2;
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
		// The 20 px top and bottom margins sit outside the computed height.
		params.setMargins(0, 20, 0, 20);
		m_listView.setLayoutParams(params);
		m_listView.setBackgroundColor(Color.WHITE);
		m_listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new Thread(){
					@Override
					public void run() {
						// Obtained before the switch with what at its default 0, so only the
						// not-logged-in branches turn it into the toast code.
						Message msg=m_handler.obtainMessage();
						switch (position) {
						case 0:
							Share.showShare(getActivity());
							break;
						case 1:
							Thread thread=new Thread(){
								public void run() {
									Intent intent=new Intent();
									intent.setClass(getActivity(), MySelfCoupon.class);
									getActivity().startActivity(intent);
								}
							};
							thread.start();
							break;
						case 2:
							// break leaves the switch with msg.what = 1 and skips starting the
							// screen; positions 2 to 6 share this gate.
							if(!m_share.getBoolean("isLogined", false)){
								msg.what=1;
								break;
							}
							thread=new Thread(){
								public void run() {
									Intent intent=new Intent();
									intent.setClass(getActivity(), MySelfOrder.class);
									getActivity().startActivity(intent);
								}
							};
							thread.start();
							break;
						case 3:
							if(!m_share.getBoolean("isLogined", false)){
								msg.what=1;
								break;
							}
							thread=new Thread(){
								public void run() {
									Intent intent=new Intent();
									intent.setClass(getActivity(), MySelfMessage.class);
									getActivity().startActivity(intent);
								}
							};
							thread.start();
							break;
						case 4:
							if(!m_share.getBoolean("isLogined", false)){
								msg.what=1;
								break;
							}
							thread=new Thread(){
								public void run() {
									Intent intent=new Intent();
									intent.setClass(getActivity(), MySelfCollection.class);
									getActivity().startActivity(intent);
								}
							};
							thread.start();
							break;
						case 5:
							if(!m_share.getBoolean("isLogined", false)){
								msg.what=1;
								break;
							}
							thread=new Thread(){
								public void run() {
									Intent intent=new Intent();
									intent.setClass(getActivity(), MySelfDesign.class);
									getActivity().startActivity(intent);
								}
							};
							thread.start();
							break;
						case 6:
							if(!m_share.getBoolean("isLogined", false)){
								msg.what=1;
								break;
							}
							thread=new Thread(){
								public void run() {
									Intent intent=new Intent();
									intent.setClass(getActivity(), MySelfChangePassword.class);
									getActivity().startActivity(intent);
								}
							};
							thread.start();
							break;
						}
						// Reached from every case, including 0 and 1, which never set a code.
						m_handler.sendMessage(msg);
					}
				}.start();
			}
		});
		linera.addView(m_listView);
	}
	
	/**
	 * Binds m_names and m_tiles by position; getItem returns null and getItemId 0, so click
	 * handling uses position only.
	 */
	class MyAdapter extends BaseAdapter {
		Context m_context;
		int m_tiles[];
		String m_names[];

		public MyAdapter(Context context, int[] m_tile_imgages,
				String[] m_listItems) {
			m_context = context;
			m_tiles = m_tile_imgages;
			m_names = m_listItems;
		}

		@Override
		public int getCount() {
			return m_tiles.length;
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
		public View getView(int position, View view, ViewGroup parent) {
			MySelfHoder mySelfHoder;
			if (view == null) {
				mySelfHoder = new MySelfHoder();
				view = LayoutInflater.from(m_context).inflate(
						R.layout.my_self_list_item, null);
				mySelfHoder.name = (TextView) view
						.findViewById(R.id.my_self_item);
				mySelfHoder.tile = (ImageView) view
						.findViewById(R.id.my_self_image);
				view.setTag(mySelfHoder);
			} else {
				mySelfHoder = (MySelfHoder) view.getTag();
			}
			mySelfHoder.name.setText(m_names[position]);
			mySelfHoder.tile.setImageResource(m_tiles[position]);
			return view;
		}
	}

	/**
	 * Caches the row's text and image views so a recycled row skips findViewById.
	 */
	class MySelfHoder {
		TextView name;
		ImageView tile;
	}
}

/*
 * Builds the "more" tab as a fixed-height menu list of six entries, a game grid whose visibility
 * the last entry toggles, a call button and a logout button. onCreateView reads the "login"
 * preferences and inflates the layout, then initView looks up the list and grid before initData
 * fills them. The fill methods rely on those fields, so this order must hold. List and button
 * clicks open other activities from short-lived threads. The "isLogined" preference decides
 * whether feedback opens or a toast is posted through m_handler. Grid clicks start DownAppService
 * with an image, a name and a download URL.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.java.MoreGame;
import zaldevik.yys.socket.UrlManage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class TabMoreFragment extends Fragment {
	LayoutInflater m_inflater;
	ListView m_listView;
	/**
	 * "login" preferences; the "isLogined" flag read here decides logout-button visibility and
	 * whether feedback may open.
	 */
	SharedPreferences m_share;
	GridView m_gridview;
	View m_view;
	/**
	 * Rebuilt by addListView; each map carries "itemName" and "itemTile", the keys the
	 * SimpleAdapter binds.
	 */
	ArrayList<HashMap<String, Object>> m_items = new ArrayList<HashMap<String, Object>>();
	/**
	 * Index i pairs with images[i], and the click switch uses the same order (0 to 5), so
	 * reordering here means reordering both.
	 */
	String m_itemsNames[] = { "示例品牌加盟", "线下体验店", "意见反馈", "检查更新", "关于我们","游戏中心" };
	/**
	 * False means the next tap on list position 5 shows the game grid; true means it hides it.
	 */
	boolean isClicked=false;
	int images[] = { R.drawable.join, R.drawable.line_blow, R.drawable.feeback,
			R.drawable.checkupdate, R.drawable.aboutus,R.drawable.game };

	/**
	 * Only what == 1 is handled (login-required toast for feedback); any other code is ignored.
	 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(getActivity(), "亲，登录之后方可提意见哦！",
						 Toast.LENGTH_SHORT).show();
				break;

			}

		}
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
		// attachToRoot is false because the fragment framework attaches the returned view to the
		// container.
		m_view = inflater.inflate(R.layout.more_fragment, container, false);
		m_inflater = LayoutInflater.from(getActivity());
		m_share = getActivity().getSharedPreferences("login",
				Context.MODE_PRIVATE);
		initView();
		initData();
		return m_view;
	}

	private void initView() {
		m_listView = (ListView) m_view.findViewById(R.id.more_listview_id);
		m_gridview=(GridView) m_view.findViewById(R.id.gridview);
	}

	private void initData() {
		addListView();
		addGameGrid();
		addContactService();
		addExitLogin();
	}

	/**
	 * MoreGame supplies the grid cells; positions 0 to 3 each start the download service with
	 * their own extras, and any other position does nothing.
	 */
	private void addGameGrid() {
		MoreGame moreGame=new MoreGame(getActivity());
		m_gridview.setAdapter(moreGame);
		m_gridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					Intent intent = new Intent(getActivity(),
							DownAppService.class);
					intent.putExtra("app_image", R.drawable.game_jinlin);
					intent.putExtra("app_name", "faiCanyon1.22");
					// The full download URL comes from UrlManage.getUrlServices applied to a
					// server-relative APK path.
					intent.putExtra("down_url", UrlManage.getUrlServices("/images/faiCanyon1.22.apk"));
					getActivity().startService(intent);
					break;
				case 1:
					intent = new Intent(getActivity(), DownAppService.class);
					intent.putExtra("app_image", R.drawable.game_luanshu);
					intent.putExtra("app_name", "randoumer");
					intent.putExtra("down_url", UrlManage.getUrlServices("/images/randoumer.apk"));
					getActivity().startService(intent);
					break;
				case 2:
					intent = new Intent(getActivity(), DownAppService.class);
					intent.putExtra("app_image", R.drawable.game_luoke);
					intent.putExtra("app_name", "LocPlanet");
					intent.putExtra("down_url", UrlManage.getUrlServices("/images/LocPlanet.apk"));
					getActivity().startService(intent);
					break;
				case 3:
					intent = new Intent(getActivity(), DownAppService.class);
					intent.putExtra("app_image", R.drawable.game_yazi);
					intent.putExtra("app_name", "CrazyDuck");
					intent.putExtra("down_url", UrlManage.getUrlServices("/images/CrazyDuck.apk"));
					getActivity().startService(intent);
					break;

				}
			}
		});
	}

	/**
	 * Visibility is decided once, when the view is built, so it changes only if the view is
	 * recreated. A click sets "isLogined" to false with a synchronous commit, then reopens
	 * MainActivity with tabNum 2.
	 */
	private void addExitLogin() {
		Button exitButton = (Button) m_view.findViewById(R.id.more_exit);
		exitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread() {
					public void run() {
						m_share.edit().putBoolean("isLogined", false).commit();
						Intent intent = new Intent();
						intent.putExtra("tabNum", 2);
						intent.setClass(getActivity(), MainActivity.class);
						getActivity().startActivity(intent);

					};
				}.start();

			}
		});
		if (m_share.getBoolean("isLogined", false)) {
			exitButton.setVisibility(View.VISIBLE);
		} else {
			exitButton.setVisibility(View.GONE);
		}
	}

	/**
	 * A click starts a phone call to the fixed number through Intent.ACTION_CALL.
	 */
	private void addContactService() {
		Button contackButton = (Button) m_view.findViewById(R.id.more_call);
		contackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread() {

					@Override
					public void run() {
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:4000000000"));
						startActivity(intent);
					}

				}.start();
			}
		});
	}

	/**
	 * Sizes the list to show every row at once by measuring row 0 and assuming all rows share its
	 * height. With 6 rows of 60 px and the 2 px divider, the height is 6 * (60 + 2) - 2 = 370.
	 * Only the 5 gaps between rows hold a divider, hence the final -2.
	 */
	private void addListView() {
		// Clearing first keeps rows from being duplicated when onCreateView runs again on the same
		// instance.
		m_items.clear();
		for (int i = 0; i < m_itemsNames.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemName", m_itemsNames[i]);
			map.put("itemTile", images[i]);
			m_items.add(map);
		}
		SimpleAdapter itemAdapter = new SimpleAdapter(getActivity(), m_items,
				R.layout.more_list_item, new String[] { "itemName", "itemTile" },
				new int[] { R.id.my_self_item, R.id.my_self_item_tile });
		m_listView.setDivider(new ColorDrawable(Color.rgb(209, 209, 209)));
		// Must match the +2 per row in the height formula below.
		m_listView.setDividerHeight(2);
		m_listView.setAdapter(itemAdapter);
		View listItem = itemAdapter.getView(0, null, m_listView);
		// measure(0, 0) passes an UNSPECIFIED spec of size 0 for both axes, so the row reports its
		// natural height.
		listItem.measure(0, 0);
		int itemHeight = listItem.getMeasuredHeight();
		int height = m_items.size() * (itemHeight + 2) - 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height);
		m_listView.setLayoutParams(params);
		
		m_listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					Thread thread = new Thread() {
						public void run() {
							Intent intent = new Intent();
							intent.setClass(getActivity(), MoreJoin.class);
							getActivity().startActivity(intent);
						};
					};
					thread.start();
					break;
				case 1:
					thread = new Thread() {
						public void run() {
							Intent intent = new Intent();
							intent.setClass(getActivity(), MoreLineBlow.class);
							getActivity().startActivity(intent);
						};
					};
					thread.start();
					break;
				case 2:
					// Feedback opens only when logged in; otherwise message 1 goes to m_handler to
					// show the toast.
					if (m_share.getBoolean("isLogined", false)) {
						thread = new Thread() {
							public void run() {
								Intent intent = new Intent();
								intent.setClass(getActivity(),
										MoreFeedback.class);
								getActivity().startActivity(intent);
							};
						};
						thread.start();
					} else {
						Message msg = m_handler.obtainMessage();
						msg.what = 1;
						m_handler.sendMessage(msg);
					}
					break;
				case 3:
					thread = new Thread() {
						public void run() {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									MoreCheckUpdate.class);
							getActivity().startActivity(intent);
						};
					};
					thread.start();
					break;
				case 4:
					thread = new Thread() {
						public void run() {
							Intent intent = new Intent();
							intent.setClass(getActivity(), MoreAboutUs.class);
							getActivity().startActivity(intent);
						};
					};
					thread.start();
					break;
				case 5:
					//切换到游戏浏览
					if(!isClicked){
						m_gridview.setVisibility(View.VISIBLE);
						isClicked=true;
						
					}else{
						m_gridview.setVisibility(View.GONE);
						isClicked=false;
					}
					break;
				}
			}
		});
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}

/*
 * Shows one note: header text comes from the launching intent, while the seller image, the note
 * body and its comment list are fetched on background threads. Each worker fills a shared field
 * (m_seller, m_spacecoment, m_spaceContent or spaceContent) and then posts a numbered message, and
 * m_handler builds the matching views on the main thread. The comment box is only added once the
 * comment list has arrived, so posting a comment always finds the list and its adapter already in
 * place. Images go through DownImageTask with a per-activity LruCache sized from the heap.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteActivity extends Activity {
	ImageButton m_btn_return;
	ImageView m_seller_image;
	Intent m_intent;
	TextView m_seller_name;
	TextView m_note_time;
	TextView m_note_tile;
	int m_screenWidth;
	int m_screenHeigh;
	ListView m_listview;
	EditText contentEdit;
	LinearLayout m_layout_coment;
	LinearLayout m_layout_content;
	ScrollView m_scroll;
	SpaceContent spaceContent;
	Seller m_seller = new Seller();
	List<SpaceComent> m_spacecoment = new ArrayList<SpaceComent>();
	List<SpaceContent> m_spaceContent = new ArrayList<SpaceContent>();
	MyContentAdapter myContentAdapter;
	LruCache<String, Bitmap> m_lrucache;
	SharedPreferences m_share;
	/**
	 * Dispatches on msg.what: 1 seller image, 2 note body, 3 comment list plus edit box, 4 comment
	 * posted, and any other value shows the busy toast.
	 */
	Handler m_handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String url = m_seller.getSeller_image();
				addDownImage(url, m_seller_image, 1);
			} else if (msg.what == 2) {
				// Body items are appended in list order; each is an image (a placeholder first,
				// then a download), a video (handed to addDownVedio), or plain text.
				for (int i = 0; i < m_spacecoment.size(); i++) {
					if (m_spacecoment.get(i).isImage()) {
						String url = m_spacecoment.get(i).getImage_url();
						ImageView imageview = new ImageView(NoteActivity.this);
						// The placeholder stays visible until the download replaces it, or for
						// good if it fails.
						imageview.setImageResource(R.drawable.note_bg);
						m_layout_coment.addView(imageview);
						addDownImage(url, imageview, 2);
					} else if (m_spacecoment.get(i).isVedio()) {
						String url = m_spacecoment.get(i).getVedio_name();
						addDownVedio(url);
					} else {
						String text = m_spacecoment.get(i).getComent();
						TextView textview = new TextView(NoteActivity.this);
						textview.setText(text);
						m_layout_coment.addView(textview);
					}
				}
			} else if (msg.what == 3) {
				m_listview = new ListView(NoteActivity.this);
				View view = LayoutInflater.from(NoteActivity.this).inflate(
						R.layout.content_header, null);
				TextView textNum=(TextView) view.findViewById(R.id.content_num);
				// Shows the count passed in the intent, not the size of the fetched list; it falls
				// back to 1 when the extra is missing.
				textNum.setText(String.valueOf(m_intent.getIntExtra(
						"content_num", 1)));
				m_layout_content.addView(view);
				myContentAdapter = new MyContentAdapter(NoteActivity.this,
						m_listview, m_spaceContent);
				m_listview.setAdapter(myContentAdapter);
				// One row is inflated and measured with unspecified specs to size the whole list,
				// because a ListView inside a ScrollView would otherwise collapse to one row.
				View listItem = myContentAdapter.getView(0, null, m_listview);
				listItem.measure(0, 0);
				// Assumes all rows are as tall as the first; for example, an 80 px row and 4
				// comments give (80 + 15) * 4 = 380 px.
				int listHeight = (listItem.getMeasuredHeight() + 15)
						* m_spaceContent.size();
				LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, listHeight);
				m_listview.setLayoutParams(parms);
				m_listview.setDividerHeight(10);
				m_layout_content.addView(m_listview);
				// Adding the edit box here places it below the list and ties it to the moment the
				// adapter exists.
				addContentEdit();
			} else if (msg.what == 4) {
				Toast.makeText(NoteActivity.this, "评论成功", Toast.LENGTH_SHORT)
						.show();
				// Appends the locally built comment instead of refetching the list.
				m_spaceContent.add(spaceContent);
				myContentAdapter.notifyDataSetChanged();
				View listItem = myContentAdapter.getView(0, null, m_listview);
				listItem.measure(0, 0);
				// Recomputed with a margin of 10 per row; for example, an 80 px row and 5 comments
				// give 450 px.
				int listHeight = (listItem.getMeasuredHeight() + 10)
						* m_spaceContent.size();
				LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, listHeight);
				m_listview.setLayoutParams(parms);
				m_listview.setDividerHeight(10);
				m_listview.invalidate();
				// Scrolls to the bottom so the new comment is in view.
				m_scroll.fullScroll(View.FOCUS_DOWN);
			} else {
				Toast.makeText(NoteActivity.this, "系统繁忙", Toast.LENGTH_SHORT)
						.show();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.love_note);
		m_share = getSharedPreferences("login", MODE_PRIVATE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_screenWidth = dm.widthPixels;
		m_screenHeigh = dm.heightPixels;
		// The value is in bytes.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();// 依据设备规格自动配置内存大小
		int cache_size = maxMemory / 16; // 缓存大小
		System.out.println("内存大小");
		System.out.println(cache_size);
		// The limit and sizeOf are both in bytes; for example, a 64 MB heap gives a 4 MB cache of
		// decoded bitmaps.
		m_lrucache = new LruCache<String, Bitmap>(cache_size) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		m_intent = getIntent();
		// Views must be bound before initData fills them and addListenerce attaches to them.
		initView();
		initData();
		addListenerce();
	}

	private void addListenerce() {
		m_btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initData() {
		// Alpha 0 hides the button's background but not its image.
		m_btn_return.getBackground().setAlpha(0);
		addSellerTile();
		addComent();
		addContent();
	}

	private void initView() {
		m_scroll = (ScrollView) findViewById(R.id.scroll);
		m_btn_return = (ImageButton) findViewById(R.id.btn_return);
		m_seller_name = (TextView) findViewById(R.id.name);
		m_note_time = (TextView) findViewById(R.id.time);
		m_note_tile = (TextView) findViewById(R.id.tile_text);
		m_seller_image = (ImageView) findViewById(R.id.image);
		m_layout_coment = (LinearLayout) findViewById(R.id.layout2);
		m_layout_content = (LinearLayout) findViewById(R.id.layout3);
	}

	private void addSellerTile() {
		m_seller_name.setText(m_intent.getStringExtra("seller_name"));
		m_note_time.setText(m_intent.getStringExtra("note_time"));
		m_note_tile.setText(m_intent.getStringExtra("note_tile"));
		Thread thread = new Thread() {
			public void run() {
				super.run();
				try {
					// The seller name is URL-encoded as UTF-8 so that non-ASCII names survive in
					// the query string.
					String path = UrlManage.getUrlServices("/getLoveSellerById?sellerName="
							+ URLEncoder.encode(
									m_intent.getStringExtra("seller_name"),
									"utf-8"));
					System.out.println(path);
					String json = HttpUtils.getJsonContent(path);
					System.out.println(json);
					try {
						// If the reply is not a JSON object with "seller_image", the stack trace
						// is printed and no message is sent, so no image is loaded.
						JSONObject jsonObject = new JSONObject(json);
						m_seller.setSeller_image(jsonObject
								.getString("seller_image"));
						Message msg = m_handler.obtainMessage();
						msg.what = 1;
						m_handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			};
		};
		thread.start();
	}

	// Video download is not implemented.
	protected void addDownVedio(String url) {

	}

	protected void addDownImage(String url, ImageView imageview, int flag) {
		new DownImageTask(url, imageview, this, flag, m_screenWidth,
				m_screenHeigh, m_lrucache);

	}

	private void addComent() {
		Thread thread = new Thread() {
			public void run() {
				super.run();
				// The intent extra is used directly as the service path for the body, not as a
				// parameter.
				String path = UrlManage.getUrlServices(m_intent
						.getStringExtra("note_coment"));
				System.out.println("帖子内容");
				System.out.println(path);
				String json = HttpUtils.getJsonContent(path);
				try {
					JSONArray jsons = new JSONArray(json);
					// Replaces the list reference on the worker thread; the handler reads it only
					// after message 2 arrives.
					m_spacecoment = LoadJson.getSpaceComent(jsons);
					Message msg = m_handler.obtainMessage();
					msg.what = 2;
					m_handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};
		};
		thread.start();
	}

	private void addContent() {
		Thread thread = new Thread() {
			public void run() {
				super.run();
				String path = UrlManage.getUrlServices("/getContents?spaceId="
						+ m_intent.getIntExtra("space_id", 1));
				System.out.println(path);
				// Only the JSONArray form of onSuccess is overridden, so any other kind of reply
				// never sends message 3 and the list is never built.
				Socket.get(path,
						new JsonHttpResponseHandler() {
							public void onSuccess(JSONArray response) {
								super.onSuccess(response);
								System.out.println(response);
								m_spaceContent = JsonTools
										.getSpaceContents(response);
								Message msg = m_handler.obtainMessage();
								msg.what = 3;
								m_handler.sendMessage(msg);
							};
						});
			}
		};
		thread.start();
	}

	/**
	 * Called only from message 3.
	 */
	public void addContentEdit() {
		View view = LayoutInflater.from(this).inflate(R.layout.content, null);
		Button sendButton = (Button) view.findViewById(R.id.send_button);
		contentEdit = (EditText) view.findViewById(R.id.content_edit);
		m_layout_content.addView(view);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty box shows a warning toast and sends nothing.
				if (contentEdit.getEditableText().toString().equals("")
						|| contentEdit.getEditableText().toString() == null) {
					Toast.makeText(NoteActivity.this, "评论内容不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					System.out.println(contentEdit.getEditableText().toString());
					requestContent();
				}
			}
		});
	}

	private void requestContent() {
		Thread thread = new Thread() {
			public void run() {
				super.run();
				try {
					// Sends the comment text URL-encoded, the saved "userName" (or the default
					// shown if none is saved), and the space id.
					String path = UrlManage.getUrlServices("/insertContent?comtent="
							+ URLEncoder.encode(contentEdit.getEditableText()
									.toString(), "utf-8")
							+ "&userId="
							+ m_share.getString("userName", "10000000000")
							+ "&spaceId="
							+ m_intent.getIntExtra("space_id", 1));
					System.out.println(path);
					String json = HttpUtils.getJsonContent(path);
					try {
						// Built from the edit box, the user and the current time, so the list can
						// show the comment at once when message 4 arrives.
						spaceContent = new SpaceContent();
						spaceContent.setM_content_coment(contentEdit
								.getEditableText().toString());
						spaceContent.setM_user_id(m_share.getString("userName",
								"10000000000"));
						Date date = new Date(System.currentTimeMillis());
						spaceContent.setM_content_time(StringOrDate
								.dateToString(date));
						JSONObject jsonObject = new JSONObject(json);
						System.out.println(jsonObject);
						Message msg = m_handler.obtainMessage();
						// Only a "success" result shows the new comment; any other result, or a
						// reply that is not JSON with a "result", sends 5, the busy toast.
						if (jsonObject.getString("result").equals("success")) {
							msg.what = 4;

						} else {
							msg.what = 5;
						}
						m_handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						// An unparsable reply also ends in the busy toast.
						m_handler.sendEmptyMessage(5);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			};
		};
		thread.start();
	}
}

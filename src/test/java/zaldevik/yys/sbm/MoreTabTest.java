/*
 * Drives each entry of the more tab against the test server's data: the franchise and about pages,
 * offline stores, feedback, the update check, the game centre and its downloads, and the call and
 * exit buttons. It also checks the network-change announcement. more() opens the tab, view()
 * searches only its fragment, row() clicks a list position and returns the started intent, and
 * open() builds whatever activity that intent names. Edits to server.data() are made under its
 * monitor and undone in finally. User ids built from System.nanoTime keep one test's server
 * records apart from another's.
 */
package zaldevik.yys.sbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class MoreTabTest extends ServerTestBase {

	static MainActivity more() throws Exception {
		// Starts on home and switches to the more tab, so fragment 3 has a view for view() to
		// search.
		MainActivity main = MainActivityTest.start(0);
		main.findViewById(R.id.tab_more_btn).performClick();
		idle();
		return main;
	}

	static View view(MainActivity main, int id) {
		// Searches only fragment 3's view, so an id such as gridview resolves inside the more tab.
		return MainActivityTest.shown(main, 3).findViewById(id);
	}

	/** Clicks a row of the more list and returns the activity intent it starts. */
	static Intent row(MainActivity main, int position) throws Exception {
		ListView list = (ListView) view(main, R.id.more_listview_id);
		// The row's view comes from the adapter, unlike the null view other tests pass. Position
		// and id are both the row index.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return next(main);
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		// The class is loaded from the intent's component name. The cast is unchecked, so T at the
		// call site must match, or the assignment throws ClassCastException.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	@Test
	public void franchiseAndAboutShowTheirPicturesSizedToTheScreen() throws Exception {
		MainActivity main = more();
		// Each entry is a more-list position, a background drawable and a text drawable. Position
		// 0 opens the franchise page and 4 the about page.
		int[][] rows = { { 0, R.drawable.join_bg, R.drawable.join_text }, { 4, R.drawable.about_bg, R.drawable.about_text } };
		for (int[] row : rows) {
			Activity page = open(row(main, row[0]));
			int width = page.getResources().getDisplayMetrics().widthPixels;
			ImageView bg = (ImageView) page.findViewById(R.id.aboutBg);
			ImageView text = (ImageView) page.findViewById(R.id.aboutText);
			assertEquals(row[1], shadowOf(bg.getDrawable()).getCreatedFromResId());
			assertEquals(row[2], shadowOf(text.getDrawable()).getCreatedFromResId());
			// The widths are the screen width less 83 and less 94, and the background's height
			// keeps a 637 by 338 ratio. On a 320-pixel screen the width is 237 and the height is
			// (int)(338 × 237 / 637) = 125.
			assertEquals(width - 83, bg.getLayoutParams().width);
			assertEquals((int) (338 * ((float) (width - 83) / 637)), bg.getLayoutParams().height);
			assertEquals(width - 94, text.getLayoutParams().width);
			page.findViewById(R.id.btn_return).performClick();
			// The return button finishes the page.
			assertTrue(page.isFinishing());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void offlineStoresShowTheLinePhotosAndASecondVisitReadsThemFromDisk() throws Exception {
		MainActivity main = more();
		Intent intent = row(main, 1);
		ActivityController<MoreLineBlow> first = Robolectric.buildActivity(MoreLineBlow.class, intent).setup();
		GridView grid = (GridView) first.get().findViewById(R.id.gridview);
		// The grid becomes visible once the line list has loaded.
		waitUntil(() -> grid.getVisibility() == View.VISIBLE);
		JSONArray lines = server.data().getJSONArray("lines");
		assertEquals(lines.length(), grid.getCount());
		assertEquals(View.GONE, first.get().findViewById(R.id.id_layout_progress).getVisibility());
		String url = server.url() + lines.getString(0);
		// Waits for the first line's photo, found by its URL tag, to appear from the network at 64
		// pixels wide.
		waitUntil(() -> shown(grid, url) != null && shown(grid, url).getWidth() == 64);
		first.pause().stop().destroy();
		// the second visit finds the photo on disk: swap the stored one for a picture of its own
		File dir = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "thumb");
		// The disk file name is the MD5 of the full URL as 32 lowercase hex digits, then .0,
		// inside the thumb folder of the external cache. %032x keeps leading zeros, and signum 1
		// keeps the number positive.
		File stored = new File(dir, String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes()))) + ".0");
		assertTrue(stored.exists());
		try (FileOutputStream out = new FileOutputStream(stored)) {
			// A 7 by 5 PNG replaces the stored photo, so a width of 7 can only come from the disk.
			Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		GridView again = (GridView) ((Activity) open(intent)).findViewById(R.id.gridview);
		// Seeing width 7 shows that the second visit read the disk file rather than downloading
		// again.
		waitUntil(() -> shown(again, url) != null && shown(again, url).getWidth() == 7);
	}

	@Test
	public void feedbackIsSentToTheServerAndCloses() throws Exception {
		String user = "fb" + System.nanoTime();
		login(user, "pw");
		MoreFeedback page = open(row(more(), 2));
		type(page, "nice app 希望加夜间模式", "13800138000", "12345", "a+b@b.cn");
		// Finishing marks a successful send.
		waitUntil(page::isFinishing);
		JSONArray ideas = server.data().getJSONArray("ideas");
		// The newest idea in the server data is taken to be this one.
		JSONObject idea = ideas.getJSONObject(ideas.length() - 1);
		assertEquals(user, idea.getString("user_id"));
		assertEquals("nice app 希望加夜间模式", idea.getString("coment"));
		assertEquals("13800138000", idea.getString("values1"));
		assertEquals("a+b@b.cn", idea.getString("values3"));
		// a phone left untouched is sent as the user name
		MoreFeedback plain = open(row(more(), 2));
		((EditText) plain.findViewById(R.id.edit_coment)).setText("好用");
		plain.findViewById(R.id.btn_commit).performClick();
		waitUntil(plain::isFinishing);
		idea = ideas.getJSONObject(ideas.length() - 1);
		assertEquals("好用", idea.getString("coment"));
		assertEquals(user, idea.getString("values1"));
	}

	@Test
	public void feedbackNeedsALoginAndRejectsEachBadField() throws Exception {
		ListView list = (ListView) view(more(), R.id.more_listview_id);
		// Without a login, the feedback row refuses with a toast instead of starting the page.
		list.performItemClick(null, 2, 2);
		idle();
		assertEquals("亲，登录之后方可提意见哦！", ShadowToast.getTextOfLatestToast());
		String user = "bad" + System.nanoTime();
		login(user, "pw");
		MoreFeedback page = open(row(more(), 2));
		// Phone, QQ and email are each malformed, so each gives its own toast. The email toast is
		// waited for, and the other two must have been shown as well.
		type(page, "差评", "12345", "0123", "a@b");
		waitUntil(() -> ShadowToast.showedToast("邮箱格式有误！"));
		assertTrue(ShadowToast.showedToast("手机号格式有误！") && ShadowToast.showedToast("qq格式有误！"));
		// After idle(), the page must still be open and the server must hold no idea from this
		// user.
		idle();
		assertTrue(!page.isFinishing());
		assertTrue(!server.data().getJSONArray("ideas").toString().contains(user));
	}

	/**
	 * Fills all four feedback fields and presses commit.
	 */
	static void type(Activity page, String coment, String tell, String qq, String email) {
		((EditText) page.findViewById(R.id.edit_coment)).setText(coment);
		((EditText) page.findViewById(R.id.edit_tell)).setText(tell);
		((EditText) page.findViewById(R.id.edit_qq)).setText(qq);
		((EditText) page.findViewById(R.id.edit_email)).setText(email);
		page.findViewById(R.id.btn_commit).performClick();
	}

	@Test
	public void checkUpdateComparesTheInstalledVersionWithTheServers() throws Exception {
		Intent intent = row(more(), 3);
		MoreCheckUpdate page = open(intent);
		TextView check = (TextView) page.findViewById(R.id.more_check_id);
		waitUntil(() -> page.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
		assertEquals("亲，您的当前的版本已是最新版本", check.getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.btn_update).getVisibility());
		JSONObject version = server.data().getJSONObject("version");
		try {
			synchronized (server.data()) {
				// The server's version is raised inside try and set back to 1.0 in finally, so
				// later tests see the stock value.
				version.put("version_name", "2.0");
			}
			// Reopened from the same intent, the page now offers the update button.
			MoreCheckUpdate newer = open(intent);
			waitUntil(() -> newer.findViewById(R.id.btn_update).getVisibility() == View.VISIBLE);
			assertEquals("当前版本：1.0", ((TextView) newer.findViewById(R.id.more_check_id)).getText().toString());
			assertEquals("最新版本：2.0", ((TextView) newer.findViewById(R.id.now_version)).getText().toString());
			newer.findViewById(R.id.btn_update).performClick();
			// Update starts DownAppService with the app name and the full download URL.
			Intent service = shadowOf(newer).getNextStartedService();
			assertEquals(DownAppService.class.getName(), service.getComponent().getClassName());
			assertEquals("sbm", service.getStringExtra("app_name"));
			assertEquals(server.url() + "/images/sbm.apk", service.getStringExtra("down_url"));
			// the installed version MainActivity stores is the one compared
			shadowOf(page.getPackageManager()).getInternalMutablePackageInfo(page.getPackageName()).versionName = "2.0";
			// Opened through a fresh more(), so a new MainActivity picks up the changed installed
			// version, which now equals the server's.
			MoreCheckUpdate same = open(row(more(), 3));
			waitUntil(() -> same.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
			assertEquals("亲，您的当前的版本已是最新版本", ((TextView) same.findViewById(R.id.more_check_id)).getText().toString());
		} finally {
			synchronized (server.data()) {
				version.put("version_name", "1.0");
			}
		}
	}

	@Test
	public void gameCentreShowsAndHidesTheGamesAndATapDownloadsOne() throws Exception {
		MainActivity main = more();
		ListView list = (ListView) view(main, R.id.more_listview_id);
		GridView games = (GridView) view(main, R.id.gridview);
		// Row 5 toggles the games grid: the first click shows its four games and the second hides
		// them.
		list.performItemClick(null, 5, 5);
		assertEquals(View.VISIBLE, games.getVisibility());
		assertEquals(4, games.getCount());
		// Game 3 starts a download service with its name, apk URL and icon resource.
		games.performItemClick(null, 3, 3);
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals("CrazyDuck", service.getStringExtra("app_name"));
		assertEquals(server.url() + "/images/CrazyDuck.apk", service.getStringExtra("down_url"));
		assertEquals(R.drawable.game_yazi, service.getIntExtra("app_image", 0));
		list.performItemClick(null, 5, 5);
		assertEquals(View.GONE, games.getVisibility());
	}

	@Test
	public void downloadSavesTheApkNotifiesAndOpensTheInstaller() throws Exception {
		MainActivity main = more();
		((ListView) view(main, R.id.more_listview_id)).performItemClick(null, 5, 5);
		((GridView) view(main, R.id.gridview)).performItemClick(null, 0, 0);
		Intent service = shadowOf(main).getNextStartedService();
		// Storage is not mounted yet, so the service refuses with a toast. The start ids 1 and 2
		// tell the two starts apart.
		Robolectric.buildService(DownAppService.class, service).create().startCommand(0, 1);
		assertEquals("未插入SD卡", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildService(DownAppService.class, service).create().startCommand(0, 2);
		// The finished download starts the installer's view intent on the saved file.
		Intent install = next(main);
		File apk = new File(Environment.getExternalStorageDirectory(), "LoveDegin/faiCanyon1.22.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The saved apk has the byte length of the file the server serves.
		assertEquals(new File("stubs/server/files/images/faiCanyon1.22.apk").length(), apk.length());
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download notification is posted under the id R.layout.notification.
		Notification done = shadowOf(manager).getNotification(R.layout.notification);
		assertEquals("faiCanyon1.22正在下载。。。", done.tickerText.toString());
		// contentView is a RemoteViews, and applying it inflates the progress layout so its title,
		// bar and percentage can be read.
		View progress = done.contentView.apply(main, null);
		assertEquals("faiCanyon1.22正在下载。。。", ((TextView) progress.findViewById(R.id.title)).getText().toString());
		int percent = ((ProgressBar) progress.findViewById(R.id.progress)).getProgress();
		assertTrue(percent > 0);
		// The percent text is the bar's progress followed by a % sign.
		assertEquals(percent + "%", ((TextView) progress.findViewById(R.id.percent)).getText().toString());
		assertEquals("下载完成", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void aFailedDownloadSaysSoAndLeavesNoFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		// gone.apk is not served, so this download fails.
		Intent intent = new Intent(app, DownAppService.class).putExtra("app_name", "gone").putExtra("down_url", server.url() + "/images/gone.apk");
		DownAppService service = Robolectric.buildService(DownAppService.class, intent).create().startCommand(0, 1).get();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// the shadow keeps the posted object itself: drop it, so that only a new post is seen
		manager.cancel(R.layout.notification);
		// Waits until the service has stopped itself after the failure.
		waitUntil(() -> shadowOf(service).isStoppedBySelf());
		Notification failed = shadowOf(manager).getNotification(R.layout.notification);
		assertEquals("下载失败", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The failure notice is not marked ongoing.
		assertEquals(0, failed.flags & Notification.FLAG_ONGOING_EVENT);
		// No partial file is left under LoveDegin.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "LoveDegin/gone.apk").exists());
		// restarted by the system after its process was killed, it is given no intent
		DownAppService restarted = Robolectric.buildService(DownAppService.class).create().get();
		// With a null intent, the service returns START_NOT_STICKY and stops itself rather than
		// downloading.
		assertEquals(Service.START_NOT_STICKY, restarted.onStartCommand(null, Service.START_FLAG_RETRY, 2));
		assertTrue(shadowOf(restarted).isStoppedBySelf());
	}

	@Test
	public void callButtonPlacesTheCall() throws Exception {
		MainActivity main = more();
		view(main, R.id.more_call).performClick();
		// The call button starts an ACTION_CALL intent with a tel: URI.
		Intent call = next(main);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void logOutClearsTheLoginAndReopensTheMyTab() throws Exception {
		login("out" + System.nanoTime(), "pw");
		MainActivity main = more();
		Button exit = (Button) view(main, R.id.more_exit);
		assertEquals(View.VISIBLE, exit.getVisibility());
		exit.performClick();
		Intent intent = next(main);
		// The lookup defaults to true, so false proves that logging out stored false.
		assertTrue(!main.getSharedPreferences("login", 0).getBoolean("isLogined", true));
		// The reopen intent asks for tab 2, the my tab.
		assertEquals(2, intent.getIntExtra("tabNum", 0));
		MainActivity reopened = open(intent);
		idle();
		ViewGroup header = (ViewGroup) ((ViewGroup) MainActivityTest.shown(reopened, 2).findViewById(R.id.linear)).getChildAt(0);
		// A logged-out header starts with an image button.
		assertTrue(header.getChildAt(0) instanceof ImageButton);
		reopened.findViewById(R.id.tab_more_btn).performClick();
		idle();
		assertEquals(View.GONE, view(reopened, R.id.more_exit).getVisibility());
	}

	@Test
	public void networkChangesAreAnnounced() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only Wi-Fi is connected here, so the receiver announces a connection.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals("网络已连接", ShadowToast.getTextOfLatestToast());
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			// Both Wi-Fi and mobile are set to disconnected before the next broadcast.
			shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals("网络已断开", ShadowToast.getTextOfLatestToast());
		// a tablet without a mobile radio has no mobile info
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		// A null mobile entry with Wi-Fi connected still counts as connected.
		assertEquals("网络已连接", ShadowToast.getTextOfLatestToast());
	}

	static Bitmap shown(GridView grid, String url) {
		// Measures and lays out the grid at exactly 1080 by 1920, so it creates child views for
		// findViewWithTag to search.
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 1920);
		// Photos are tagged with their URL. The method returns null when no child has the tag or
		// its drawable is not yet a bitmap.
		ImageView image = (ImageView) grid.findViewWithTag(url);
		return image != null && image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
	}
}

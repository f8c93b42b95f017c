/*
 * Tests the rows of the my tab in MainActivity: share, coupon, the login-gated message list, the
 * design folder and the design app launcher. row clicks a row and returns the intent it started;
 * open also launches the matching activity from that intent and idles. The collection and order
 * tests reuse both helpers. Message fixtures go into the server's news array under the
 * server.data() lock, and design fixtures are small PNG files written to external storage.
 */
package zaldevik.yys.sbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MySelfTabTest extends ServerTestBase {

	/** Clicks row pos of the my tab and returns the intent it starts. */
	static Intent row(int pos) throws Exception {
		// Tab 2 is the my tab; next returns the intent the click started.
		MainActivity main = MainActivityTest.start(2);
		AccountTest.clickRow(main, pos);
		return next(main);
	}

	/**
	 * Row pos must start an activity of class cls, since the returned intent is used to launch it.
	 */
	static <T extends Activity> T open(Class<T> cls, int pos) throws Exception {
		Intent intent = row(pos);
		T activity = open(cls, intent);
		idle();
		return activity;
	}

	@Test
	public void shareRowOpensTheChooserWithTitleTextAndLink() throws Exception {
		// Row 0 wraps an ACTION_SEND intent in a chooser, so the subject and text are read from
		// EXTRA_INTENT.
		Intent chooser = row(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("这应用真实用 http://share.example", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void couponRowShowsTheCouponAtScreenWidthAndReturnCloses() throws Exception {
		MySelfCoupon coupon = open(MySelfCoupon.class, 1);
		View image = coupon.findViewById(R.id.conpon_bg);
		// Worked example: a 320-pixel-wide screen gives w = 284, and 284 / 684.0 = 0.4152, times
		// 217 = 90.10, so the expected height is 90. The quotient is narrowed to float before the
		// multiply, and the product is truncated, not rounded.
		int w = coupon.getResources().getDisplayMetrics().widthPixels - 36;
		assertEquals(w, image.getLayoutParams().width);
		assertEquals((int) (217.0f * (float) (w / 684.0)), image.getLayoutParams().height);
		assertTrue(image.getVisibility() == View.VISIBLE);
		coupon.findViewById(R.id.btn_return).performClick();
		assertTrue(coupon.isFinishing());
	}

	@Test
	public void messageRowIsGatedByLogin() throws Exception {
		// This test never logs in, so row 3 only toasts.
		MainActivity main = MainActivityTest.start(2);
		ListView list = (ListView) ((ViewGroup) MainActivityTest.shown(main, 2).findViewById(R.id.linear)).getChildAt(1);
		// The row view comes from the adapter, so the click works even if row 3 isn't laid out.
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 0);
		waitUntil(() -> "亲，登录之后才可以查看哦！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Builds one news row of type 1 whose content is the title plus a fixed suffix; the list shows
	 * that content below the title.
	 */
	static JSONObject news(int id, String user, String title) throws Exception {
		return new JSONObject().put("news_id", id).put("user_id", user).put("news_type", 1).put("new_tile", title)
				.put("new_coment", title + "的内容");
	}

	/**
	 * Scans the server's news array under the lock and returns true as soon as any row has the id.
	 */
	static boolean hasNews(int id) throws Exception {
		synchronized (server.data()) {
			JSONArray all = server.data().getJSONArray("news");
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getInt("news_id") == id) return true;
			}
			return false;
		}
	}

	@Test
	public void messagesListAndDeleteTheCheckedOnes() throws Exception {
		String user = "13800000801";
		synchronized (server.data()) {
			// Three messages are stored in the order 8001, 8002, 8003, so list rows 0, 1 and 2 map
			// to them.
			server.data().getJSONArray("news").put(news(8001, user, "甲")).put(news(8002, user, "乙")).put(news(8003, user, "丙"));
		}
		login(user, "x");
		final MySelfMessage m = open(MySelfMessage.class, 3);
		waitUntil(() -> m.m_new_list != null);
		idle();
		ListView list = m.m_new_list;
		assertEquals(3, list.getCount());
		View row = list.getChildAt(1);
		assertEquals("乙", ((TextView) row.findViewById(R.id.tile)).getText().toString());
		assertEquals("乙的内容", ((TextView) row.findViewById(R.id.coment)).getText().toString());

		View bar = m.findViewById(R.id.layout2);
		// This follows the same edit-mode pattern as the collection screen. The first btn_delete
		// click shows the bar and the position-tagged checkboxes, and check_all and no_check_all
		// set every box. A second click with nothing checked toasts and hides the bar.
		m.findViewById(R.id.btn_delete).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.VISIBLE, list.findViewWithTag(2).getVisibility());
		m.findViewById(R.id.check_all).performClick();
		assertTrue(((CheckBox) list.findViewWithTag(1)).isChecked());
		m.findViewById(R.id.no_check_all).performClick();
		assertFalse(((CheckBox) list.findViewWithTag(1)).isChecked());
		m.findViewById(R.id.btn_delete).performClick();
		assertEquals("没有选择删除对象", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, bar.getVisibility());
		idle();

		// Checking rows 0 and 2 deletes 8001 and 8003 and must leave 8002.
		m.findViewById(R.id.btn_delete).performClick();
		((CheckBox) list.findViewWithTag(0)).setChecked(true);
		((CheckBox) list.findViewWithTag(2)).setChecked(true);
		m.findViewById(R.id.btn_delete).performClick();
		waitUntil(() -> !hasNews(8001) && !hasNews(8003));
		idle();
		assertTrue(hasNews(8002));
		assertEquals(1, list.getCount());
		assertEquals("乙", ((TextView) list.getChildAt(0).findViewById(R.id.tile)).getText().toString());
		// the remaining row's box shows its reset selection
		m.findViewById(R.id.btn_delete).performClick();
		assertFalse(((CheckBox) list.findViewWithTag(0)).isChecked());
	}

	/**
	 * Writes a 4×4 ARGB_8888 bitmap as a PNG file into dir. try-with-resources closes the stream
	 * even when compress throws.
	 */
	static void png(File dir, String name) throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void designsShowTheFolderAndDeleteTheCheckedPictures() throws Exception {
		// Marks external storage as mounted before the folder is created and read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/MyDesigns");
		dir.mkdirs();
		for (String n : new String[] { "a.png", "b.png", "c.png", "shareImage.png" }) png(dir, n);
		login("13800138000", "123456");
		MySelfDesign d = open(MySelfDesign.class, 5);
		GridView grid = d.m_gridView;
		// Four files give only three grid items because shareImage.png is left out of the grid.
		// The final checks show that deleting never touches it.
		assertEquals(3, grid.getCount());

		// A long click switches to selection mode, swapping the first bar for the seccon bar and
		// showing each item's checkbox.
		grid.getChildAt(0).performLongClick();
		idle();
		assertEquals(View.VISIBLE, d.findViewById(R.id.seccon).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.first).getVisibility());
		CheckBox box = (CheckBox) grid.getChildAt(1).findViewById(R.id.my_self_check);
		assertEquals(View.VISIBLE, box.getVisibility());
		box.setChecked(true);
		// Only b.png, at grid position 1, is checked, so only it is removed from disk and from the
		// grid.
		d.findViewById(R.id.delete).performClick();
		idle();
		assertFalse(new File(dir, "b.png").exists());
		assertTrue(new File(dir, "a.png").exists() && new File(dir, "c.png").exists());
		assertEquals(2, grid.getCount());

		// check_all checks every laid-out item. Deleting them removes a.png and c.png and leaves
		// shareImage.png as the only file.
		d.findViewById(R.id.check_all).performClick();
		idle();
		for (int i = 0; i < grid.getChildCount(); i++) {
			assertTrue(((CheckBox) grid.getChildAt(i).findViewById(R.id.my_self_check)).isChecked());
		}
		d.findViewById(R.id.delete).performClick();
		idle();
		assertEquals(0, grid.getCount());
		assertEquals(1, dir.list().length);
		assertTrue(new File(dir, "shareImage.png").exists());
	}

	@Test
	public void designAppStartsWhenInstalledElseOffersTheDownload() throws Exception {
		login("13800138000", "123456");
		MySelfDesign d = open(MySelfDesign.class, 5);
		// No package is installed yet, so the button asks whether to install. The positive button
		// starts DownAppService with the app name and an apk url under the server's images path.
		d.findViewById(R.id.add_button).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该应用不存在，是否安装？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownAppService.class.getName(), service.getComponent().getClassName());
		assertEquals("LoveDesignEND", service.getStringExtra("app_name"));
		assertEquals(server.url() + "/images/LoveDesignEND.apk", service.getStringExtra("down_url"));

		// Registering the package with the shadow package manager makes the same button start its
		// activity instead of the download.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.isaknox.LoveDesign";
		shadowOf(d.getPackageManager()).installPackage(info);
		d.findViewById(R.id.add_button).performClick();
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.isaknox.LoveDesign.LoveDesign", app.getComponent().getClassName());
	}
}

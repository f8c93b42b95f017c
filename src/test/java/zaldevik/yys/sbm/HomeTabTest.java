/*
 * Checks the home tab of MainActivity: the banner that advances by itself and its dots, the banner
 * images served by the server, an update prompt that appears only for a newer version name, the
 * game button that launches or offers to download a companion app, and back navigation on the shop
 * web page. dialog waits for the latest alert and asserts its exact message.
 */
package zaldevik.yys.sbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class HomeTabTest extends ServerTestBase {

	/**
	 * Waits until any alert dialog exists, then requires the latest one to carry the given
	 * message.
	 */
	static AlertDialog dialog(String message) throws Exception {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(d).getMessage().toString());
		return d;
	}

	@Test
	public void bannerAdvancesAndDotsJump() throws Exception {
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = screen.get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.home_viewpager);
		ViewGroup dots = (ViewGroup) a.findViewById(R.id.point_layout);
		assertEquals(0, pager.getCurrentItem());
		// The banner starts on page 0 and moves to page 1 without any input.
		waitUntil(() -> pager.getCurrentItem() == 1);
		// The dot for the current page is disabled and the others are enabled; after a click on
		// dot 3, only dot 3 is disabled.
		assertFalse(dots.getChildAt(1).isEnabled());
		dots.getChildAt(3).performClick();
		assertEquals(3, pager.getCurrentItem());
		for (int i = 0; i < 4; i++) {
			assertEquals(i != 3, dots.getChildAt(i).isEnabled());
		}
		// the banner's timer ends with the screen
		screen.pause().stop().destroy();
		TabHomeFragment f = (TabHomeFragment) a.m_fragments.get(0);
		// A cancelled java.util.Timer rejects new tasks with IllegalStateException, so this proves
		// that destroying the screen cancelled m_timer.
		assertThrows(IllegalStateException.class, () -> f.m_timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@Test
	public void bannerShowsTheServersImages() throws Exception {
		MainActivity a = MainActivityTest.start(0);
		TabHomeFragment f = (TabHomeFragment) a.m_fragments.get(0);
		// Each of the four banner pages must show the same bitmap object cached under its URL, not
		// merely some image.
		waitUntil(() -> {
			for (int i = 0; i < 4; i++) {
				Bitmap cached = i < f.m_image_urls.size() ? f.m_lrucache.get(f.m_image_urls.get(i)) : null;
				ImageView page = f.m_guider_images.get(i);
				if (cached == null || ((BitmapDrawable) page.getDrawable()).getBitmap() != cached) return false;
			}
			return true;
		});
		// The URLs keep the order of the server's guides array.
		assertEquals(server.data().getJSONArray("guides").getString(2), f.m_image_urls.get(2));
	}

	@Test
	public void updatePromptOnlyForANewerVersion() throws Exception {
		JSONObject version = server.data().getJSONObject("version");
		MainActivity a = MainActivityTest.start(0);
		TabHomeFragment f = (TabHomeFragment) a.m_fragments.get(0);
		// With the served version name at 1.0, no prompt may appear.
		waitUntil(() -> f.m_version.getVersion_name() != null);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		synchronized (server.data()) {
			// A newer served name makes a fresh start show the prompt; the finally block restores
			// 1.0 for the tests that share this data.
			version.put("version_name", "1.1");
		}
		try {
			a = MainActivityTest.start(0);
			dialog("发现新版本，是否更新").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			Intent service = shadowOf(a).getNextStartedService();
			assertEquals(DownAppService.class.getName(), service.getComponent().getClassName());
			// The download URL is built from the server's base URL.
			assertEquals(server.url() + "/images/sbm.apk", service.getStringExtra("down_url"));
		} finally {
			synchronized (server.data()) {
				version.put("version_name", "1.0");
			}
		}
	}

	@Test
	public void gameButtonLaunchesOrOffersTheCompanionApp() throws Exception {
		MainActivity a = MainActivityTest.start(0);
		a.findViewById(R.id.home_game_button).performClick();
		// While the package isn't installed, the button offers to download it through
		// DownAppService.
		dialog("该应用不存在，是否安装？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent service = shadowOf(a).getNextStartedService();
		assertEquals(DownAppService.class.getName(), service.getComponent().getClassName());
		assertEquals("LoveDesignEND", service.getStringExtra("app_name"));
		assertEquals(server.url() + "/images/LoveDesignEND.apk", service.getStringExtra("down_url"));

		PackageInfo app = new PackageInfo();
		app.packageName = "com.isaknox.LoveDesign";
		// Once the package is installed in the shadow PackageManager, the same button starts its
		// launcher activity instead.
		shadowOf(a.getPackageManager()).installPackage(app);
		a.findViewById(R.id.home_game_button).performClick();
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("com.isaknox.LoveDesign.LoveDesign", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shopPageLoadsTheShopAndGoesBackThroughItsHistory() throws Exception {
		MainActivity a = MainActivityTest.start(0);
		a.findViewById(R.id.home_shop_button).performClick();
		HomeShop shop = Robolectric.buildActivity(HomeShop.class, shadowOf(a).getNextStartedActivity()).setup().get();
		WebView view = (WebView) shop.findViewById(R.id.webview);
		ShadowWebView web = shadowOf(view);
		String home = "http://shop.example/Shop/index/sid/0000000.html";
		assertEquals(home, web.getLastLoadedUrl());
		web.pushEntryToHistory(home);
		web.pushEntryToHistory("http://shop.example/Shop/item/1.html");
		// With two history entries, the return button goes back one page instead of closing the
		// screen.
		shop.findViewById(R.id.btn_return).performClick();
		assertEquals(home, view.getOriginalUrl());
		assertFalse(shop.isFinishing());
		// Back at the home entry, the back key is reported as handled and finishes the screen.
		assertTrue(shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(shop.isFinishing());
	}
}

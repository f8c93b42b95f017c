/*
 * Tests the order screen reached from row 2 of the my tab. Its pager holds a page of finished
 * orders (state 1) and a page of the rest, each compared in order with what the server keeps for
 * the user. It also checks the pay screen an unfinished row opens and the toast shown when the
 * server can't be reached. kept builds the expected names from the server's orders and works, and
 * shown builds the displayed names from the adapter.
 */
package zaldevik.yys.sbm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import zaldevik.yys.socket.UrlManage;

public class MySelfOrderTest extends ServerTestBase {

	/** Work names of the user's orders kept by the server, finished (state 1) or not. */
	static List<String> kept(String user, boolean finished) throws Exception {
		// For each matching order, every work with the same work_id adds its name, so the names
		// follow the order list's sequence.
		List<String> names = new ArrayList<String>();
		JSONArray orders = server.data().getJSONArray("orders");
		JSONArray works = server.data().getJSONArray("works");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			if (!o.getString("user_id").equals(user) || (o.getInt("order_state") == 1) != finished) continue;
			for (int j = 0; j < works.length(); j++) {
				if (works.getJSONObject(j).getInt("work_id") == o.getInt("work_id")) names.add(works.getJSONObject(j).getString("work_name"));
			}
		}
		return names;
	}

	/**
	 * Building each row with getView(i, null, list) reads every adapter row, not only those laid
	 * out on screen, with a fresh view each time.
	 */
	static List<String> shown(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	@Test
	public void myOrdersListsFinishedAndUnfinishedAndOpensWorkPay() throws Exception {
		login("13800138000", "123456");
		MainActivity main = MainActivityTest.start(2);
		ListView rows = (ListView) ((ViewGroup) MainActivityTest.shown(main, 2).findViewById(R.id.linear)).getChildAt(1);
		rows.performItemClick(rows.getChildAt(2), 2, 0);
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MySelfOrder.class.getName(), intent.getComponent().getClassName());

		MySelfOrder a;
		// the unfinished tab is chosen before the orders arrive: the server answers only after it
		synchronized (server.data()) {
			// Holding the lock while the activity is built and the tab is clicked means the server
			// cannot serve the orders request until the click is done.
			a = Robolectric.buildActivity(MySelfOrder.class, intent).setup().get();
			a.findViewById(R.id.no_finish).performClick();
		}
		waitUntil(() -> a.m_unfinish_listview != null);
		idle();
		// Page 1 is the unfinished page and page 0 the finished one.
		assertEquals(1, a.m_viewPager.getCurrentItem());
		assertEquals(View.VISIBLE, a.m_unfinish_layout.getVisibility());
		assertEquals(View.GONE, a.m_unfinish_progress.getVisibility());
		assertEquals(kept("13800138000", false), shown(a.m_unfinish_listview));

		a.findViewById(R.id.aleady_finish).performClick();
		idle();
		assertEquals(0, a.m_viewPager.getCurrentItem());
		assertEquals(View.VISIBLE, a.m_finish_layout.getVisibility());
		assertEquals(View.GONE, a.m_finish_progress.getVisibility());
		assertEquals(kept("13800138000", true), shown(a.m_finish_listview));
		assertEquals("洗剪吹套餐", shown(a.m_finish_listview).get(0));
		a.findViewById(R.id.no_finish).performClick();

		ListView list = a.m_unfinish_listview;
		// The row is found by name rather than by a fixed position. The pay intent is read at
		// once, with no wait, because the click starts it directly.
		int row = shown(list).indexOf("头部按摩");
		list.performItemClick(list.getChildAt(row), row, 0);
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(WorkPay.class.getName(), pay.getComponent().getClassName());
		assertEquals(2, pay.getIntExtra("orderId", 0));
		assertEquals("2015-5-17 下午", pay.getStringExtra("order_time"));
		assertEquals("头部按摩", pay.getStringExtra("work_name"));
	}

	@Test
	public void ordersThatCannotBeLoadedSaySo() throws Exception {
		login("13800138000", "123456");
		String url = UrlManage.url;
		// Nothing listens on port 1 of the loopback, so every request fails. The finally block
		// restores the static url so later tests reach the test server again.
		UrlManage.url = "http://127.0.0.1:1";
		try {
			MySelfOrder a = Robolectric.buildActivity(MySelfOrder.class).setup().get();
			waitUntil(() -> "网速不给力哦".equals(ShadowToast.getTextOfLatestToast()));
			// On failure the finished page's progress indicator stays visible.
			assertEquals(View.VISIBLE, a.m_finish_progress.getVisibility());
		} finally {
			UrlManage.url = url;
		}
	}
}

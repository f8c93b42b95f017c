/*
 * Tests the collection screen opened from row 4 of the my tab. It covers the work grid and the
 * seller list, opening a detail screen from each, and the edit mode in which btn_delete shows a
 * check bar and deletes the checked rows. Fixtures are written straight into the server's coupons
 * array with collect, and results are read back with kept. Both helpers hold the lock on
 * server.data() so they don't interleave with other code that locks the same object. Each test
 * logs in, opens the screen, waits until both lists exist and calls idle before touching any row.
 */
package zaldevik.yys.sbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MySelfCollectionTest extends ServerTestBase {

	/**
	 * Appends one coupon row for the user. As the tests below read them, type 1 rows are works,
	 * type 2 rows are sellers, and coupon_thing is the work or seller id. Nothing checks for
	 * duplicates, so collecting the same pair twice stores two rows.
	 */
	static void collect(String user, int type, int thing) throws Exception {
		synchronized (server.data()) {
			server.data().getJSONArray("coupons").put(new JSONObject().put("user_id", user).put("coupon_type", type).put("coupon_thing", thing));
		}
	}

	/**
	 * Lists the user's coupons in stored order as space-separated type:thing pairs. For example,
	 * rows (1,5), (1,6) and (2,1) give "1:5 1:6 2:1". trim drops the trailing space, and a user
	 * with no coupons gets the empty string.
	 */
	static String kept(String user) throws Exception {
		StringBuilder s = new StringBuilder();
		synchronized (server.data()) {
			JSONArray all = server.data().getJSONArray("coupons");
			for (int i = 0; i < all.length(); i++) {
				JSONObject c = all.getJSONObject(i);
				if (c.getString("user_id").equals(user)) s.append(c.getInt("coupon_type")).append(':').append(c.getInt("coupon_thing")).append(' ');
			}
		}
		return s.toString().trim();
	}

	@Test
	public void collectionShowsWorksAndSellersAndOpensThem() throws Exception {
		login("13800138000", "123456");
		final MySelfCollection c = MySelfTabTest.open(MySelfCollection.class, 4);
		// Both lists are filled only after the server answers, so the test polls until both fields
		// are set.
		waitUntil(() -> c.m_list_work != null && c.m_store_list != null);
		idle();
		GridView works = c.m_list_work;
		assertEquals(1, works.getCount());
		assertEquals("洗剪吹套餐", ((TextView) works.getChildAt(0).findViewById(R.id.id_visit_name)).getText().toString());
		// The expected picture is the work_image the server keeps for work 5, the same id the
		// intent below must carry.
		String image = HomeStoreTest.rows("works", "work_id", 5).get(0).getString("work_image");
		HomeStoreTest.waitForImage(works, 0, R.id.id_visit_image, image);
		// Re-binding the grid and waiting again checks that the picture is also set on the
		// re-bound row, not only on first load.
		rebind(works);
		HomeStoreTest.waitForImage(works, 0, R.id.id_visit_image, image);
		works.performItemClick(works.getChildAt(0), 0, 0);
		Intent work = next(c);
		assertEquals(VisitDetail.class.getName(), work.getComponent().getClassName());
		assertEquals(5, work.getIntExtra("work_id", 0));

		// Switching to the seller tab moves the pager to page 1. The first seller here opens
		// TeachDetail, while seller 4 in the delete test opens StoreDetail.
		c.findViewById(R.id.store_collection).performClick();
		idle();
		assertEquals(1, c.m_viewPager.getCurrentItem());
		ListView sellers = c.m_store_list;
		assertEquals("李技师", ((TextView) sellers.getChildAt(0).findViewById(R.id.id_tech_name)).getText().toString());
		sellers.performItemClick(sellers.getChildAt(0), 0, 0);
		Intent teach = next(c);
		assertEquals(TeachDetail.class.getName(), teach.getComponent().getClassName());
		assertEquals(1, teach.getIntExtra("teach_id", 0));
	}

	@Test
	public void emptyCollectionSaysSo() throws Exception {
		login("13800000803", "x");
		final MySelfCollection c = MySelfTabTest.open(MySelfCollection.class, 4);
		// With nothing collected the screen only toasts, and the grid field stays null.
		waitUntil(() -> "亲，您还没有收藏过作品哦！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, c.m_list_work);
	}

	@Test
	public void selectAllDeletesRowsBeyondTheScreenToo() throws Exception {
		String user = "13800000804";
		// Nine works and six sellers are more rows than fit on screen, which the two child-count
		// checks confirm, so check_all must select rows that have no view on screen.
		for (int work = 1; work <= 9; work++) collect(user, 1, work);
		for (int seller = 1; seller <= 6; seller++) collect(user, 2, seller);
		login(user, "x");
		final MySelfCollection c = MySelfTabTest.open(MySelfCollection.class, 4);
		waitUntil(() -> c.m_list_work != null && c.m_store_list != null);
		idle();
		assertTrue(c.m_list_work.getChildCount() < c.m_list_work.getCount());
		// Three clicks: enter edit mode, check every row, then delete.
		c.findViewById(R.id.btn_delete).performClick();
		c.m_work_view.findViewById(R.id.check_all).performClick();
		c.findViewById(R.id.btn_delete).performClick();
		// Only the sellers (type 2) remain at this point; the next block empties those too.
		waitUntil(() -> !kept(user).contains("1:"));

		c.findViewById(R.id.store_collection).performClick();
		idle();
		assertTrue(c.m_store_list.getChildCount() < c.m_store_list.getCount());
		c.findViewById(R.id.btn_delete).performClick();
		c.m_store_view.findViewById(R.id.check_all).performClick();
		c.findViewById(R.id.btn_delete).performClick();
		waitUntil(() -> kept(user).isEmpty());
	}

	@Test
	public void deleteRemovesTheCheckedWorksAndSellers() throws Exception {
		String user = "13800000802";
		collect(user, 1, 5);
		collect(user, 1, 6);
		collect(user, 2, 1);
		collect(user, 2, 4);
		login(user, "x");
		final MySelfCollection c = MySelfTabTest.open(MySelfCollection.class, 4);
		waitUntil(() -> c.m_list_work != null && c.m_store_list != null);
		idle();
		GridView works = c.m_list_work;
		// layout2 inside the work page is the select bar that edit mode shows and hides.
		View bar = c.m_work_view.findViewById(R.id.layout2);

		// The first click enters edit mode. Each row's checkbox is tagged with its position, which
		// is how findViewWithTag finds row 1's box.
		c.findViewById(R.id.btn_delete).performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(View.VISIBLE, works.findViewWithTag(1).getVisibility());
		c.m_work_view.findViewById(R.id.check_all).performClick();
		c.m_work_view.findViewById(R.id.no_check_all).performClick();
		assertFalse(((CheckBox) works.findViewWithTag(0)).isChecked());
		// With nothing checked, the second click toasts and leaves edit mode.
		c.findViewById(R.id.btn_delete).performClick();
		assertEquals("没有选择删除对象", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, bar.getVisibility());

		// Row 0 holds work 5, so checking it and deleting leaves 1:6 and both sellers.
		c.findViewById(R.id.btn_delete).performClick();
		((CheckBox) works.findViewWithTag(0)).setChecked(true);
		rebind(works);
		c.findViewById(R.id.btn_delete).performClick();
		waitUntil(() -> kept(user).equals("1:6 2:1 2:4"));
		idle();
		assertEquals(1, works.getCount());
		assertEquals("烫发护理", ((TextView) works.getChildAt(0).findViewById(R.id.id_visit_name)).getText().toString());
		// Re-entering edit mode shows the surviving row unchecked, so the selection is cleared
		// after a delete. The next click leaves edit mode through the nothing-checked path.
		c.findViewById(R.id.btn_delete).performClick();
		assertFalse(((CheckBox) works.findViewWithTag(0)).isChecked());
		c.findViewById(R.id.btn_delete).performClick();

		c.findViewById(R.id.store_collection).performClick();
		idle();
		ListView sellers = c.m_store_list;
		c.findViewById(R.id.btn_delete).performClick();
		assertEquals(View.VISIBLE, c.m_store_view.findViewById(R.id.layout2).getVisibility());
		// Checking all and then unchecking row 1 keeps seller 4 and deletes seller 1.
		c.m_store_view.findViewById(R.id.check_all).performClick();
		assertTrue(((CheckBox) sellers.findViewWithTag(1)).isChecked());
		((CheckBox) sellers.findViewWithTag(1)).setChecked(false);
		rebind(sellers);
		c.findViewById(R.id.btn_delete).performClick();
		waitUntil(() -> kept(user).equals("1:6 2:4"));
		idle();
		assertEquals(1, sellers.getCount());
		assertEquals("美发小铺", ((TextView) sellers.getChildAt(0).findViewById(R.id.id_tech_name)).getText().toString());
		c.findViewById(R.id.btn_delete).performClick();
		assertFalse(((CheckBox) sellers.findViewWithTag(0)).isChecked());
		c.findViewById(R.id.btn_delete).performClick();
		// The remaining row is seller 4, which opens StoreDetail rather than TeachDetail.
		sellers.performItemClick(sellers.getChildAt(0), 0, 0);
		Intent store = next(c);
		assertEquals(StoreDetail.class.getName(), store.getComponent().getClassName());
		assertEquals(4, store.getIntExtra("seller_id", 0));
	}
}

/*
 * Checks the store screen against the server's data: the works grids for sort 2 and sort 1, the
 * shop and technician seller lists, the sort labels and the distances shown. Expected values come
 * from server.data() under its lock and are compared with the texts of rows the adapters build.
 * Images are matched by the pixel size of the served file, because a placeholder is shown first.
 * Each detail screen is checked through the Intent that its click starts.
 */
package zaldevik.yys.sbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RatingBar;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import zaldevik.yys.java.CountDistance;
import zaldevik.yys.pojo.Seller;

public class HomeStoreTest extends ServerTestBase {

	/**
	 * Reaches the store screen the way a user does, through the home tab's button, and builds it
	 * from the Intent that click started.
	 */
	static HomeStore open() throws Exception {
		MainActivity a = MainActivityTest.start(0);
		a.findViewById(R.id.home_button).performClick();
		return open(HomeStore.class, shadowOf(a).getNextStartedActivity());
	}

	/** The server's rows of a table whose field has the value, in the server's order. */
	static List<JSONObject> rows(String table, String field, int value) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		synchronized (server.data()) {
			for (int i = 0; i < server.data().getJSONArray(table).length(); i++) {
				JSONObject row = server.data().getJSONArray(table).getJSONObject(i);
				// Keeps matching rows in server order, which the grids and lists are expected to
				// follow.
				if (row.getInt(field) == value) rows.add(row);
			}
		}
		return rows;
	}

	/** The given text of each row the list shows, in its order. */
	static List<String> column(AbsListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter, so rows scrolled out of view are included
			// too.
			texts.add(text(list.getAdapter().getView(i, null, list), id));
		}
		return texts;
	}

	/** Waits until the row's picture is the server's image (not the placeholder), by its size. */
	static void waitForImage(AbsListView list, int row, int imageId, String url) throws Exception {
		// Decoded from the files the server serves, so its width and height act as the fingerprint
		// of the real image.
		Bitmap served = BitmapFactory.decodeFile("stubs/server/files" + url);
		waitUntil(() -> {
			View cell = list.getChildAt(row);
			// A cell that isn't laid out yet counts as not ready rather than failing.
			Bitmap shown = cell == null ? null : ((BitmapDrawable) ((ImageView) cell.findViewById(imageId)).getDrawable()).getBitmap();
			return shown != null && shown.getWidth() == served.getWidth() && shown.getHeight() == served.getHeight();
		});
	}

	static int number(String s) {
		// Keeps only the digits, so 已售12单 gives 12; a decimal point is dropped too, so 4.5 gives
		// 45.
		return Integer.parseInt(s.replaceAll("[^0-9]", ""));
	}

	@Test
	public void worksGridsOfBothSortsOpenTheirWork() throws Exception {
		HomeStore s = open();
		List<JSONObject> sort2 = rows("works", "work_sort", 2);
		// Waits for the first server reply to lay out cells.
		waitUntil(() -> s.m_gridView_store.getChildCount() > 0);
		// The grid must hold exactly the sort-2 works.
		assertEquals(sort2.size(), s.m_gridView_store.getCount());
		View cell = s.m_gridView_store.getChildAt(1);
		JSONObject work = sort2.get(1);
		assertEquals(work.getString("work_name"), text(cell, R.id.id_store_name));
		assertEquals(work.getString("work_pay_num"), text(cell, R.id.id_store_paynum));
		assertEquals(work.getString("work_rate"), text(cell, R.id.id_store_rate));
		waitForImage(s.m_gridView_store, 1, R.id.id_store_image, work.getString("work_image"));
		// Checked again after rebind, so the real image must still appear once the cells are bound
		// anew.
		rebind(s.m_gridView_store);
		waitForImage(s.m_gridView_store, 1, R.id.id_store_image, work.getString("work_image"));
		s.m_gridView_store.performItemClick(cell, 1, 0);
		Intent detail = shadowOf(s).getNextStartedActivity();
		assertEquals(VisitDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(work.getString("work_name"), detail.getStringExtra("work_name"));
		assertEquals(work.getInt("work_id"), detail.getIntExtra("work_id", 0));
		assertEquals(work.getString("work_image"), detail.getStringExtra("work_image"));
		// type carries the work sort: 2 here and 1 for the other grid.
		assertEquals(2, detail.getIntExtra("type", 0));

		// The switch button moves m_viewPager_work to page 1, which loads the sort-1 works.
		s.m_view_work.findViewById(R.id.id_btn_switch).performClick();
		List<JSONObject> sort1 = rows("works", "work_sort", 1);
		waitUntil(() -> s.m_gridView_visit.getChildCount() > 0);
		assertEquals(1, s.m_viewPager_work.getCurrentItem());
		assertEquals(sort1.get(0).getString("work_name"), text(s.m_gridView_visit.getChildAt(0), R.id.id_visit_name));
		assertEquals(sort1.get(0).getString("work_pay_num"), text(s.m_gridView_visit.getChildAt(0), R.id.id_visit_paynum));
		waitForImage(s.m_gridView_visit, 0, R.id.id_visit_image, sort1.get(0).getString("work_image"));
		rebind(s.m_gridView_visit);
		waitForImage(s.m_gridView_visit, 0, R.id.id_visit_image, sort1.get(0).getString("work_image"));
		s.m_gridView_visit.performItemClick(s.m_gridView_visit.getChildAt(0), 0, 0);
		detail = shadowOf(s).getNextStartedActivity();
		assertEquals(sort1.get(0).getInt("work_id"), detail.getIntExtra("work_id", 0));
		assertEquals(1, detail.getIntExtra("type", 0));
		// flipping back and forth refetches, but makes no more placeholders than the longer list needs
		s.m_view_work.findViewById(R.id.id_btn_switch).performClick();
		idle();
		s.m_view_work.findViewById(R.id.id_btn_switch).performClick();
		// With, say, 3 sort-1 and 5 sort-2 works, m_work_images must settle at 5, not 8.
		int needed = Math.max(sort1.size(), sort2.size());
		waitUntil(() -> s.m_work_images.size() == needed);
		idle();
		assertEquals(needed, s.m_work_images.size());
	}

	@Test
	public void sellerListsOfShopsAndTechniciansOpenTheirSeller() throws Exception {
		HomeStore s = open();
		// Tapping this label moves m_viewPager_main to page 1, the sellers, where shops
		// (seller_type 2) load first.
		s.findViewById(R.id.id_text_techer).performClick();
		List<JSONObject> shops = rows("sellers", "seller_type", 2);
		waitUntil(() -> s.m_listview_shop.getChildCount() > 0);
		assertEquals(1, s.m_viewPager_main.getCurrentItem());
		assertEquals(shops.size(), s.m_listview_shop.getCount());
		View row = s.m_listview_shop.getChildAt(0);
		JSONObject shop = shops.get(0);
		assertEquals(shop.getString("seller_name"), text(row, R.id.id_shop_name));
		assertEquals(shop.getString("seller_average_rate"), text(row, R.id.id_shop_rate));
		assertEquals(shop.getString("seller_single_num"), text(row, R.id.id_shop_single_num));
		// The label must equal CountDistance's two-decimal result from the fixed point given here
		// to the shop's coordinates.
		assertEquals("距离" + CountDistance.calDistance(23.197842, 113.265391, shop.getDouble("seller_lat"),
				shop.getDouble("seller_lng")) + "公里", text(row, R.id.id_shop_distance));
		// The rating bar shows the seller's content type value, within 0.01.
		assertEquals((float) s.m_sellers_shop.get(0).getContent_type(), ((RatingBar) row.findViewById(R.id.id_shop_bar)).getRating(), 0.01);
		waitForImage(s.m_listview_shop, 0, R.id.id_shop_image, shop.getString("seller_image"));
		s.m_listview_shop.performItemClick(s.m_listview_shop.getChildAt(0), 0, 0);
		Intent detail = shadowOf(s).getNextStartedActivity();
		assertEquals(StoreDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(shop.getString("seller_name"), detail.getStringExtra("store_name"));
		assertEquals(shop.getInt("seller_id"), detail.getIntExtra("seller_id", 0));
		// The shop's image travels to the detail screen as a parcelable bitmap extra.
		assertNotNull(detail.getParcelableExtra("bitmap"));

		// This switch moves m_viewPager_teacher to page 1, the technicians (seller_type 1).
		s.m_view_techer.findViewById(R.id.id_btn_switch).performClick();
		JSONObject tech = rows("sellers", "seller_type", 1).get(0);
		waitUntil(() -> s.m_listview_tech.getChildCount() > 0);
		assertEquals(1, s.m_viewPager_teacher.getCurrentItem());
		assertEquals(tech.getString("seller_name"), text(s.m_listview_tech.getChildAt(0), R.id.id_tech_name));
		assertEquals(tech.getString("seller_single_num"), text(s.m_listview_tech.getChildAt(0), R.id.id_tech_pay_num));
		waitForImage(s.m_listview_tech, 0, R.id.id_tech_image, tech.getString("seller_image"));
		s.m_listview_tech.performItemClick(s.m_listview_tech.getChildAt(0), 0, 0);
		detail = shadowOf(s).getNextStartedActivity();
		assertEquals(TeachDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(tech.getString("seller_name"), detail.getStringExtra("teach_name"));
		assertEquals(tech.getInt("seller_id"), detail.getIntExtra("teach_id", 0));
	}

	@Test
	public void sortLabelsOrderWorksAndSellers() throws Exception {
		HomeStore s = open();
		waitUntil(() -> s.m_gridView_store.getChildCount() > 0);
		// Expected orders are taken from the shown texts before clicking; the distance label on
		// the works page must sort pay numbers in ascending order.
		List<String> pays = column(s.m_gridView_store, R.id.id_store_paynum);
		pays.sort(Comparator.comparing(HomeStoreTest::number));
		s.m_view_work.findViewById(R.id.id_text_distance_sort).performClick();
		assertEquals(pays, column(s.m_gridView_store, R.id.id_store_paynum));
		// The rate label must sort rates in ascending order.
		List<String> rates = column(s.m_gridView_store, R.id.id_store_rate);
		rates.sort(Comparator.comparing(HomeStoreTest::number));
		s.m_view_work.findViewById(R.id.id_text_rate_sort).performClick();
		assertEquals(rates, column(s.m_gridView_store, R.id.id_store_rate));

		s.findViewById(R.id.id_text_techer).performClick();
		waitUntil(() -> s.m_listview_shop.getChildCount() > 0);
		// Order counts are captured before any sort is applied to the shops.
		List<String> byOrders = column(s.m_listview_shop, R.id.id_shop_single_num), byDistance = new ArrayList<String>();
		// The expected distance order comes from each seller's own distance text, read through km,
		// and is compared by seller name.
		List<Seller> sellers = new ArrayList<Seller>(s.m_sellers_shop);
		sellers.sort(Comparator.comparing(x -> km(x.getSeller_distance())));
		for (Seller seller : sellers) byDistance.add(seller.getSeller_name());
		s.m_view_techer.findViewById(R.id.id_text_distance_sort).performClick();
		assertEquals(byDistance, column(s.m_listview_shop, R.id.id_shop_name));
		// The humen label must order shops by order count, largest first.
		byOrders.sort(Comparator.comparing(HomeStoreTest::number).reversed());
		s.m_view_techer.findViewById(R.id.id_text_humen_sort).performClick();
		assertEquals(byOrders, column(s.m_listview_shop, R.id.id_shop_single_num));
	}

	/** The kilometres in a distance text such as "距离3.4公里". */
	static double km(String distance) {
		// Keeps only digits and dots, so the text must hold a single number: 距离12.05公里 gives
		// 12.05.
		return Double.parseDouble(distance.replaceAll("[^0-9.]", ""));
	}

	static void rising(List<String> distances) {
		for (int i = 1; i < distances.size(); i++) {
			// Strictly rising, so two entries at the same rounded distance fail the check.
			assertTrue(distances.toString(), km(distances.get(i - 1)) < km(distances.get(i)));
		}
	}

	@Test
	public void distancesShownRiseAfterTheDistanceSort() throws Exception {
		HomeStore s = open();
		s.findViewById(R.id.id_text_techer).performClick();
		waitUntil(() -> s.m_listview_shop.getChildCount() > 0);
		// After the distance sort, the shown distances must strictly increase, first for shops,
		// then for technicians.
		s.m_view_techer.findViewById(R.id.id_text_distance_sort).performClick();
		rising(column(s.m_listview_shop, R.id.id_shop_distance));
		s.m_view_techer.findViewById(R.id.id_btn_switch).performClick();
		waitUntil(() -> s.m_listview_tech.getChildCount() > 0);
		s.m_view_techer.findViewById(R.id.id_text_distance_sort).performClick();
		rising(column(s.m_listview_tech, R.id.id_tech_distance));
	}
}

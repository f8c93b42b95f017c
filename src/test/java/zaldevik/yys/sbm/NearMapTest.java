/*
 * Drives the map inside MainActivity's near tab. locate sets the GPS last-known location the tab
 * reads, and nearTab starts the tab and waits until every server seller has a marker. peek then
 * clicks one seller's marker to open its panel. The tests check marker positions, centring on the
 * fix, the panel's text and picture, hiding on a map tap, search and where the panel button leads.
 */
package zaldevik.yys.sbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import zaldevik.yys.pojo.Seller;

/** The near tab's map: location, markers, the seller panel, re-centring and search. */
public class NearMapTest extends ServerTestBase {

	/**
	 * Sets the fix as the shadow LocationManager's last known GPS location. It only takes effect
	 * when the app next reads a location, so tests call it before nearTab or advance the looper
	 * afterwards.
	 */
	static void locate(double lat, double lng) {
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(lat);
		loc.setLongitude(lng);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
	}

	/** MainActivity on the near tab, once every seller has its marker. */
	static View nearTab() throws Exception {
		MainActivity activity = MainActivityTest.start(1);
		// Fragment 1 holds the near tab's view.
		final View view = activity.m_fragments.get(1).getView();
		final int sellers = server.data().getJSONArray("sellers").length();
		// Markers are added after the sellers arrive from the server, so reaching the server's
		// seller count means the map is complete.
		waitUntil(() -> map(view).getMarkers().size() == sellers);
		return view;
	}

	static BaiduMap map(View near) {
		return ((MapView) near.findViewById(R.id.id_mapview)).getMap();
	}

	/**
	 * Clicks the marker view of every marker whose extra info carries a seller with this id, then
	 * idles so the panel is shown.
	 */
	static void peek(View near, int sellerId) throws Exception {
		for (Marker m : map(near).getMarkers()) {
			if (((Seller) m.getExtraInfo().get("store")).getSeller_id() == sellerId) map(near).getMarkerView(m).performClick();
		}
		idle();
	}

	/** The intent the panel's button starts for a seller, with the phone at (23.2, 113.27). */
	static Intent openFromMap(int sellerId) throws Exception {
		locate(23.2, 113.27);
		View near = nearTab();
		peek(near, sellerId);
		near.findViewById(R.id.id_order_button).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Compares only the centre, not the zoom. A tolerance of 1e-9 degrees allows for float
	 * rounding yet rejects any real move.
	 */
	static boolean at(MapStatus status, double lat, double lng) {
		return Math.abs(status.target.latitude - lat) < 1e-9 && Math.abs(status.target.longitude - lng) < 1e-9;
	}

	@Test
	public void mapMarksEverySellerAndCentresOnThePhone() throws Exception {
		View near = nearTab();
		BaiduMap map = map(near);
		// Each marker is keyed as id@lat,lng, so the sets match only if every seller appears at
		// its stored position and no extra marker exists. Duplicate keys collapse in a set.
		Set<String> expected = new HashSet<String>(), shown = new HashSet<String>();
		JSONArray sellers = server.data().getJSONArray("sellers");
		for (int i = 0; i < sellers.length(); i++) {
			JSONObject s = sellers.getJSONObject(i);
			expected.add(s.getInt("seller_id") + "@" + s.getDouble("seller_lat") + "," + s.getDouble("seller_lng"));
		}
		for (Marker m : map.getMarkers()) {
			assertNotNull(map.getMarkerView(m));
			shown.add(((Seller) m.getExtraInfo().get("store")).getSeller_id() + "@" + m.getPosition().latitude + "," + m.getPosition().longitude);
		}
		assertEquals(expected, shown);
		// the phone's fix arrives on the location client's next report
		locate(23.2101, 113.2788);
		// Advancing the main looper by one second lets the location client deliver its next
		// report, after which the map is centred on the fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(at(map.getMapStatus(), 23.2101, 113.2788));
		assertEquals(7f, map.getMapStatus().zoom, 0f);
		assertNotNull(map.getMyLocationView());
	}

	@Test
	public void markerShowsNameAndPanelAndTappingTheMapHidesThem() throws Exception {
		locate(23.2078, 113.239); // 0.01 degree north of 美发小铺
		final View near = nearTab();
		BaiduMap map = map(near);
		peek(near, 4);
		assertEquals("美发小铺", ((TextView) map.getInfoWindow().getView()).getText().toString());
		View panel = near.findViewById(R.id.id_store_information);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("美发小铺", text(panel, R.id.id_store_name));
		// 0.01 degree of latitude is about 1.11 km, which is the distance shown.
		assertEquals("距离1.11公里", text(panel, R.id.id_store_distance));
		// the seller's picture from the server replaces the placeholder
		waitUntil(() -> shadowOf(((ImageView) near.findViewById(R.id.id_store_image)).getDrawable()).getCreatedFromResId() == -1);

		MapView mapView = (MapView) near.findViewById(R.id.id_mapview);
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart form a tap on the map, which hides both
		// the info window and the panel.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
		assertNull(map.getInfoWindow());
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void locationButtonAndSearchMoveTheMap() throws Exception {
		locate(23.2, 113.27);
		View near = nearTab();
		final BaiduMap map = map(near);
		EditText search = (EditText) near.findViewById(R.id.editext);
		search.setText("丽人");
		// The search moves the map centre to the coordinates awaited below. The location button
		// then returns the centre to the phone's fix.
		near.findViewById(R.id.id_btn_search).performClick();
		waitUntil(() -> at(map.getMapStatus(), 23.1488, 113.2962));
		near.findViewById(R.id.id_current_location).performClick();
		waitUntil(() -> at(map.getMapStatus(), 23.2, 113.27));
		// A search with no match only toasts and leaves the centre where it was.
		search.setText("没有这家店");
		near.findViewById(R.id.id_btn_search).performClick();
		waitUntil(() -> "没有搜索到相关店铺".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(at(map.getMapStatus(), 23.2, 113.27));
	}

	@Test
	public void panelButtonOpensTeachDetailForATechnicianElseStoreDetail() throws Exception {
		locate(23.2, 113.27);
		View near = nearTab();
		// Seller 1 opens TeachDetail with its id, name and profile, while seller 4 opens
		// StoreDetail with its id, name, address and a Bitmap extra.
		peek(near, 1);
		near.findViewById(R.id.id_order_button).performClick();
		Intent teach = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TeachDetail.class.getName(), teach.getComponent().getClassName());
		assertEquals(1, teach.getIntExtra("teach_id", -1));
		assertEquals("李技师", teach.getStringExtra("teach_name"));
		assertEquals("从业八年的高级美发师，擅长短发造型和头部按摩。", teach.getStringExtra("teach_profile"));

		peek(near, 4);
		near.findViewById(R.id.id_order_button).performClick();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(StoreDetail.class.getName(), store.getComponent().getClassName());
		assertEquals(4, store.getIntExtra("seller_id", -1));
		assertEquals("美发小铺", store.getStringExtra("store_name"));
		assertEquals("广州市白云区机场路88号", store.getStringExtra("seller_address"));
		assertTrue(store.getParcelableExtra("bitmap") instanceof Bitmap);
	}
}

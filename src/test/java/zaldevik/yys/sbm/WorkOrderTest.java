/*
 * Robolectric tests for the work detail, booking and payment screens, run against the shared
 * server. workIntent builds what a work tile passes, and visit waits until the detail's m_relative
 * is shown. The tests then check the screen's texts, the collect toasts, the picture handed to
 * OrderDetail, the fifteen-cell half-day grid and the order the server stores. The flow ends at
 * WorkPay, whose intent must carry the same order. Expected dates come from date(), which counts
 * columns from tomorrow.
 */
package zaldevik.yys.sbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class WorkOrderTest extends ServerTestBase {

	/** The intent HomeStore's visit grid builds for a work of sort 1. */
	static Intent workIntent(int id, String name, String rate) {
		// Work id 2 gives the image path /images/work2.png; the seller is always 1, and type is
		// always 1.
		return new Intent(RuntimeEnvironment.getApplication(), VisitDetail.class).putExtra("work_name", name)
				.putExtra("work_image", "/images/work" + id + ".png").putExtra("work_rate", rate).putExtra("work_id", id)
				.putExtra("work_seller", 1).putExtra("work_pay_num", "76人付款").putExtra("type", 1);
	}

	static VisitDetail visit(Intent intent) throws Exception {
		final VisitDetail a = Robolectric.buildActivity(VisitDetail.class, intent).setup().get();
		// Reads the m_relative field directly, which works because the test shares the activity's
		// package.
		waitUntil(() -> a.m_relative.getVisibility() == View.VISIBLE);
		return a;
	}

	/**
	 * Overloads the View-based text in ServerTestBase for Activity arguments by looking the id up
	 * on the activity.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void toast(String expected) throws Exception {
		waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void workDetailShowsImageRateTitleAndProfile() throws Exception {
		VisitDetail a = visit(workIntent(2, "头部按摩", "好评率99%"));
		assertEquals("头部按摩", text(a, R.id.id_text_work_tile));
		assertEquals("好评率99%", text(a, R.id.id_text_visitdetail_rate));
		assertEquals("舒缓头部与肩颈，约四十分钟。", text(a, R.id.id_text_image_detail));
		// The image must have loaded as a BitmapDrawable holding a bitmap; any other drawable type
		// fails the cast.
		assertNotNull(((BitmapDrawable) ((ImageView) a.findViewById(R.id.id_image)).getDrawable()).getBitmap());
		assertEquals(View.GONE, a.m_progress.getVisibility());
	}

	/** The picture an ImageButton draws, from its src or else its background, is not faded out. */
	static boolean drawsPicture(View button) {
		ImageButton b = (ImageButton) button;
		// Alpha 255 is fully opaque. Drawables made from one resource can share state, so a fade
		// on another screen's button could show up here. That is why the test opens other screens
		// before checking.
		return (b.getDrawable() != null ? b.getDrawable() : b.getBackground()).getAlpha() == 255;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void titleButtonsAndWhiteBackgroundsStayVisibleAfterScreensFadeTheirButtons() throws Exception {
		VisitDetail a = visit(workIntent(2, "头部按摩", "好评率99%"));
		NearMapTest.nearTab();
		// These are checked after another screen is opened, so a fade done there would show on
		// these buttons.
		assertTrue(drawsPicture(a.findViewById(R.id.btn_return)));
		assertTrue(drawsPicture(a.findViewById(R.id.btn_coupon)));
		HomeStore store = HomeStoreTest.open();
		assertTrue(drawsPicture(store.findViewById(R.id.id_btn_return)));
		assertEquals(255, store.findViewById(R.id.id_text_work).getBackground().getAlpha());
	}

	@Test
	public void collectSaysSuccessThenAlreadyCollectedAndFailsForAnUnknownWork() throws Exception {
		login("13700007001", "x");
		VisitDetail a = visit(workIntent(3, "上门染发", "好评率92%"));
		a.findViewById(R.id.btn_coupon).performClick();
		toast("收藏成功！");
		a.findViewById(R.id.btn_coupon).performClick();
		toast("已收藏，可以进我的收藏查看");
		int kept = 0;
		JSONArray coupons = server.data().getJSONArray("coupons");
		for (int i = 0; i < coupons.length(); i++) {
			JSONObject c = coupons.getJSONObject(i);
			// coupon_thing is the work id, 3 here, and coupon_type is 1, against 2 for the teacher
			// in SellerDetailTest. One match proves the second click stored nothing.
			if (c.getString("user_id").equals("13700007001") && c.getInt("coupon_thing") == 3 && c.getInt("coupon_type") == 1) kept++;
		}
		assertEquals(1, kept);
		// Work 99 is opened without waiting for its content; collecting it must report failure.
		Robolectric.buildActivity(VisitDetail.class, workIntent(99, "无", "")).setup().get()
				.findViewById(R.id.btn_coupon).performClick();
		toast("收藏失败！");
	}

	static String date(int column) {
		Calendar cal = Calendar.getInstance();
		// Column 0 is tomorrow and column 4 is five days from today.
		cal.add(Calendar.DATE, 1 + column);
		// M and d give no leading zeros on month and day, which the grid's text must match.
		return new SimpleDateFormat("yyyy-M-d").format(cal.getTime());
	}

	static OrderDetail order(Intent intent) throws Exception {
		OrderDetail o = Robolectric.buildActivity(OrderDetail.class, intent).setup().get();
		// Runs posted work for about 200 ms instead of waiting on a condition.
		idle();
		return o;
	}

	static void pick(OrderDetail o, int position) {
		GridView grid = (GridView) o.findViewById(R.id.id_gridview);
		// Passes the cell view as the clicked view. getChildAt only finds cells that are laid out,
		// and the test expects all fifteen to be.
		grid.performItemClick(grid.getChildAt(position), position, 0);
	}

	@Test
	public void bookingSendsTheChosenHalfDayAndAddressThenOpensWorkPay() throws Exception {
		login("13700007002", "x");
		VisitDetail a = visit(workIntent(2, "头部按摩", "好评率99%"));
		// a full-size picture is handed on as a copy that fits an intent
		a.bitmap = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
		a.findViewById(R.id.id_btn_order).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetail.class.getName(), next.getComponent().getClassName());
		Bitmap sent = next.getParcelableExtra("bitmap");
		// The 2000x1000 ARGB_8888 picture is 8,000,000 bytes. So the extra must be a scaled copy
		// under 1,000,000 bytes that keeps the 2:1 shape within 0.01.
		assertTrue(sent.getByteCount() < 1000000);
		assertEquals(2.0, (double) sent.getWidth() / sent.getHeight(), 0.01);
		OrderDetail o = order(next);
		// Five columns in three rows: cells 0-4 show dates, 5-9 are mornings and 10-14 are
		// afternoons, as the next test checks.
		assertEquals(15, ((GridView) o.findViewById(R.id.id_gridview)).getChildCount());
		pick(o, 7);
		// Cell 7 is column 2's morning, then cell 14 is column 4's afternoon. The later pick
		// replaces the earlier one, so the order is for the afternoon of date(4).
		pick(o, 14);
		((EditText) o.findViewById(R.id.id_edit_address)).setText("长沙市岳麓区麓山南路1号");
		o.findViewById(R.id.btn_true).performClick();
		// Polls until OrderDetail has started something, giving the booking request time to
		// complete.
		waitUntil(() -> shadowOf(o).peekNextStartedActivity() != null);
		Intent pay = shadowOf(o).getNextStartedActivity();
		assertEquals(WorkPay.class.getName(), pay.getComponent().getClassName());
		JSONArray orders = server.data().getJSONArray("orders");
		JSONObject kept = null;
		for (int i = 0; i < orders.length(); i++) {
			// The last order by this user is the one checked.
			if (orders.getJSONObject(i).getString("user_id").equals("13700007002")) kept = orders.getJSONObject(i);
		}
		assertEquals(date(4) + " 下午", kept.getString("service_date"));
		assertEquals("长沙市岳麓区麓山南路1号", kept.getString("order_address"));
		assertEquals(2, kept.getInt("work_id"));
		// The order id the server assigned must reach WorkPay as orderId.
		assertEquals(kept.getInt("order_id"), pay.getIntExtra("orderId", 0));
		assertEquals(date(4) + " 下午", pay.getStringExtra("order_time"));
		assertEquals("头部按摩", pay.getStringExtra("work_name"));
	}

	@Test
	public void eachHalfDayCellGivesTheDateShownInItsColumn() throws Exception {
		OrderDetail o = order(new Intent().putExtra("work_id", 1));
		GridView grid = (GridView) o.findViewById(R.id.id_gridview);
		for (int c = 0; c < 5; c++) {
			// Header cell c must show date(c). Its morning cell is 5+c and its afternoon cell
			// 10+c; for example, column 2 uses cells 7 and 12.
			String shown = ((TextView) grid.getChildAt(c).findViewById(R.id.id_date)).getText().toString();
			assertEquals(date(c), shown);
			pick(o, 5 + c);
			// m_time is read straight from the activity and joins the shown date, a space and the
			// half-day.
			assertEquals(shown + " 上午", o.m_time);
			pick(o, 10 + c);
			assertEquals(shown + " 下午", o.m_time);
		}
	}

	@Test
	public void bookingWithoutTimeOrAddressIsRefused() throws Exception {
		int before = server.data().getJSONArray("orders").length();
		OrderDetail o = order(new Intent().putExtra("work_id", 1));
		o.findViewById(R.id.btn_true).performClick();
		// The toast is checked without waiting, so the refusal must happen on the click itself.
		assertEquals("服务时间与服务地址不能为空！", ShadowToast.getTextOfLatestToast());
		// Cleared so the second check cannot pass on the first toast.
		ShadowToast.reset();
		// Cell 6 is column 1's morning: a time alone, with no address, must still be refused.
		pick(o, 6);
		o.findViewById(R.id.btn_true).performClick();
		assertEquals("服务时间与服务地址不能为空！", ShadowToast.getTextOfLatestToast());
		// Idles first so that any request sent anyway would have reached the server before the
		// orders are counted.
		idle();
		assertEquals(before, server.data().getJSONArray("orders").length());
		assertTrue(shadowOf(o).peekNextStartedActivity() == null);
	}

	@Test
	public void payShowsTheOrderMarksTheChoiceAndReportsUnpaid() throws Exception {
		Intent intent = new Intent().putExtra("work_name", "头部按摩").putExtra("work_rate", "好评率99%")
				.putExtra("order_time", "2015-5-17 下午").putExtra("order_address", "人民中路12号").putExtra("orderId", 2);
		WorkPay p = Robolectric.buildActivity(WorkPay.class, intent).setup().get();
		assertEquals("头部按摩", text(p, R.id.work_information));
		assertEquals("好评率99%", text(p, R.id.work_rate));
		assertEquals("2015-5-17 下午", text(p, R.id.service_time));
		assertEquals("人民中路12号", text(p, R.id.service_address));
		// point1 marks the weixing option and point2 the zhifubao option, as the clicks below
		// show; point1 starts chosen.
		assertPoints(p, R.drawable.pay_point_select, R.drawable.pay_point_normal);
		p.findViewById(R.id.zhifubao).performClick();
		assertPoints(p, R.drawable.pay_point_normal, R.drawable.pay_point_select);
		p.findViewById(R.id.weixing).performClick();
		assertPoints(p, R.drawable.pay_point_select, R.drawable.pay_point_normal);
		p.findViewById(R.id.true_pay).performClick();
		// Paying with nothing paid must report the payment unfinished and keep the screen open;
		// cance then closes it.
		assertEquals("支付未完成！", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());
		p.findViewById(R.id.cance).performClick();
		assertTrue(p.isFinishing());
	}

	static void assertPoints(Activity p, int first, int second) {
		// getCreatedFromResId tells which drawable resource the ImageView's drawable was made
		// from.
		assertEquals(first, shadowOf(((ImageView) p.findViewById(R.id.point1)).getDrawable()).getCreatedFromResId());
		assertEquals(second, shadowOf(((ImageView) p.findViewById(R.id.point2)).getDrawable()).getCreatedFromResId());
	}
}

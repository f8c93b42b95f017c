/*
 * Robolectric tests for the store and teacher detail screens, run against the shared server. Each
 * test builds the activity from an intent and waits until its main layout is visible. It then
 * compares header texts, the four comment-tab labels and list sizes with numbers recomputed from
 * server.data(), so data added by earlier tests is counted. Clicks on the works grid are checked
 * through the next started intent. The tests that write log in first, with a user name made unique
 * per run.
 */
package zaldevik.yys.sbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static zaldevik.yys.sbm.NearMapTest.openFromMap;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** StoreDetail and TeachDetail opened from the map: works, comments and their filters, collect, comment. */
public class SellerDetailTest extends ServerTestBase {

	/**
	 * Builds, creates, starts and resumes the activity. It then polls, with the main looper
	 * running, until id_layout_relative is visible, so callers read the screen only after that.
	 * waitUntil throws once its bounded tries run out.
	 */
	static <T extends Activity> T openDetail(Class<T> cls, Intent intent) throws Exception {
		final T detail = Robolectric.buildActivity(cls, intent).setup().get();
		waitUntil(() -> detail.findViewById(R.id.id_layout_relative).getVisibility() == View.VISIBLE);
		return detail;
	}

	/** {all, good (5), middle, bad (0)} comments the server holds for a seller. */
	static int[] counts(int sellerId) throws Exception {
		// The slots are 0 for all, 1 for good, 2 for middle and 3 for bad; a seller with no
		// comments gives all zeros.
		int[] n = new int[4];
		// The data is read fresh on every call, so comments posted earlier in the same run are
		// included.
		JSONArray comments = server.data().getJSONArray("comments");
		for (int i = 0; i < comments.length(); i++) {
			JSONObject c = comments.getJSONObject(i);
			if (c.getInt("seller_id") != sellerId) continue;
			int type = c.getInt("content_type");
			n[0]++;
			// Every match adds to slot 0 and to exactly one other slot: content_type 5 goes to
			// slot 1, 0 to slot 3, and any other value, such as 3, to slot 2. So n[0] always
			// equals n[1]+n[2]+n[3].
			n[type == 5 ? 1 : type == 0 ? 3 : 2]++;
		}
		return n;
	}

	static void assertCounts(Activity detail, int[] n) {
		// The labels use full-width brackets, so {3,1,1,1} must show as 全部（3）, 好评（1）, 中评（1） and
		// 差评（1）.
		assertEquals("全部（" + n[0] + "）", text(detail.getWindow().getDecorView(), R.id.content1));
		assertEquals("好评（" + n[1] + "）", text(detail.getWindow().getDecorView(), R.id.content2));
		assertEquals("中评（" + n[2] + "）", text(detail.getWindow().getDecorView(), R.id.content3));
		assertEquals("差评（" + n[3] + "）", text(detail.getWindow().getDecorView(), R.id.content4));
	}

	static ListView comments(Activity detail) {
		// The comment list is taken as the first child of id_content_item; the cast fails if that
		// child is not a ListView.
		return (ListView) ((ViewGroup) detail.findViewById(R.id.id_content_item)).getChildAt(0);
	}

	@Test
	public void detailShowsSellerWorksAndCommentsAndFiltersThem() throws Exception {
		// The rest of this half is checked against counts(4), so the intent from openFromMap(4) is
		// taken to describe seller 4.
		Intent intent = openFromMap(4);
		StoreDetail store = openDetail(StoreDetail.class, intent);
		assertEquals("美发小铺", text(store.getWindow().getDecorView(), R.id.store_name));
		// The expected text runs the intent's content_num through Java's double-to-string, so 4.5
		// must show as 店铺评分：4.5分.
		assertEquals("店铺评分：" + intent.getDoubleExtra("content_num", -1) + "分", text(store.getWindow().getDecorView(), R.id.contentnum));
		assertEquals("所在地址：广州市白云区机场路88号", text(store.getWindow().getDecorView(), R.id.store_address));
		int[] n = counts(4);
		assertCounts(store, n);
		// With no tab clicked, the list holds every comment of the seller, which is n[0].
		assertEquals(n[0], comments(store).getAdapter().getCount());
		// Each tab click must narrow the list; comments(store) is looked up again after the click
		// rather than kept.
		store.findViewById(R.id.content2).performClick();
		assertEquals(n[1], comments(store).getAdapter().getCount());
		store.findViewById(R.id.content3).performClick();
		assertEquals(n[2], comments(store).getAdapter().getCount());
		GridView works = (GridView) ((ViewGroup) store.findViewById(R.id.id_layout_linear)).getChildAt(0);
		assertEquals(2, works.getAdapter().getCount());
		// Position 1 is the second work. A store's work opens VisitDetail with work_id 6 and type
		// 2, while the teacher's first work below gives work_id 1 and type 1.
		works.performItemClick(null, 1, 0);
		Intent visit = shadowOf(store).getNextStartedActivity();
		assertEquals(VisitDetail.class.getName(), visit.getComponent().getClassName());
		assertEquals(6, visit.getIntExtra("work_id", -1));
		assertEquals(2, visit.getIntExtra("type", -1));

		intent = openFromMap(1);
		TeachDetail teach = openDetail(TeachDetail.class, intent);
		assertEquals("李技师", text(teach.getWindow().getDecorView(), R.id.id_teach_name));
		assertEquals("从业八年的高级美发师，擅长短发造型和头部按摩。", text(teach.getWindow().getDecorView(), R.id.profile_content));
		// RatingBar keeps a float and can round to its step, so the rating is compared with the
		// intent's teach_content within 0.1.
		assertEquals((float) intent.getDoubleExtra("teach_content", -1), ((RatingBar) teach.findViewById(R.id.id_teach_content)).getRating(), 0.1f);
		assertCounts(teach, counts(1));
		teach.findViewById(R.id.content2).performClick();
		assertEquals(counts(1)[1], comments(teach).getAdapter().getCount());
		works = (GridView) ((ViewGroup) teach.findViewById(R.id.id_layout_linear)).getChildAt(0);
		works.performItemClick(null, 0, 0);
		visit = shadowOf(teach).getNextStartedActivity();
		assertEquals(1, visit.getIntExtra("work_id", -1));
		assertEquals(1, visit.getIntExtra("type", -1));
	}

	@Test
	public void sellerWithoutWorksOrCommentsSaysSo() throws Exception {
		// Seller 9999 has no works or comments on the server, and the intent carries only
		// seller_id and store_name.
		StoreDetail store = openDetail(StoreDetail.class, new Intent().putExtra("seller_id", 9999).putExtra("store_name", "空店"));
		// With no works, the grid's place holds a TextView saying so, and the cast relies on that.
		assertEquals("暂时还没有上传作品！", ((TextView) ((ViewGroup) store.findViewById(R.id.id_layout_linear)).getChildAt(0)).getText().toString());
		assertCounts(store, new int[4]);
		assertEquals(0, comments(store).getAdapter().getCount());
	}

	@Test
	public void collectSaysSavedThenAlreadySaved() throws Exception {
		// The last eight digits of nanoTime make the user unique per run; for example,
		// 1234567890123 gives 13767890123. This keeps items saved by earlier tests on the shared
		// server out of the count.
		String user = "137" + System.nanoTime() % 100000000L;
		login(user, "pw");
		TeachDetail teach = openDetail(TeachDetail.class, openFromMap(2));
		teach.findViewById(R.id.btn_coupon).performClick();
		// The first click must report a save, and the second must report that the item is already
		// saved.
		waitUntil(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		teach.findViewById(R.id.btn_coupon).performClick();
		waitUntil(() -> "已收藏，可以进我的收藏查看".equals(ShadowToast.getTextOfLatestToast()));
		int kept = 0;
		JSONArray coupons = server.data().getJSONArray("coupons");
		for (int i = 0; i < coupons.length(); i++) {
			JSONObject c = coupons.getJSONObject(i);
			// coupon_thing 2 matches the 2 passed to openFromMap, and coupon_type 2 goes with the
			// teacher screen. Exactly one match shows that the second click added no duplicate.
			if (c.getString("user_id").equals(user) && c.getInt("coupon_type") == 2 && c.getInt("coupon_thing") == 2) kept++;
		}
		assertEquals(1, kept);
	}

	@Test
	public void badCommentIsSentAsZeroAndCountsAsBad() throws Exception {
		String user = "136" + System.nanoTime() % 100000000L;
		login(user, "pw");
		StoreDetail store = openDetail(StoreDetail.class, openFromMap(6));
		// Counts are taken before posting, so the expected change is exactly one comment.
		int[] n = counts(6);
		store.findViewById(R.id.content_edit).performClick();
		// content_edit starts the comment screen for a result. The same request intent builds
		// ComentCommit and is later handed back with its result.
		Intent request = shadowOf(store).getNextStartedActivityForResult().intent;
		final ComentCommit commit = Robolectric.buildActivity(ComentCommit.class, request).setup().get();
		// Submitting with empty text must show the empty-content toast and leave the screen open.
		commit.findViewById(R.id.button1).performClick();
		waitUntil(() -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!commit.isFinishing());

		((TextView) commit.findViewById(R.id.editText1)).setText("等了一个小时");
		// radio2 chooses the bad rating, which the server must store as content_type 0.
		commit.findViewById(R.id.radio2).performClick();
		commit.findViewById(R.id.button1).performClick();
		waitUntil(() -> commit.isFinishing());
		JSONObject kept = null;
		JSONArray comments = server.data().getJSONArray("comments");
		for (int i = 0; i < comments.length(); i++) {
			// The last comment by this user wins; with a per-run user there is only one.
			if (comments.getJSONObject(i).getString("user_name").equals(user)) kept = comments.getJSONObject(i);
		}
		assertEquals(6, kept.getInt("seller_id"));
		assertEquals(0, kept.getInt("content_type"));
		assertEquals("等了一个小时", kept.getString("content_coment"));

		// The commit screen was built on its own, so its result code and intent are passed to the
		// store by hand. After that, the all and bad tabs must each be one higher.
		shadowOf(store).receiveResult(request, shadowOf(commit).getResultCode(), shadowOf(commit).getResultIntent());
		assertCounts(store, new int[] { n[0] + 1, n[1], n[2], n[3] + 1 });
		ListView list = comments(store);
		// The new row is expected at position n[0], after every earlier comment; for example,
		// index 3 when the seller had 3 comments before.
		View row = list.getAdapter().getView(n[0], null, list);
		assertEquals("等了一个小时", text(row, R.id.contentComent));
		assertEquals("差评", text(row, R.id.contentType));
		assertEquals(user, text(row, R.id.contenter));
	}
}

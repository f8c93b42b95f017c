/*
 * Tests the love feed and the post and video screens it opens, checking what they show against the
 * JSON data the test server holds. feed() opens the feed from the home tab, tap() finds a space's
 * row by id and builds the screen its intent names, and open() and video() return that screen.
 * comments() counts a space's comments in the server data, so expected counts follow the data
 * rather than fixed numbers. The media player and its surface are driven through Robolectric
 * shadows. Edits to server.data() are made under its monitor and undone in finally.
 */
package zaldevik.yys.sbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import zaldevik.yys.socket.UrlManage;

public class LoveFeedTest extends ServerTestBase {

	/** Opens the love feed from the home tab's love button and waits for its list. */
	static HomeLove feed() throws Exception {
		// The home tab comes first because the love button lives on it.
		MainActivity main = MainActivityTest.start(0);
		main.findViewById(R.id.home__love_button).performClick();
		HomeLove love = open(HomeLove.class, shadowOf(main).getNextStartedActivity());
		// A non-null adapter is taken as the sign that the feed's data has been loaded into the
		// list.
		waitUntil(() -> love.m_listview.getAdapter() != null);
		return love;
	}

	/** Taps the feed row of the space and builds the screen it opens. */
	static <T extends Activity> ActivityController<T> tap(int spaceId, Class<T> cls) throws Exception {
		HomeLove love = feed();
		int row = 0;
		while (love.m_spaces.get(row).getM_spaceId() != spaceId) row++;
		// performItemClick with a null view still reaches the list's OnItemClickListener, with
		// position and id both set to the row.
		love.m_listview.performItemClick(null, row, row);
		Intent intent = shadowOf(love).getNextStartedActivity();
		// Fails before building anything when the row opens a different screen type.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() runs create, start, resume and visible, so the returned screen has already begun
		// its own loading.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	static <T extends Activity> T open(int spaceId, Class<T> cls) throws Exception {
		return tap(spaceId, cls).get();
	}

	/**
	 * Counts the space's comments in the server data, optionally only those by one user. A null
	 * user counts everyone, so comments(1, null) is the number the post's count label must show.
	 */
	static int comments(int spaceId, String user) throws Exception {
		JSONArray all = server.data().getJSONArray("space_comments");
		int n = 0;
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (c.getInt("space_id") == spaceId && (user == null || user.equals(c.getString("user_id")))) n++;
		}
		return n;
	}

	/**
	 * Returns the width of a bitmap drawable's picture, or -1 for any other drawable, so a
	 * placeholder and a downloaded picture can be told apart by width alone.
	 */
	static int width(Drawable d) {
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	@Test
	public void feedListsTheServersPostsAndVideos() throws Exception {
		HomeLove love = feed();
		ListView list = love.m_listview;
		// The progress overlay is gone once the list has loaded.
		assertEquals(View.GONE, love.findViewById(R.id.id_layout_progress).getVisibility());
		// There is one row per space in the server data.
		assertEquals(server.data().getJSONArray("spaces").length(), list.getAdapter().getCount());
		View post = list.getAdapter().getView(0, null, list);
		assertEquals("帖子|", text(post, R.id.type));
		assertEquals("福利院义剪", text(post, R.id.tile));
		assertEquals("周末带孩子去福利院做义工，给小朋友们剪了头发，大家都很开心。", text(post, R.id.coment));
		assertEquals("2015-05-16 03:20:00", text(post, R.id.content_time));
		assertEquals(String.valueOf(comments(1, null)), text(post, R.id.content_num));
		View video = list.getAdapter().getView(1, null, list);
		assertEquals("视频|", text(video, R.id.type));
		assertEquals("社区老人免费理发", text(video, R.id.tile));
		assertEquals(String.valueOf(comments(2, null)), text(video, R.id.content_num));
		// the first shown row gets the space's own picture in place of the space_bg placeholder
		int placeholder = love.m_images.get(0).getImage().getWidth();
		// Polls until the list has laid out a first row whose picture width differs from the
		// placeholder's.
		waitUntil(() -> list.getChildCount() > 0
				&& width(((ImageView) list.getChildAt(0).findViewById(R.id.imgage)).getDrawable()) != placeholder);
		// a space whose content gives no text, here content the server does not have, keeps its row
		JSONArray spaces = server.data().getJSONArray("spaces");
		synchronized (server.data()) {
			// The entry is appended, so it becomes the last index, and it is added under the
			// data's monitor like every edit of server.data() in these tests.
			spaces.put(new JSONObject().put("space_id", 90).put("space_type", 1).put("space_tile", "只有图片")
					.put("space_coment", "/space/none.json").put("pulisher", "美发小铺")
					.put("space_time", "2015-05-20T08:00:00.000Z").put("space_image", "/images/space1.png"));
		}
		try {
			// A fresh feed is opened, because the first one has already loaded the old list.
			ListView again = feed().m_listview;
			assertEquals(spaces.length(), again.getAdapter().getCount());
			View bare = again.getAdapter().getView(spaces.length() - 1, null, again);
			assertEquals("只有图片", text(bare, R.id.tile));
			// Missing content leaves the text empty rather than dropping the row or failing the
			// whole list.
			assertEquals("", text(bare, R.id.coment));
		} finally {
			synchronized (server.data()) {
				// Removing the last entry undoes the append even when an assertion failed, so
				// later tests see the original spaces.
				spaces.remove(spaces.length() - 1);
			}
		}
	}

	@Test
	public void tappingAPostShowsItsPublisherBodyAndComments() throws Exception {
		NoteActivity note = open(1, NoteActivity.class);
		// The body alternates text and picture: text sits at 0 and 2 and pictures at 1 and 3, as
		// the assertions below read them. The seller's picture counts as loaded once it is a
		// bitmap.
		waitUntil(() -> note.m_layout_content.getChildCount() == 3 && note.m_layout_coment.getChildCount() == 4
				&& note.m_seller_image.getDrawable() instanceof BitmapDrawable);
		assertEquals("美发小铺", note.m_seller_name.getText().toString());
		assertEquals("福利院义剪", note.m_note_tile.getText().toString());
		assertEquals("2015-05-16 03:20:00", note.m_note_time.getText().toString());
		LinearLayout body = note.m_layout_coment;
		assertEquals("周末带孩子去福利院做义工，给小朋友们剪了头发，大家都很开心。", ((TextView) body.getChildAt(0)).getText().toString());
		assertEquals("下个月我们还会再去，欢迎顾客一起报名参加。", ((TextView) body.getChildAt(2)).getText().toString());
		// This is the placeholder the body pictures show until their downloads land, measured the
		// same way as the downloads.
		int placeholder = width(note.getResources().getDrawable(R.drawable.note_bg));
		waitUntil(() -> width(((ImageView) body.getChildAt(1)).getDrawable()) != placeholder
				&& width(((ImageView) body.getChildAt(3)).getDrawable()) != placeholder);
		// a picture shown again comes from the screen's cache and is sized as its download was
		ImageView again = new ImageView(note);
		body.addView(again);
		// The third argument selects the layout. With 2, the body picture is given the first
		// download's width and height, as asserted below. With 1, the seller picture is given
		// RelativeLayout params.
		note.addDownImage(note.m_spacecoment.get(1).getImage_url(), again, 2);
		assertEquals(body.getChildAt(1).getLayoutParams().width, again.getLayoutParams().width);
		assertEquals(body.getChildAt(1).getLayoutParams().height, again.getLayoutParams().height);
		note.addDownImage(note.m_seller.getSeller_image(), note.m_seller_image, 1);
		assertTrue(note.m_seller_image.getLayoutParams() instanceof RelativeLayout.LayoutParams);
		// Removing the extra view leaves the body with its four loaded children again.
		body.removeView(again);
		int count = comments(1, null);
		// The count label in the first content child shows the same server count that the list's
		// length must match.
		assertEquals(String.valueOf(count), text(note.m_layout_content.getChildAt(0), R.id.content_num));
		ListView list = note.m_listview;
		assertEquals(count, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("13800138000", text(first, R.id.name));
		assertEquals("好暖心的活动！", text(first, R.id.coment));
	}

	/** Sends an empty box, then the text, and checks the list, the toasts and the server. */
	static void comment(Activity screen, int spaceId, String words) throws Exception {
		// A new user id per call makes this user's comment count start at 0, whatever comments
		// other tests left on the server. For example, a nanoTime ending in 56789012 gives
		// 13756789012.
		String user = "137" + (System.nanoTime() % 100000000L);
		login(user, "pw");
		// Fields are read by name, so both NoteActivity and VedioActivity must keep fields called
		// m_listview and contentEdit.
		ListView list = (ListView) ReflectionHelpers.getField(screen, "m_listview");
		EditText edit = (EditText) ReflectionHelpers.getField(screen, "contentEdit");
		int before = list.getAdapter().getCount();
		// With the box empty, the send is refused with a toast.
		screen.findViewById(R.id.send_button).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		// After idle(), the server must still hold nothing from this user.
		idle();
		assertEquals(0, comments(spaceId, user));
		edit.setText(words);
		screen.findViewById(R.id.send_button).performClick();
		// Waits for exactly one new row, which lands at index before.
		waitUntil(() -> list.getAdapter().getCount() == before + 1);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		View last = list.getAdapter().getView(before, null, list);
		assertEquals(user, text(last, R.id.name));
		assertEquals(words, text(last, R.id.coment));
		assertEquals(1, comments(spaceId, user));
		JSONArray all = server.data().getJSONArray("space_comments");
		// The newest server comment must hold the words, which assumes no other comment was posted
		// in between.
		assertEquals(words, all.getJSONObject(all.length() - 1).getString("content_coment"));
	}

	@Test
	public void commentOnAPost() throws Exception {
		NoteActivity note = open(3, NoteActivity.class);
		// The comment is sent only after the post's content section has its three children.
		waitUntil(() -> note.m_layout_content.getChildCount() == 3);
		comment(note, 3, "王奶奶气色真好");
	}

	/**
	 * Opens space 2, the video row, and waits until the screen has its video URL and a filled
	 * content section. The controller is returned so tests can drive the lifecycle.
	 */
	static ActivityController<VedioActivity> video() throws Exception {
		ActivityController<VedioActivity> screen = tap(2, VedioActivity.class);
		VedioActivity v = screen.get();
		waitUntil(() -> v.m_vedio_url != null && v.m_layout_content.getChildCount() == 3);
		return screen;
	}

	/** What the device gives: the video's media info and the created surface. */
	static MediaPlayer player(VedioActivity v) {
		// Registers the video's URL with a 60000 ms duration and a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UrlManage.getUrlServices("/space/video1.mp4")),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(v.m_surfaceView).getFakeSurfaceHolder();
		// Iterates over a copy, since a callback may add or remove callbacks while it runs.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
		// This is the player that the screen's playerVedio holds after the surface callback.
		return v.m_playerVedio.m_mediaPlayer;
	}

	static int shown(ImageView button) {
		// Returns the resource id the button's drawable was loaded from, so the play and pause
		// icons can be compared by id.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void tappingAVideoPlaysPausesAndFollowsIt() throws Exception {
		ActivityController<VedioActivity> screen = video();
		VedioActivity v = screen.get();
		assertEquals("社区老人免费理发", v.m_note_tile.getText().toString());
		assertEquals("美发小铺为社区老人免费理发的活动视频。", ((TextView) v.m_layout_coment.getChildAt(0)).getText().toString());
		assertEquals(comments(2, null), v.m_listview.getAdapter().getCount());
		MediaPlayer first = player(v);
		// the surface is made again when the screen comes back: the first player is let go
		MediaPlayer player = player(v);
		// END is the state a released MediaPlayer is in.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		// the decoder's picture size; ShadowMediaPlayer has no setter and reports 0 x 0 without it
		ReflectionHelpers.setField(shadowOf(player), "videoWidth", 320);
		ReflectionHelpers.setField(shadowOf(player), "videoHeight", 240);
		// A tap on the video frame brings up the bottom controls.
		v.m_frameLayout.performClick();
		assertEquals(View.VISIBLE, v.m_vedio_bottom.getVisibility());
		v.m_btn_play.performClick();
		idle();
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(UrlManage.getUrlServices("/space/video1.mp4")), shadowOf(player).getDataSource());
		assertEquals(R.drawable.pause, shown(v.m_btn_play));
		assertEquals(View.GONE, v.m_btn_play_big.getVisibility());
		// Six seconds of main-looper time covers 6000 of the 60000 ms video, one tenth, which is
		// the 10 the seekbar is expected to reach.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		waitUntil(() -> v.m_seekbar.getProgress() == 10);
		v.m_btn_play.performClick();
		assertFalse(player.isPlaying());
		assertEquals(R.drawable.play, shown(v.m_btn_play));
		assertEquals(View.VISIBLE, v.m_btn_play_big.getVisibility());
		// played again, a progress tick is still queued when leaving the screen releases the player
		v.m_btn_play.performClick();
		idle();
		// Spins for at most 300 × 10 ms, about 3 s, while the main looper is empty, so that a
		// progress tick from the playing timer is queued when the screen is torn down.
		for (int i = 0; i < 300 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
		screen.pause().stop().destroy();
		idle();
		// Destroying the screen releases the player and drops the reference.
		assertTrue(v.m_playerVedio.m_mediaPlayer == null);
		// java.util.Timer throws IllegalStateException from schedule once it is cancelled, so this
		// shows the progress timer was cancelled.
		assertThrows(IllegalStateException.class, () -> v.m_playerVedio.m_timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
	}

	@Test
	public void comingBackToAVideoKeepsOneBodyCommentListAndPlayer() throws Exception {
		ActivityController<VedioActivity> screen = video();
		VedioActivity v = screen.get();
		Object player = v.m_playerVedio;
		int body = v.m_layout_coment.getChildCount();
		// Runs onPause, onStop, onRestart, onStart and onResume on the same instance, the route
		// back from another screen.
		screen.pause().stop().restart().start().resume();
		idle();
		// The body is not filled a second time on return.
		assertEquals(body, v.m_layout_coment.getChildCount());
		assertEquals(3, v.m_layout_content.getChildCount());
		// Identity comparison: the player wrapper is kept, not rebuilt.
		assertTrue(player == v.m_playerVedio);
	}

	@Test
	public void commentOnAVideo() throws Exception {
		VedioActivity v = video().get();
		comment(v, 2, "为老人们点赞");
	}

	@Test
	public void videoWithoutAPictureIsNotPlayed() throws Exception {
		VedioActivity v = video().get();
		// No video size is set here, so ShadowMediaPlayer reports 0 by 0 and the big play button
		// refuses with a toast instead of starting.
		MediaPlayer player = player(v);
		v.m_btn_play_big.performClick();
		idle();
		assertEquals("不支持该格式视频播放！", ShadowToast.getTextOfLatestToast());
		assertFalse(player.isPlaying());
	}

	@Test
	public void refusedCommentSaysBusyAndAddsNothing() throws Exception {
		for (Class<? extends Activity> cls : Arrays.asList(NoteActivity.class, VedioActivity.class)) {
			// Space 999 does not occur in the server data. The screen is built straight from
			// extras, not through the feed.
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("note_tile", "已删除")
					.putExtra("note_coment", "/space/3.json").putExtra("seller_name", "李技师").putExtra("space_id", 999);
			Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
			// Waits for the edit box field, so the text is never typed into a null field.
			waitUntil(() -> ReflectionHelpers.getField(screen, "contentEdit") != null);
			ListView list = (ListView) ReflectionHelpers.getField(screen, "m_listview");
			((EditText) ReflectionHelpers.getField(screen, "contentEdit")).setText("还在吗");
			// Cleared on each round so the wait below cannot match the toast left by the first
			// class.
			ShadowToast.reset();
			screen.findViewById(R.id.send_button).performClick();
			waitUntil(() -> "系统繁忙".equals(ShadowToast.getTextOfLatestToast()));
			// Nothing is added to the list or stored on the server.
			assertEquals(0, list.getAdapter().getCount());
			assertEquals(0, comments(999, null));
		}
	}
}

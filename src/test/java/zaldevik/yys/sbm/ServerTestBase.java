/*
 * Base for the app's Robolectric tests. Every test reads and writes the data of the one server
 * started in the static initializer, so expected values are recomputed from server.data() rather
 * than fixed. Helpers run the main looper until a condition holds or for a fixed time, read
 * TextViews, rebind lists and fake a login through shared preferences.
 */
package zaldevik.yys.sbm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zaldevik.yys.server.StubServer;
import zaldevik.yys.socket.UrlManage;

/** Starts the stand-in server once and points UrlManage.url at it before any app class loads. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	static StubServer server;
	static {
		server = StubServer.start(0);
		UrlManage.url = server.url();
	}

	/** Runs the main looper and waits (bounded) until the condition holds. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Runs up to 200 rounds of main-looper tasks, each followed by a 25 ms sleep, about five
		// seconds in all, before failing. The sleep lets work on other threads move on.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	/** Waits (bounded) for the next activity that the given one starts. */
	static Intent next(Activity a) throws Exception {
		Intent[] got = new Intent[1];
		// The one-slot array lets the lambda keep the intent. getNextStartedActivity takes the
		// intent off the queue, so the caller gets each started intent once.
		waitUntil(() -> (got[0] = shadowOf(a).getNextStartedActivity()) != null);
		return got[0];
	}

	/** Builds the activity that the intent names, after checking it is the expected one. */
	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static void idle() throws Exception {
		// Unlike waitUntil, this has no condition: ten rounds of idling and 20 ms sleeps, about
		// 200 ms.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** What a refresh does to a list: its data changed, and the shown rows are bound again. */
	static void rebind(AbsListView list) {
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		// Re-measuring and laying out at the list's own size and bounds makes it bind its rows
		// again against the changed data.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	static void login(String user, String password) {
		// Writes isLogined, userName and userpassword to the login preferences. commit() writes
		// before returning, so an activity built afterwards sees the user.
		RuntimeEnvironment.getApplication().getSharedPreferences("login", Context.MODE_PRIVATE).edit()
				.putBoolean("isLogined", true).putString("userName", user).putString("userpassword", password).commit();
	}
}

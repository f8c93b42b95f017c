/*
 * Checks MainActivity's tab switching and back-key handling. start(tab) is also the shared entry
 * point for other tests: it passes the tab index as the tabNum extra, runs setup and then idle().
 * shown() returns a tab fragment's view by index, where 0 is home, 1 near, 2 my and 3 more.
 */
package zaldevik.yys.sbm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ServerTestBase {

	static MainActivity start(int tab) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tabNum", tab);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	static View shown(MainActivity activity, int index) {
		// m_fragments is indexed by tab. Fragment.getView stays null until that fragment has made
		// its view.
		return activity.m_fragments.get(index).getView();
	}

	@Test
	public void opensOnHomeTabOrOnTheGivenTab() throws Exception {
		MainActivity home = start(0);
		assertNotNull(home.findViewById(R.id.home_viewpager));
		assertTrue(home.findViewById(R.id.tab_home_btn).isEnabled());
		MainActivity my = start(2);
		// Starting on tab 2 adds the my fragment straight away.
		assertTrue(my.m_fragments.get(2).isAdded());
		assertNotNull(my.findViewById(R.id.linear));
	}

	@Test
	public void eachTabButtonShowsItsFragment() throws Exception {
		MainActivity activity = start(0);
		activity.findViewById(R.id.tab_near_btn).performClick();
		idle();
		assertTrue(activity.m_fragments.get(1).isVisible());
		assertTrue(activity.m_fragments.get(1).getView().findViewById(R.id.id_mapview) instanceof MapView);
		activity.findViewById(R.id.tab_my_btn).performClick();
		idle();
		assertTrue(activity.m_fragments.get(2).isVisible());
		// The list is child 1 because child 0 of R.id.linear is the header, as the log-out test
		// reads it.
		assertEquals(7, ((ListView) ((android.view.ViewGroup) shown(activity, 2).findViewById(R.id.linear)).getChildAt(1)).getCount());
		activity.findViewById(R.id.tab_more_btn).performClick();
		idle();
		assertTrue(activity.m_fragments.get(3).isVisible());
		assertEquals(6, ((ListView) shown(activity, 3).findViewById(R.id.more_listview_id)).getCount());
		activity.findViewById(R.id.tab_home_btn).performClick();
		idle();
		assertTrue(activity.m_fragments.get(0).isVisible());
		assertTrue(!activity.m_fragments.get(3).isVisible());
	}

	@Test
	public void oneBackPressAsksForASecond() throws Exception {
		MainActivity activity = start(0);
		// onKeyDown is called directly with a back-key event, and one press only warns.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
	}
}

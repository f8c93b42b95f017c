/*
 * Drives MainActivity through its four tab buttons in order. After each click it calls idle(),
 * draws the whole decor view into a bitmap of the window's current size and saves it as a lossless
 * PNG numbered by the tab's index. Index 0 is the home tab and index 3 is the more tab.
 */
package zaldevik.yys.sbm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric against the stand-in server: builds MainActivity, clicks each tab and
 * writes target/tab-N.png of the window. Run by the README's start command, not by the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends ServerTestBase {
	@Test
	public void launch() throws Exception {
		System.out.println("stand-in server at " + server.url());
		MainActivity activity = MainActivityTest.start(0);
		int[] tabs = { R.id.tab_home_btn, R.id.tab_near_btn, R.id.tab_my_btn, R.id.tab_more_btn };
		for (int i = 0; i < tabs.length; i++) {
			activity.findViewById(tabs[i]).performClick();
			idle();
			View window = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(bitmap));
			// The target directory has to exist already, or FileOutputStream throws
			// FileNotFoundException.
			FileOutputStream out = new FileOutputStream("target/tab-" + i + ".png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("wrote target/tab-" + i + ".png");
		}
	}
}

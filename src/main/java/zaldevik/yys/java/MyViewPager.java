/*
 * A ViewPager subclass that adds only the single-Context constructor and no behaviour.
 */
package zaldevik.yys.java;

import android.content.Context;
import android.support.v4.view.ViewPager;

//分页容器
public class MyViewPager extends ViewPager {
	public MyViewPager(Context context) {
		super(context);
	}
}

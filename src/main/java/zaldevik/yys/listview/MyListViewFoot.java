/*
 * Wraps the footer layout `mylist_foot` in a `LinearLayout`, so a list can add it as a ready-made
 * footer view.
 */
package zaldevik.yys.listview;

import zaldevik.yys.sbm.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class MyListViewFoot extends LinearLayout {

	LinearLayout m_linear;

	/**
	 * Only passes `attrs` up and inflates nothing, so a footer built through this constructor has
	 * no child.
	 */
	public MyListViewFoot(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListViewFoot(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated with no parent, then added as this view's single child.
		m_linear = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.mylist_foot, null);
		this.addView(m_linear);
	}

}

/*
 * Builds a list header by inflating `mylist_head`, taking its `linear` view and nesting that
 * inside this `LinearLayout`.
 */
package zaldevik.yys.listview;

import zaldevik.yys.sbm.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * 头布局
 */
public class MyListViewHead extends LinearLayout {
	LinearLayout m_linear;

	public MyListViewHead(Context context) {
		super(context);
		System.out.println("进入item");
		initView(context);
	}

	/**
	 * Unlike the one-argument constructor, this one calls no `initView`, so it adds no child and
	 * prints nothing.
	 */
	public MyListViewHead(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初始化视图
	 */
	private void initView(Context context) {
		System.out.println("进子项");
		// The `linear` view is looked up inside the freshly inflated head layout.
		m_linear = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.mylist_head, null).findViewById(R.id.linear);
		this.addView(m_linear);
		System.out.println("进子项");
	}

}

/*
 * Serves a fixed list of prebuilt pages to a ViewPager. instantiateItem adds the page at a
 * position to the container and returns that same View as the page key, isViewFromObject matches
 * by identity, and destroyItem removes the page again.
 */
package zaldevik.yys.java;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MyPagerAdapter extends PagerAdapter{

    List<View> m_views=new ArrayList<>();
    public MyPagerAdapter(List<View> views){
        this.m_views=views;
    }
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView(m_views.get(position));             //删除布局
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager)container).addView(m_views.get(position));
        return m_views.get(position);
    }

    @Override
    public int getCount() {
        return m_views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }
}

/*
 * Switches fragments in one container in step with a RadioGroup. The fragment at index tabNum is
 * added at construction, and the object then listens for checked changes. The n-th child of the
 * group selects the n-th fragment, so both must be in the same order. On each change, the old
 * tab's fragment gets onPause, and the new one gets onResume or is added. showCurrent then shows
 * it and hides the rest, while m_tab_index records the current tab and sets the slide direction.
 */
package zaldevik.yys.java;

import zaldevik.yys.sbm.R;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentAdapter implements RadioGroup.OnCheckedChangeListener
{
	List<Fragment> m_fragments=new ArrayList<Fragment>();
	RadioGroup m_radioGroup;
	FragmentActivity m_fragmentActivity;
	int m_fragmentContentId;
	int m_tab_index;
	public FragmentAdapter(FragmentActivity fragmentActivity,List<Fragment> fragments,int fragmentContentId
			,RadioGroup radioGroup,int tabNum)
	{
		this.m_fragmentActivity=fragmentActivity;
		this.m_radioGroup=radioGroup;
		this.m_fragments=fragments;
		this.m_fragmentContentId=fragmentContentId;
		this.m_tab_index=tabNum;
		
		FragmentTransaction fragmentTransaction=m_fragmentActivity.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(m_fragmentContentId, m_fragments.get(tabNum));
		fragmentTransaction.commit();
		
		m_radioGroup.setOnCheckedChangeListener(this);
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) 
	{
		for(int i=0;i<m_radioGroup.getChildCount();i++)
		{
			if(m_radioGroup.getChildAt(i).getId()==checkedId)
			{
				Fragment fragment=m_fragments.get(i);
				// The transaction is built before showCurrent updates m_tab_index, so its
				// animation compares the new index with the old one.
				FragmentTransaction ft=obtainFragmentTransaction(i);
				m_fragments.get(m_tab_index).onPause();
				if(fragment.isAdded())
				{
					fragment.onResume();
				}
				else
				{
					ft.add(m_fragmentContentId,fragment);
				}
				showCurrent(i);
				ft.commit();
			}
		}
	}
	private void showCurrent(int index)
	{
		for(int i=0;i<m_fragments.size();i++)
		{
			Fragment fragment=m_fragments.get(i);
			// Each fragment gets its own committed transaction; all are created before m_tab_index
			// changes, so all use the same slide direction.
			FragmentTransaction ft=obtainFragmentTransaction(index);
			if(index==i)
			{
				ft.show(fragment);
			}
			else
			{
				ft.hide(fragment);
			}
			ft.commit();
		}
		this.m_tab_index=index;
	}
	private FragmentTransaction obtainFragmentTransaction(int index) 
	{
		FragmentTransaction ft =m_fragmentActivity.getSupportFragmentManager().beginTransaction();
		// A move to a higher index slides left and any other move slides right; going from tab 0
		// to tab 2 uses the left animations.
		if(index>m_tab_index)
		{
			ft.setCustomAnimations(R.anim.slide_left_in,R.anim.slide_left_out);
		}
		else
		{
			ft.setCustomAnimations(R.anim.slide_right_in,R.anim.slide_right_out);
		}
		return ft;
	}
	
}

/*
 * List adapter that shows SpaceContent entries one row per entry, filling each row with the
 * entry's user id, time and comment text. Rows are inflated from love_content_item once and then
 * recycled, with the view holder kept in the row's tag. The adapter stores the caller's list
 * itself, so changes to that list appear once the adapter is notified.
 */
package zaldevik.yys.java;

import zaldevik.yys.pojo.SpaceContent;
import zaldevik.yys.sbm.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyContentAdapter extends BaseAdapter
{
	/**
	 * The empty list is only a default; the constructor replaces it with the caller's list.
	 */
	List<SpaceContent> m_spaceContents=new ArrayList<SpaceContent>();
	ListView m_listView;
	Context m_context;
	public MyContentAdapter(Context context,ListView listView,List<SpaceContent> spaceContents)
	{
		this.m_listView=listView;
		this.m_spaceContents=spaceContents;
		this.m_context=context;
		System.out.println(m_spaceContents.size());
	}
	@Override
	public int getCount() {
		return m_spaceContents.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		Content content;
		if (null == view) 
		{
			content=new Content();
			view = LayoutInflater.from(m_context).inflate(R.layout.love_content_item, null);
			content.name=(TextView)view.findViewById(R.id.name);
			content.time=(TextView)view.findViewById(R.id.time);
			content.coment=(TextView)view.findViewById(R.id.coment);
			view.setTag(content);
		}
		else
		{
			content=(Content)view.getTag();
		}
		// The size guard skips filling when the list is empty; getCount already reports zero rows
		// in that case.
		if(m_spaceContents.size()>0)
		{
			content.name.setText(m_spaceContents.get(position).getM_user_id());
			content.time.setText(m_spaceContents.get(position).getM_content_time());
			content.coment.setText(m_spaceContents.get(position).getM_content_coment());
		}
		return view;
	}
	class Content
	{
		TextView name;
		TextView time;
		TextView coment;
	}
}

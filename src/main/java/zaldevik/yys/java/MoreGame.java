/*
 * List adapter for a fixed set of four games, with each drawable in images paired by index with a
 * title in names. getCount uses names.length, so the two arrays must stay the same length. getView
 * inflates more_game only when no recycled row is passed in, and otherwise reuses the holder
 * stored in the row's tag.
 */
package zaldevik.yys.java;

import zaldevik.yys.sbm.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MoreGame extends BaseAdapter
{
	Context m_context;
	public MoreGame(Context context)
	{
		m_context=context;
	}
	int[] images={R.drawable.game_jinlin,R.drawable.game_luanshu,R.drawable.game_luoke,R.drawable.game_yazi};
	String[] names={"精灵峡谷","乱数","罗克星球","翻滚吧鸭子"};
	@Override
	public int getCount() 
	{
		return names.length;
	}

	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) 
	{
		GameHoder gameHoder;
		if(view==null)
		{
			view=LayoutInflater.from(m_context).inflate(R.layout.more_game, null);
			gameHoder=new GameHoder();
			gameHoder.gameName=(TextView)view.findViewById(R.id.name);
			gameHoder.gameTile=(ImageView)view.findViewById(R.id.image);
			// Keeping the holder in the tag lets later calls skip findViewById on recycled rows.
			view.setTag(gameHoder);
		}
		else
		{
			gameHoder=(GameHoder)view.getTag();
		}
		gameHoder.gameTile.setImageResource(images[position]);
		gameHoder.gameName.setText(names[position]);
		return view;
	}
	class GameHoder
	{
		ImageView gameTile;
		TextView gameName;
	}
}

/*
 * Shows a list of Space records as rows of type label, title, comment, count, time and a
 * screen-width image, where each row first shows its prebuilt BitMapClass bitmap and later a
 * downloaded one. The adapter registers itself as the ListView's scroll listener, so loading is
 * driven by scrolling: when scrolling stops, and once on the first layout with visible rows, each
 * visible row whose image string is not in the memory cache gets a MyHomeLoveTask, and tasks are
 * cancelled when scrolling starts. A finished task caches its bitmap and sets it on whichever
 * ImageView is tagged with the same image string.
 */
package zaldevik.yys.java;

import zaldevik.yys.pojo.Space;
import zaldevik.yys.sbm.R;
import zaldevik.yys.socket.UrlManage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyHomeLoveAdapter extends BaseAdapter implements AbsListView.OnScrollListener{
	Context m_context;
	List<Space> m_spaces;
	/**
	 * Index-aligned with m_spaces: getView reads the entry at the same position and calls
	 * getImage().getWidth(), so this list must be at least as long as m_spaces and every image
	 * must be non-null.
	 */
	List<BitMapClass> m_images=new ArrayList<BitMapClass>();
	int m_screenW;
	int m_screenH;
	ListView m_listView;
	LruCache<String, Bitmap> m_lrucache;
	/**
	 * Tasks in flight; downImage adds, onPostExecute removes, cancesTask cancels.
	 */
	List<MyHomeLoveTask> m_myHometasks=new ArrayList<MyHomeLoveTask>();
	/**
	 * The first visible row and visible count from the latest onScroll, used when scrolling
	 * settles to idle.
	 */
	int m_head_item;
	int m_visible_count;
	/**
	 * Without this one-time load, nothing would download until the user first scrolled and
	 * stopped.
	 */
	boolean m_isfistenter=true;
	public MyHomeLoveAdapter(Context context, List<Space> sapces,List<BitMapClass> bitMaps, int screenW,
			int screenH,ListView listView) {
		this.m_context=context;
		this.m_spaces=sapces;
		this.m_images=bitMaps;
		this.m_screenH=screenH;
		this.m_screenW=screenW;
		this.m_listView=listView;
		int maxMemory=(int) Runtime.getRuntime().maxMemory();
		// A budget in bytes of one eighth of the heap limit; a 64 MB limit gives 8,388,608 bytes.
		int cache_size=maxMemory/8;
		m_lrucache=new LruCache<String, Bitmap>(cache_size){
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Measures entries in bytes to match the budget: a 720-pixel ARGB_8888 row of 2880
				// bytes at height 400 costs 1,152,000.
				return value.getRowBytes()*value.getHeight();
			}
			
		};
		m_listView.setOnScrollListener(this);
	}

	@Override
	public int getCount() {
		return m_spaces.size();
	}

	@Override
	public Object getItem(int position) {
		return m_images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHoler myHoler;
		if(convertView==null){
			convertView=LayoutInflater.from(m_context).inflate(R.layout.home_love_item, null);
			myHoler=new MyHoler();
			myHoler.spaceType=(TextView) convertView.findViewById(R.id.type);
			myHoler.spaceTile=(TextView) convertView.findViewById(R.id.tile);
			myHoler.spaceComent=(TextView) convertView.findViewById(R.id.coment);
			myHoler.spaceTime=(TextView)convertView.findViewById(R.id.content_time);
			myHoler.contentNum=(TextView)convertView.findViewById(R.id.content_num);
			myHoler.spaceImage=(ImageView) convertView.findViewById(R.id.imgage);
			convertView.setTag(myHoler);
		}else{
			myHoler=(MyHoler) convertView.getTag();
		}
		if(m_spaces.get(position).getM_space_type()==1){
			myHoler.spaceType.setText("帖子|");
		}else{
			myHoler.spaceType.setText("视频|");
		}
		myHoler.spaceTile.setText(m_spaces.get(position).getM_space_tile());
		myHoler.spaceComent.setText(m_spaces.get(position).getM_spaceComent());
		myHoler.contentNum.setText(String.valueOf(m_spaces.get(position).getM_content_num()));
		myHoler.spaceComent.setText(m_spaces.get(position).getM_spaceComent());
		myHoler.spaceTime.setText(m_spaces.get(position).getM_space_time());
		// For a 1080-pixel screen and a 540x300 bitmap, the height is 300*(1080/540)=600; the
		// float division keeps the ratio before truncating.
		int bitmapd_w=m_images.get(position).getImage().getWidth();
		int bitmapd_h=m_images.get(position).getImage().getHeight();
		// scale the image to the screen width, keeping its aspect ratio
		RelativeLayout.LayoutParams parms=new RelativeLayout.LayoutParams(m_screenW, (int)(bitmapd_h*((float)m_screenW/(float)bitmapd_w)));
		myHoler.spaceImage.setLayoutParams(parms);
		// The tag lets tasks find this view by image string; retagging a recycled view stops late
		// results for its old row from landing here.
		myHoler.spaceImage.setTag(m_spaces.get(position).getM_space_image());
		// A downloaded bitmap in the cache takes precedence over the prebuilt one.
		Bitmap bitmapd=m_lrucache.get(m_spaces.get(position).getM_space_image());
		if(bitmapd!=null){
			myHoler.spaceImage.setImageBitmap(bitmapd);
		}else{
			myHoler.spaceImage.setImageBitmap(m_images.get(position).getImage());
		}
		return convertView;
	}

	class MyHoler{
		public TextView spaceType;
		public TextView spaceTile;
		public TextView spaceComent;
		public TextView spaceTime;
		public TextView contentNum;
		public ImageView spaceImage;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		m_head_item=firstVisibleItem;
		m_visible_count=visibleItemCount;
		System.out.println(firstVisibleItem);
		System.out.println(visibleItemCount);
		// Early callbacks can report zero visible items before layout, so the first load waits for
		// a real count.
		if(m_isfistenter&&visibleItemCount>0){
			downImage(firstVisibleItem,visibleItemCount);
			m_isfistenter=false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle loads the visible rows; touch scrolling or flinging cancels pending tasks.
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			downImage(m_head_item,m_visible_count);
		}else{
			cancesTask();
		}
	}
    private void cancesTask(){
    	if(m_myHometasks!=null){
    		for (MyHomeLoveTask task : m_myHometasks) {
				// Passing false lets a running doInBackground finish and still fill the cache.
				task.cancel(false);
			}
    	}
    }
	private void downImage(int head_item, int visibleCount) {
		String imageUrl;
		Bitmap bitmap;
		try {
			// Covers the rows from head_item through head_item+visibleCount-1. Any exception stops
			// the remaining rows.
			for (int i = head_item; i < head_item+visibleCount; i++) {
				imageUrl=m_spaces.get(i).getM_space_image();
				bitmap=m_lrucache.get(imageUrl);
				if(bitmap==null){
					MyHomeLoveTask task=new MyHomeLoveTask();
					// Tracked so cancesTask can reach it.
					m_myHometasks.add(task);
					task.execute(imageUrl);
				}else{
					ImageView imageView=(ImageView) m_listView.findViewWithTag(imageUrl);
					if(imageView!=null&&bitmap!=null){
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
   }
	class MyHomeLoveTask extends AsyncTask<String, Void, Bitmap>{
        /**
         * Stored in the background so onPostExecute knows which tagged view to update.
         */
        String imageUrl;
	@Override
		protected Bitmap doInBackground(String... params) {
         imageUrl=params[0];
		Bitmap bitmap=getImage.getBitmapFromServer(UrlManage.getUrlServices(imageUrl));
		    System.out.println(UrlManage.getUrlServices(imageUrl));
		if(bitmap!=null){
			// Another task for the same string may have cached it first; the first entry is kept.
			if(m_lrucache.get(imageUrl)==null){
				m_lrucache.put(imageUrl, bitmap);
			}
		}
		return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);	
			// If the row was rebound to another image string, no view matches and only the cache
			// keeps the result.
			ImageView imageView=(ImageView) m_listView.findViewWithTag(imageUrl);
			if(imageView!=null&&result!=null){
				imageView.setImageBitmap(result);
			}
			m_myHometasks.remove(this);
		}
		
	}
}

/*
 * Shows works in a grid with lazily loaded images held in a memory cache keyed by image URL. The
 * adapter listens to its own grid's scrolling. On the first layout with visible cells, and
 * whenever scrolling stops, downImage loads the visible range; any scroll movement cancels pending
 * loads. Each MyVisitTask downloads one URL, caches it, then finds the cell whose image view is
 * tagged with that URL and sets the bitmap. getView tags each image view and shows a cached bitmap
 * if there is one, else the BitMapClass bitmap from the parallel list.
 */
package zaldevik.yys.java;

import zaldevik.yys.pojo.Work;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyVisitAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	
	Context m_context;
	List<Work> m_works = new ArrayList<Work>();
	ArrayList<BitMapClass> m_bitmaps = new ArrayList<BitMapClass>();
	/**
	 * Holds tasks started by downImage that have not yet finished; each removes itself in
	 * onPostExecute, and cancesTask walks this list.
	 */
	List<MyVisitTask> m_myvisittasks = new ArrayList<MyVisitTask>();
	int screenWidth,screenHeigh,m_head_item,m_visible_count;
	
	GridView m_gridView;
	/**
	 * Stays set until the first onScroll that reports visible cells, which loads them without
	 * waiting for a scroll to end.
	 */
	boolean m_isfistenter = true;
	
	LruCache<String, Bitmap> m_lrucache;
	public MyVisitAdapter(Context context,
			ArrayList<BitMapClass> images, List<Work> works,int width ,int heigh,GridView gridView) {
		m_context = context;
		m_bitmaps = images;
		m_works = works;
		screenWidth = width;
		screenHeigh = heigh;
		m_gridView = gridView;
		
		
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// Cache budget is one sixteenth of the heap limit, counted in bytes because sizeOf returns
		// bytes: a 256 MB limit gives 16 MB (16777216).
		int cache_size = maxMemory / 16;
		m_lrucache = new LruCache<String, Bitmap>(cache_size){

			
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				
				// Byte size of the bitmap, e.g. a 339x346 ARGB_8888 image has 1356-byte rows, so
				// 1356 * 346 = 469176.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
			
			
		};
		// The adapter becomes the grid's scroll listener, replacing any listener set earlier.
		m_gridView.setOnScrollListener(this);
	}

	@Override
	public int getCount() {
		
		return m_works.size();
	}

	@Override
	public Object getItem(int position) {
		return m_bitmaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		VistHoder visitHoder;
		if (convertView == null) {
			convertView = LayoutInflater.from(m_context).inflate(R.layout.near_visit_item,null);
			System.out.println(position);
			visitHoder = new VistHoder();
			//下面都是赋值
			visitHoder.visitImage = (ImageView) convertView.findViewById(R.id.id_visit_image);
			visitHoder.visitName = (TextView) convertView.findViewById(R.id.id_visit_name);
			visitHoder.visitRate = (TextView) convertView.findViewById(R.id.id_visit_rate);
			visitHoder.visitPayNum = (TextView) convertView.findViewById(R.id.id_visit_paynum);
			convertView.setTag(visitHoder);
		} else {
			visitHoder = (VistHoder) convertView.getTag();
		}

		
		visitHoder.visitName.setText(m_works.get(position).getWork_name());
		visitHoder.visitRate.setText(m_works.get(position).getWork_rate());
		visitHoder.visitPayNum.setText(m_works.get(position).getWork_pay_num());
		//设置显示的图片大小
		int height = 346,width = 339;
		// Width is half the screen less 14 pixels and height keeps a 346:339 ratio: a screen 1080
		// wide gives 526 and (int)(346 * 526 / 339.0) = 536.
		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(screenWidth/2 - 14, (int)(height * ((float)(screenWidth/2 - 14)/width)));
		visitHoder.visitImage.setLayoutParams(parms);
		


        // Tagging with the URL lets a finished task find this view through findViewWithTag. A
        // recycled view is retagged here, so results for its old URL no longer reach it.
        visitHoder.visitImage.setTag(m_works.get(position).getWork_image());
        Bitmap bitmap = m_lrucache.get(m_works.get(position).getWork_image());
        if (bitmap!=null){
            visitHoder.visitImage.setImageBitmap(bitmap);
        }else{
		visitHoder.visitImage.setImageBitmap(m_bitmaps.get(position).getImage());
        }
        visitHoder.visitImage.setScaleType(ImageView.ScaleType.FIT_XY);
		return convertView;
	}
	
	class VistHoder {
		TextView visitName,visitRate,visitPayNum;
		ImageView visitImage;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		m_head_item = firstVisibleItem;
		m_visible_count = visibleItemCount;
		System.out.println(firstVisibleItem);
		System.out.println(visibleItemCount);
		// Loads the first visible range once, since no idle scroll state arrives before the user
		// scrolls.
		if (m_isfistenter&&visibleItemCount>0){
			downImage(firstVisibleItem,visibleItemCount);
			m_isfistenter = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == SCROLL_STATE_IDLE)
			downImage(m_head_item,m_visible_count);
		else
			cancesTask();
	}

	private void cancesTask() {
		if (m_myvisittasks!=null){
			for (MyVisitTask task:m_myvisittasks){
				// cancel(false) stops tasks that have not started. A running download finishes and
				// still fills the cache, but AsyncTask then calls onCancelled instead of
				// onPostExecute.
				task.cancel(false);
			}
		}
	}

	/**
	 * Covers cells headItem to headItem+visibleCount-1. Cached bitmaps go straight to the tagged view,
	 * and each uncached one starts its own task. Any exception skips the rest of the range.
	 */
	private void downImage(int headItem, int visibleCount) {
		for (int i = headItem;i<headItem+visibleCount;i++){

            try{
                String imageUrl = m_works.get(i).getWork_image();
                Bitmap bitmap = m_lrucache.get(imageUrl);

                if (bitmap==null){

                    MyVisitTask task = new MyVisitTask();
                    m_myvisittasks.add(task);
                    task.execute(imageUrl);

                }else {
                    ImageView imageView = (ImageView) m_gridView.findViewWithTag(imageUrl);
                    if (imageView != null&&bitmap != null){

                        imageView.setImageBitmap(bitmap);
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
                break;
            }

		}
	}

	class MyVisitTask extends AsyncTask<String, Void, Bitmap>{
		String imageUrl;

        @Override
        protected Bitmap doInBackground(String... params) {
            imageUrl = params[0];
            Bitmap bitmap = getImage.getBitmapFromServer(UrlManage.getUrlServices(imageUrl));
            System.out.println(UrlManage.getUrlServices(imageUrl));

            // Stores only when the URL is absent, so a second download of the same URL keeps the
            // first bitmap.
            if (bitmap != null&&m_lrucache.get(imageUrl)==null){

                m_lrucache.put(imageUrl, bitmap);
            }



            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            ImageView imageView = (ImageView) m_gridView.findViewWithTag(imageUrl);
            if (imageView != null&&result != null){

                imageView.setImageBitmap(result);


            }
            m_myvisittasks.remove(this);
        }

    }

	
}

/*
 * Shows collected works in a grid with a URL-keyed image cache and scroll-driven loading, plus a
 * checkbox per cell for choosing works. Choices live in the static isSelected map keyed by
 * position, which survives view recycling and can be read from outside the adapter; each new
 * adapter clears it. Checkboxes are made visible only when the adapter is built with isDeleted
 * true. When scrolling stops, downImage loads the visible range, and movement cancels pending
 * MyVisitTask downloads. Each finished download sets its bitmap on the view tagged with its URL.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyWorkCollectionAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    /**
     * Static, so every instance shares one map and it outlives the adapter. Entries map position
     * to checked state, and getView fills a missing position with false before reading it.
     */
    public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    Context m_context;
	List<Work> m_works = new ArrayList<Work>();
	ArrayList<BitMapClass> m_bitmaps = new ArrayList<BitMapClass>();
	List<MyVisitTask> m_myvisittasks = new ArrayList<MyVisitTask>();
	int screenWidth,screenHeigh,m_head_item,m_visible_count;
    /**
     * When true, every bound cell shows its checkbox.
     */
    boolean m_isDeleted;
	
	GridView m_gridView;
	boolean m_isfistenter = true;
	
	LruCache<String, Bitmap> m_lrucache;
	public MyWorkCollectionAdapter(Context context,
			ArrayList<BitMapClass> images, List<Work> works,int width ,int heigh,GridView gridView,boolean isDeleted) {
		m_context = context;
		m_bitmaps = images;
		m_works = works;
		screenWidth = width;
		screenHeigh = heigh;
        m_isDeleted = isDeleted;
        // Clearing here drops choices made through any earlier adapter, since the map is static.
        isSelected.clear();

		m_gridView = gridView;
		
		
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int cache_size = maxMemory / 16;
		m_lrucache = new LruCache<String, Bitmap>(cache_size){

			
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
			
			
		};
		m_gridView.setOnScrollListener(this);
	}

	@Override
	public int getCount() {
		
		return m_works.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers cannot reach the BitMapClass items through
		// getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		System.out.println("复选框进入1");
        System.out.println(m_isDeleted);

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
            visitHoder.visitCheck = (CheckBox)convertView.findViewById(R.id.check);

			convertView.setTag(visitHoder);
		} else {
			visitHoder = (VistHoder) convertView.getTag();
		}

        //为checkbox设置标识
        visitHoder.visitCheck.setTag(position);

        //初始化 isSelected和checkbox的状态
            if (isSelected.get(position) == null) isSelected.put(position, false);
            visitHoder.visitCheck.setOnCheckedChangeListener(null);
            visitHoder.visitCheck.setChecked(isSelected.get(position));
            // Each bind shows this position's choice on the box (its old listener removed first, so
            // it writes into no other position). The box is only ever made visible here and never
            // hidden again.
            if (m_isDeleted){
                System.out.println("复选框进入");
                visitHoder.visitCheck.setVisibility(View.VISIBLE);
            }

		visitHoder.visitName.setText(m_works.get(position).getWork_name());
		visitHoder.visitRate.setText(m_works.get(position).getWork_rate());
		visitHoder.visitPayNum.setText(m_works.get(position).getWork_pay_num());
		//设置显示的图片大小
		int height = 346,width = 339;
		// Cell width is half the screen less 14 pixels, and height keeps a 346:339 ratio: a screen
		// 720 wide gives 346 and (int)(346 * 346 / 339.0) = 353.
		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(screenWidth/2 - 14, (int)(height * ((float)(screenWidth/2 - 14)/width)));
		visitHoder.visitImage.setLayoutParams(parms);



        // The URL tag ties this image view to its pending download. A recycled view gets its new
        // URL here, so late results for the old URL skip it.
        visitHoder.visitImage.setTag(m_works.get(position).getWork_image());
        Bitmap bitmap = m_lrucache.get(m_works.get(position).getWork_image());
        if (bitmap!=null){
            visitHoder.visitImage.setImageBitmap(bitmap);
        }else{
		visitHoder.visitImage.setImageBitmap(m_bitmaps.get(position).getImage());
        }
        visitHoder.visitImage.setScaleType(ImageView.ScaleType.FIT_XY);

        //监听选择框
        visitHoder.visitCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSelected.put(position, isChecked);
            }
        });
		return convertView;
	}
	
	class VistHoder {
		TextView visitName,visitRate,visitPayNum;
		ImageView visitImage;
        CheckBox visitCheck;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		m_head_item = firstVisibleItem;
		m_visible_count = visibleItemCount;
		System.out.println(firstVisibleItem);
		System.out.println(visibleItemCount);
		if (m_isfistenter&&visibleItemCount>0){
			downImage(firstVisibleItem, visibleItemCount);
			m_isfistenter = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Idle loads the last range recorded by onScroll; touch or fling scrolling cancels queued
		// downloads.
		if(scrollState == SCROLL_STATE_IDLE)
			downImage(m_head_item, m_visible_count);
		else
			cancesTask();
	}

	private void cancesTask() {
		if (m_myvisittasks!=null){
			for (MyVisitTask task:m_myvisittasks){
				task.cancel(false);
			}
		}
	}

	/**
	 * Public, so outside code can reload a range. Each position in the range either shows a cached
	 * bitmap on the view tagged with its URL or starts a download task. An index past m_works
	 * throws, and the catch ends the loop.
	 */
	public void downImage(int headItem, int visibleCount) {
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

            // Puts only when the URL is absent, so parallel downloads of one URL keep the first
            // bitmap; LruCache evicts older entries past the byte budget.
            if (bitmap != null&&m_lrucache.get(imageUrl)==null){

                m_lrucache.put(imageUrl, bitmap);
            }



            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // The view is looked up by URL at completion because the view that asked may now show
            // another work. With no match, the bitmap only stays in the cache.
            ImageView imageView = (ImageView) m_gridView.findViewWithTag(imageUrl);
            if (imageView != null&&result != null){

                imageView.setImageBitmap(result);


            }
            // Drops the finished task so later cancesTask calls skip it.
            m_myvisittasks.remove(this);
        }

    }

	
}

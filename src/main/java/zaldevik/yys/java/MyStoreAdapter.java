/*
 * Fills a GridView of nearby works and loads their pictures in the background for the cells on
 * screen. getView binds text from m_works, sizes the image from half the screen width, tags the
 * ImageView with its URL and shows a cached bitmap or the BitMapClass image at the same position.
 * The scroll callbacks track the visible range. When scrolling stops, downImage serves cache hits
 * at once and starts a MyStoreTask for each miss, and any motion cancels pending tasks. Each task
 * caches its bitmap and finds its cell again by the URL tag.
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

public class MyStoreAdapter extends BaseAdapter implements AbsListView.OnScrollListener{
    Context m_context;
    /**
     * These fallback images are read at the same index as m_works in getView, so this list must be
     * at least as long.
     */
    ArrayList<BitMapClass> m_bitmaps=new ArrayList<>();
    List<Work> m_works=new ArrayList<>();
    /**
     * Tasks stay here until their onPostExecute removes them; cancesTask walks this list when
     * scrolling starts.
     */
    List<MyStoreTask> m_mystoretasks=new ArrayList<>();      //用来保存异步任务
    int screenWidth;
    int screenHeigh;
    GridView m_gridView;
    LruCache<String,Bitmap> m_lrucache;
    /**
     * Lets onScroll start the first load once cells exist; later loads start only when scrolling
     * stops.
     */
    boolean m_isfistenter=true;        //解决刚进入时的bug
    int m_head_item;       //顶部下标
    int m_visible_count;       //可见数量
    public MyStoreAdapter(Context applicationContext, ArrayList<BitMapClass> imagesBitmap, List<Work> near_works,
                          int screenWidth, int screenHeigh, GridView gridView) {
        this.m_context=applicationContext;
        this.m_bitmaps=imagesBitmap;
        this.m_works=near_works;
        this.screenWidth=screenWidth;
        this.screenHeigh=screenHeigh;
        this.m_gridView=gridView;
        System.out.println(this.screenWidth);
        int maxMemory= (int) Runtime.getRuntime().maxMemory();
        // The limit is in bytes: a 128 MiB heap gives 134,217,728 / 16 = 8,388,608 bytes, which is
        // 8 MiB of pixels.
        final int cache_size=maxMemory/16;                       //存小点
        System.out.println("内存大小");
        System.out.println(cache_size);
        m_lrucache=new LruCache<String, Bitmap>(cache_size){
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts pixel bytes so the byte limit applies: a 100×100 ARGB_8888 bitmap weighs
                // 400 × 100 = 40,000.
                return bitmap.getRowBytes()*bitmap.getHeight();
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

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoreHoder storeHoder;
        if (convertView==null){
            convertView= LayoutInflater.from(m_context).inflate(R.layout.near_store_item,null);
            storeHoder=new StoreHoder();
            storeHoder.storeImage=(ImageView)convertView.findViewById(R.id.id_store_image);
            storeHoder.storeName=(TextView)convertView.findViewById(R.id.id_store_name);
            storeHoder.storeRate=(TextView)convertView.findViewById(R.id.id_store_rate);
            storeHoder.storeDistance=(TextView)convertView.findViewById(R.id.id_store_distance);
            storeHoder.storePayNum=(TextView)convertView.findViewById(R.id.id_store_paynum);
            convertView.setTag(storeHoder);
        }else{
            storeHoder=(StoreHoder)convertView.getTag();
        }
        storeHoder.storeName.setText(m_works.get(position).getWork_name());
        storeHoder.storePayNum.setText(m_works.get(position).getWork_pay_num());
        storeHoder.storeRate.setText(m_works.get(position).getWork_rate());
        // Together these two values fix the image's height-to-width ratio at 346:339.
        int height = 346;
        int width = 339;
        // The width is half the screen minus 14 px and the height keeps that ratio: 1080 px gives
        // 526 wide and (int)(346 × 526 / 339) = 536 tall.
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams((screenWidth / 2) - 14, (int) (height
                * ((float) (screenWidth / 2 - 14) / width)));//自适应屏幕需要
        storeHoder.storeImage.setLayoutParams(parms);
        // Tagging the view with the URL lets downImage and onPostExecute reach it only while it
        // still shows that work.
        storeHoder.storeImage.setTag(m_works.get(position).getWork_image());         //用Tag标记图片地址
        Bitmap bitmap=m_lrucache.get(m_works.get(position).getWork_image());
        if(bitmap!=null){                        //不为空更新
            storeHoder.storeImage.setImageBitmap(bitmap);
        }else{
            // On a cache miss, the BitMapClass image at this position shows until a download for
            // the URL arrives.
            storeHoder.storeImage.setImageBitmap(m_bitmaps.get(position).getImage());
        }
        storeHoder.storeImage.setScaleType(ImageView.ScaleType.FIT_XY);
        return convertView;
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        m_head_item=firstVisibleItem;
        m_visible_count=visibleItemCount;
        System.out.println(firstVisibleItem);
        System.out.println(visibleItemCount);
        // Skips calls made before layout, when no cells are visible. For example, first 0 with 4
        // visible starts loads for cells 0 to 3.
        if (m_isfistenter&&visibleItemCount>0){        //解决在页面未加载时自动执行onScroll内容
            downImage(firstVisibleItem, visibleItemCount);
            m_isfistenter=false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            downImage(m_head_item, m_visible_count);
        }else{
            // Scrolling or flinging cancels every pending download, so only the cells where the
            // grid comes to rest are fetched.
            cancesTask();
        }
    }
    private void cancesTask() {
        if (m_mystoretasks!=null){
            for(MyStoreTask task:m_mystoretasks){
                // A download that is already in progress keeps running; AsyncTask skips
                // onPostExecute for a cancelled task.
                task.cancel(false);
            }
        }
    }
    private void downImage(int firstVisibleItem,int visibleItem){
        try {
            // Range example: 6 and 4 give cells 6 to 9. Any exception ends the loop early and is
            // printed.
            for (int i=firstVisibleItem;i<firstVisibleItem+visibleItem;i++){
                String imageUrl = m_works.get(i).getWork_image();
                Bitmap bitmap=m_lrucache.get(imageUrl);                              //从缓存中获取图片
                // Each miss starts its own task, even for a URL that another task is already
                // fetching.
                if (bitmap==null){                                                   //不存在的话执行异步任务下载
                    MyStoreTask myStoreTask=new MyStoreTask();
                    m_mystoretasks.add(myStoreTask);
                    myStoreTask.execute(imageUrl);
                }else{
                    ImageView imageView=(ImageView)m_gridView.findViewWithTag(imageUrl);        //使用Tag解决
                    if (imageView!=null&&bitmap!=null){
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 业务类
     * 下载图片
     * ***/
    class MyStoreTask extends AsyncTask<String,Void,Bitmap>{
        String imageUrl;
        @Override
        protected Bitmap doInBackground(String... params) {
            imageUrl=params[0];
            final Bitmap bitmap= getImage.getBitmapFromServer(UrlManage.getUrlServices(imageUrl));  //取得图片
            System.out.println(UrlManage.getUrlServices(imageUrl));
            // Null results are not cached, and an entry that another task already put for this URL
            // is kept.
            if (bitmap!=null&&m_lrucache.get(imageUrl)==null){        //保存后方便快速加载
                m_lrucache.put(imageUrl,bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The view is found by tag when the task completes, so a cell rebound to another work
            // is left alone.
            ImageView imageView=(ImageView)m_gridView.findViewWithTag(imageUrl);              //防止混乱
            if (imageView!=null&&result!=null){
                imageView.setImageBitmap(result);         //更新view
            }
            m_mystoretasks.remove(this);                  //删除元素
        }
    }
    class StoreHoder{
        TextView storeName;
        TextView storeDistance;
        TextView storeRate;
        TextView storePayNum;
        ImageView  storeImage;
    }

}

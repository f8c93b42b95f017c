/*
 * Shows order rows in a ListView and downloads row pictures in the background only for the rows on
 * screen. getView binds text from m_works and m_orders at the same position, tags the ImageView
 * with its image URL and shows a cached bitmap or a placeholder. The scroll callbacks keep the
 * visible range. When scrolling stops, downImage sets cache hits at once and starts a MyStoreTask
 * for each miss, and any motion cancels pending tasks. A finished task caches its bitmap and finds
 * its view again by that URL tag.
 */
package zaldevik.yys.java;

import zaldevik.yys.pojo.Order;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    Context m_context;
    List<Work> m_works;
    List<Order> m_orders;
    List<MyStoreTask> m_mystoretasks = new ArrayList<>();
    int m_screenW;
    int m_screenH;
    /**
     * Lets onScroll start the first batch of downloads once rows exist; after that, batches start
     * only when scrolling stops.
     */
    boolean m_isfistenter=true;        //解决刚进入时的bug
    ListView m_listView;           //用于取得其子view
    LruCache<String, Bitmap> m_lrucache;
    int m_head_item;       //顶部下标
    int m_visible_count;       //可见数量
    public List<Bitmap> bitmaps=new ArrayList<>();      //用来保存图片
    public MyOrderAdapter(Context context,List<Work> works,int width,int height,ListView listView,List<Order> orders){
        m_context=context;
        m_works=works;
        m_listView=listView;
        m_screenW=width;
        m_screenH=height;
        m_orders=orders;
        System.out.println("内存大小");
        System.out.println(m_works.size());
        // The cache limit is in bytes: a 256 MiB heap limit gives 268,435,456 / 16 = 16,777,216
        // bytes, about 16 MiB before the least recently used entries are evicted.
        int memory= (int) Runtime.getRuntime().maxMemory();
        final int cache_size=memory/16;                       //存小点
        m_lrucache=new LruCache<String, Bitmap>(cache_size){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Weighs an entry by its pixel bytes: a 200×150 ARGB_8888 bitmap has 800-byte
                // rows, so it counts as 120,000.
                return value.getRowBytes()*value.getHeight();
            }
        };
        m_listView.setOnScrollListener(this);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Hodler hodler;
        if (convertView==null){
            hodler=new Hodler();
            convertView= LayoutInflater.from(m_context).inflate(R.layout.myself_order_item,null);
            hodler.image=(ImageView)convertView.findViewById(R.id.image);
            hodler.name=(TextView)convertView.findViewById(R.id.name);
            hodler.rate=(TextView)convertView.findViewById(R.id.rate);
            hodler.time=(TextView)convertView.findViewById(R.id.time);
            hodler.profile=(TextView)convertView.findViewById(R.id.profile);
            convertView.setTag(hodler);
        }else {
            hodler=(Hodler)convertView.getTag();
        }
        System.out.println("进入容器");
        System.out.println(position);
        hodler.name.setText(m_works.get(position).getWork_name());
        hodler.rate.setText(m_works.get(position).getWork_rate());
        // m_orders is read at the same index as m_works, so it must be at least as long.
        hodler.time.setText(m_orders.get(position).getOrder_date());
        hodler.profile.setText(m_works.get(position).getWork_profile());
        // The picture is a square whose side is 5/24 of the screen width: 1080 px gives 1080 × 5 /
        // 24 = 225 px.
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(m_screenW *5/24,m_screenW*5/24);   //适应屏幕需要
        hodler.image.setLayoutParams(parms);
        // downImage and onPostExecute look views up by this URL tag. A recycled view takes its new
        // row's URL here, so a late result for the old row no longer finds it.
        hodler.image.setTag(m_works.get(position).getWork_image());         //用Tag标记图片地址
        Bitmap bitmap=m_lrucache.get(m_works.get(position).getWork_image());
        if(bitmap!=null){                        //不为空更新
            hodler.image.setImageBitmap(bitmap);
        }else {
            hodler.image.setImageResource(R.drawable.img_shop_bg);      //设置默认背景
        }
        hodler.image.setScaleType(ImageView.ScaleType.FIT_XY);
        return convertView;
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        m_head_item=firstVisibleItem;
        m_visible_count=visibleItemCount;
        System.out.println(firstVisibleItem);
        System.out.println(visibleItemCount);
        // onScroll can fire with no visible items before layout. The first call that has rows
        // loads them, e.g. first 0 with 6 visible loads rows 0 to 5.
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
            // Any non-idle state cancels pending downloads, so fetching happens only for the rows
            // where the list comes to rest.
            cancesTask();
        }
    }
    private void cancesTask() {
        if (m_mystoretasks!=null){
            for(MyStoreTask task:m_mystoretasks){
                // cancel(false) does not interrupt a download that is already running; AsyncTask
                // then calls onCancelled instead of onPostExecute for it.
                task.cancel(false);
            }
        }
    }
    private void downImage(int firstVisibleItem,int visibleItem){
        try {
            // Visits firstVisibleItem through firstVisibleItem + visibleItem − 1, e.g. 4 and 5
            // give rows 4 to 8. An exception at any row ends the loop and is only printed.
            for (int i=firstVisibleItem;i<firstVisibleItem+visibleItem;i++){
                String imageUrl = m_works.get(i).getWork_image();
                Bitmap bitmap=m_lrucache.get(imageUrl);                              //从缓存中获取图片
                // A miss starts a new task even if one for the same URL is already running;
                // doInBackground skips the cache put when the URL is already cached.
                if (bitmap==null){                                                   //不存在的话执行异步任务下载
                    MyStoreTask myStoreTask=new MyStoreTask();
                    m_mystoretasks.add(myStoreTask);
                    myStoreTask.execute(imageUrl);
                }else{
                    ImageView imageView=(ImageView)m_listView.findViewWithTag(imageUrl);        //使用Tag解决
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
            bitmaps.add(bitmap);
            if (bitmap!=null&&m_lrucache.get(imageUrl)==null){        //保存后方便快速加载
                m_lrucache.put(imageUrl,bitmap);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // The view is found by tag when the task completes, so a row that scrolled away or was
            // rebound to another URL is left alone.
            ImageView imageView=(ImageView)m_listView.findViewWithTag(imageUrl);              //防止混乱
            if (imageView!=null&&result!=null){
                imageView.setImageBitmap(result);         //更新view
            }
            m_mystoretasks.remove(this);                  //删除元素
        }
    }
    class Hodler{
        TextView name;
        TextView rate;
        TextView time;
        TextView profile;
        ImageView image;
    }
}

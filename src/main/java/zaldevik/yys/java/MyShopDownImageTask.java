/*
 * Downloads each shop's image in the background, one after another, and stores it in the adapter's
 * BitMapClass holder at the same index as the seller, asking the adapter to redraw after each one.
 * Indices follow adapter.getCount, so the sellers list given here must be at least that long.
 */
package zaldevik.yys.java;

import zaldevik.yys.pojo.Seller;
import zaldevik.yys.socket.UrlManage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.List;

public class MyShopDownImageTask extends AsyncTask<String, Void, Void> {
    private MyShopAdapter adapter;
    List<Seller> m_sellers;
    public MyShopDownImageTask(Context context,MyShopAdapter adapter,List<Seller> sellers) {
        this.adapter = adapter;
        m_sellers=sellers;
    }
    @Override
    protected Void doInBackground(String... params) {           //下载店铺图片
        for (int i = 0; i < adapter.getCount(); i++) {
            BitMapClass bean = (BitMapClass) adapter.getItem(i);
            Bitmap bitmap= getImage.getBitmapFromServer(UrlManage.getUrlServices(m_sellers.get(i).getSeller_image()));  //取得图片
            bean.setImage(bitmap);
            publishProgress();
        }
        return null;
    }

    @Override
    public void onProgressUpdate(Void... values) {
        if (!this.isCancelled()) {
            System.out.println("更新ui了");
            adapter.notifyDataSetChanged();
        }
    }
}

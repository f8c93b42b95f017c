/*
 * Downloads one image per seller in the background and stores it in the adapter's BitMapClass item
 * at the same index. After each download it triggers a redraw on the UI thread, which is skipped
 * once the task is cancelled. Sellers and adapter items are matched by index.
 */
package zaldevik.yys.java;

import zaldevik.yys.pojo.Seller;
import zaldevik.yys.socket.UrlManage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.List;

public class MyTechDownImageTask extends AsyncTask<String, Void, Void> {

	private MyTeachAdapter adapter;
	List<Seller> m_sellers;
	public MyTechDownImageTask(Context context, MyTeachAdapter myTeachAdapter,
                               List<Seller> sellers) {
		super();
		adapter = myTeachAdapter;
		m_sellers = sellers;
		
	}

	@Override
	protected Void doInBackground(String... params) {
		
		for (int i = 0; i < adapter.getCount(); i++) {
			
			// getItem returns the adapter's own BitMapClass object, so setting its image changes
			// what the next bind shows.
			BitMapClass bean = (BitMapClass) adapter.getItem(i);
			Bitmap bitmap = getImage
					.getBitmapFromServer(UrlManage.getUrlServices(m_sellers.get(i).getSeller_image()));
			System.out.println(UrlManage.getUrlServices(m_sellers.get(i).getSeller_image()));
			bean.setImage(bitmap);
			publishProgress();
		}
		return null;
	}

	@Override
	public void onProgressUpdate(Void... v) {
		if (!this.isCancelled()){
			System.out.println("更新ui了");
			adapter.notifyDataSetChanged();
		
		}
	}
}

/*
 * Downloads one image per seller on a background thread, stores it in the adapter's BitMapClass
 * item at the same index, and after each download asks the adapter to redraw on the UI thread
 * unless the task was cancelled. m_sellers must hold at least getCount() entries in the adapter's
 * item order.
 */
package zaldevik.yys.java;

import zaldevik.yys.pojo.Seller;
import zaldevik.yys.socket.UrlManage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.List;

public class MyStoreCollectionTask extends AsyncTask<String, Void, Void> {

	private MyStoreCollectionAdapter adapter;
	List<Seller> m_sellers;
	
	public MyStoreCollectionTask(Context context, MyStoreCollectionAdapter myadapter,List<Seller> sellers) {
		super();
		adapter = myadapter;
		m_sellers = sellers;
	}

	@Override
	protected Void doInBackground(String... params) {

		for (int i = 0; i < adapter.getCount(); i++) {

			BitMapClass bean = (BitMapClass) adapter.getItem(i);
			Bitmap bitmap = getImage
					.getBitmapFromServer(UrlManage.getUrlServices(m_sellers.get(i).getSeller_image()));
			bean.setImage(bitmap);
			publishProgress();
		}
		return null;
	}

	@Override
	public void onProgressUpdate(Void... v) {

		if (!this.isCancelled()) {
			System.out.println("更新ui了");
			adapter.notifyDataSetChanged();

		}

	}
	
}

/*
 * Downloads one image per work in the background and stores it in the adapter's BitMapClass item
 * at the same index, asking for a redraw after each one unless the task is cancelled. m_works must
 * list the works in adapter order, with at least getCount() entries.
 */
package zaldevik.yys.java;

import zaldevik.yys.pojo.Work;
import zaldevik.yys.socket.UrlManage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.List;

public class MyVisitDownImageTask extends AsyncTask<String, Void, Void> {

	private MyVisitAdapter adapter;

    private List<Work> m_works;
	
	public MyVisitDownImageTask(Context context, MyVisitAdapter myadapter,
                                List<Work> works) {
		super();
		adapter = myadapter;
        m_works = works;

	}

	@Override
	protected Void doInBackground(String... params) {

		for (int i = 0; i < adapter.getCount(); i++) {
			BitMapClass bean = (BitMapClass) adapter.getItem(i);
			
			Bitmap bitmap = getImage
					.getBitmapFromServer(UrlManage.getUrlServices(m_works.get(i).getWork_image()));
			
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

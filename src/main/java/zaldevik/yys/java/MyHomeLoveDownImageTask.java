package zaldevik.yys.java;

import zaldevik.yys.pojo.Space;
import zaldevik.yys.socket.UrlManage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.util.List;

/**
 * Fetches every row's image in order and refreshes the adapter after each one.
 */
public class MyHomeLoveDownImageTask extends AsyncTask<String, Void,Void>{
    private MyHomeLoveAdapter adapter;
    private List<Space> m_works;
    public MyHomeLoveDownImageTask(Context context,final MyHomeLoveAdapter apt,List<Space> works) {
    	this.adapter=apt;
    	this.m_works=works;
	}

	@Override
	protected Void doInBackground(String... params) {
		// Row i's URL comes from m_works at the same index, so m_works must be at least as long as
		// the adapter's count.
		for (int i=0;i<adapter.getCount();i++) {
			BitMapClass bean = (BitMapClass) adapter.getItem(i);
			
			Bitmap bitmap=getImage.getBitmapFromServer(UrlManage.getUrlServices(m_works.get(i).getM_space_image()));
			
			bean.setImage(bitmap);
			// 通知UI更新了。
			publishProgress();
		}
		return null;
	}
	
	/**
	 * 在publishProgress();之后会被调用到
	 */
	@Override
	public void onProgressUpdate(Void... values) {
		/*
		 * 如果到取消了，就不再更新UI了。
		 */
		if (!isCancelled()) {
			System.out.println("更新ui了");
			// 更新ui
			adapter.notifyDataSetChanged();
		}
	}

}

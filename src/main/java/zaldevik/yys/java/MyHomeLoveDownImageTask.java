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
    private List<Space> m_spaces;
    public MyHomeLoveDownImageTask(Context context,final MyHomeLoveAdapter adapter,List<Space> spaces) {
    	this.adapter=adapter;
    	this.m_spaces=spaces;
	}

	@Override
	protected Void doInBackground(String... params) {
		// Row i's URL comes from m_spaces at the same index, so m_spaces must be at least as long as
		// the adapter's count.
		for (int i=0;i<adapter.getCount();i++) {
			BitMapClass bean = (BitMapClass) adapter.getItem(i);
			
			Bitmap bitmap=getImage.getBitmapFromServer(UrlManage.getUrlServices(m_spaces.get(i).getM_space_image()));
			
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

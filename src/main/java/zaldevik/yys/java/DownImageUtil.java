/*
 * Fills a list of ImageViews, paired by index with a list of URL strings, from a shared LruCache
 * or by background download, giving every view the same ViewPager.LayoutParams built from the
 * constructor's width and height. For each cache miss the view is tagged with its URL before a
 * task starts. When that task finishes, it scans all views and sets the bitmap on each one whose
 * tag equals the task's URL, so views sharing a URL all receive it. Running tasks are kept in
 * m_tasks, and each task removes itself on completion.
 */
package zaldevik.yys.java;

import zaldevik.yys.socket.UrlManage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class DownImageUtil 
{
	List<ImageView> m_images=new ArrayList<ImageView>();
	List<String> m_images_urls=new ArrayList<String>();
	List<MyImageTask> m_tasks=new ArrayList<MyImageTask>();
	Context m_context;
	int m_width;
	int m_height;
	LruCache<String, Bitmap> m_lrucache;
	ViewPager.LayoutParams params;
	public DownImageUtil(Context context,List<ImageView> imageViews,List<String> image_urls,
			int width,int height,LruCache<String, Bitmap> lrucache)
	{
		m_context=context;
		m_images=imageViews;
		m_width=width;
		m_height=height;
		m_lrucache=lrucache;
		m_images_urls=image_urls;
		downImage();
	}
	private void downImage() 
	{
		params=new ViewPager.LayoutParams();
		params.width=m_width;
		params.height=m_height;
		// The URL list needs at least as many entries as the view list, since the index runs over
		// the view count.
		for(int i=0;i<m_images.size();i++)
		{
			Bitmap bitmap=m_lrucache.get(m_images_urls.get(i));
			if(null==bitmap)
			{
				MyImageTask myImageTask=new MyImageTask();
				m_images.get(i).setTag(m_images_urls.get(i));
				myImageTask.execute(new String[]{m_images_urls.get(i)});
				m_tasks.add(myImageTask);
			}
			else
			{
				m_images.get(i).setLayoutParams(params);
				m_images.get(i).setImageBitmap(bitmap);
			}
		}
	}
	
	class MyImageTask extends AsyncTask<String,Void, Bitmap>
	{
		String imageUrl;
		@Override
		protected Bitmap doInBackground(String... urls) 
		{
			imageUrl=urls[0];
			Bitmap bitmap= getImage.getBitmapFromServer(UrlManage.getUrlServices(imageUrl));
			// The second cache lookup keeps an entry that another task stored for this URL during
			// the download.
			if(null!=bitmap&&null==m_lrucache.get(imageUrl))
			{
				m_lrucache.put(imageUrl, bitmap);
			}
			return bitmap;
		}
		@Override
		protected void onPostExecute(Bitmap result) 
		{
			super.onPostExecute(result);
			for(int i=0;i<m_images.size();i++)
			{
				String taggedUrl=(String) m_images.get(i).getTag();
				// Matching by tag rather than by index lets one task update every view waiting on
				// the same URL; a view with a null tag never matches.
				if(imageUrl.equals(taggedUrl))
				{
					m_images.get(i).setLayoutParams(params);
					m_images.get(i).setImageBitmap(result);
				}
			}
			m_tasks.remove(this);
		}
		
	}
}

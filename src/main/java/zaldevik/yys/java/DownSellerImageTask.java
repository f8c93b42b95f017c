/*
 * Shows a remote image in one ImageView using the same cache-then-download path as DownImageTask:
 * a shared LruCache keyed by the URL string is checked first, and on a miss an AsyncTask fetches
 * the bitmap and stores it. Here both flag values size the view as a square with side
 * screenW*5/24; flag 1 builds RelativeLayout params and any other flag builds LinearLayout params.
 * The constructor starts the work immediately, so creating an instance is the whole call.
 */
package zaldevik.yys.java;

import zaldevik.yys.socket.UrlManage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class DownSellerImageTask
{
	String m_imageurl;
	Bitmap m_bitmap;
	Context m_context;
	int m_flag;
	ImageView m_imageview;
	int m_screenW;
	int m_screenH;
	LruCache<String, Bitmap> m_lrucache;
	public DownSellerImageTask(String url,ImageView imageView,Context context,int flag,int w,int h,LruCache<String, Bitmap> lruCache)
	{
		m_imageurl=url;
		m_context=context;
		m_flag=flag;
		this.m_imageview=imageView;
		this.m_screenW=w;
		this.m_screenH=h;
		this.m_lrucache=lruCache;
		downImage();
	}
	private void downImage() 
	{
		m_bitmap=m_lrucache.get(m_imageurl);
		if(null==m_bitmap)
		{
			MyImageTask myImageTask=new MyImageTask();
			myImageTask.execute(new String[]{m_imageurl});
		}
		else
		{
			// The flag only chooses the params class; the size is identical, for example 225 by
			// 225 when screenW is 1080.
			if(m_flag==1)
			{
				RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(m_screenW*5/24,m_screenW*5/24);
				System.out.println("(m_screenW * 5 / 24)");
				m_imageview.setLayoutParams(params);
			}
			else
			{
				System.out.println("图片跨刚");
						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(m_screenW*5/24,m_screenW*5/24);
						m_imageview.setLayoutParams(params);
			}
			m_imageview.setImageBitmap(m_bitmap);
			// FIT_XY stretches the cached bitmap to fill the square, ignoring its aspect ratio.
			m_imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}
	class MyImageTask extends AsyncTask<String,Void, Bitmap>
	{
		String imageUrl;
		@Override
		protected Bitmap doInBackground(String... urls) 
		{
			imageUrl=urls[0];
			// The fetch uses the URL as rewritten by UrlManage.getUrlServices, but the cache key
			// stays the raw URL given to the constructor.
			Bitmap bitmap= getImage.getBitmapFromServer(UrlManage.getUrlServices(imageUrl));
			System.out.println(UrlManage.getUrlServices(imageUrl));
			// Storing only when no entry exists keeps a bitmap that another task cached for the
			// same URL meanwhile.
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
			// A null result leaves the view's size and content unchanged.
			if(m_imageview!=null&&result!=null)
			{
				if(m_flag==1)
				{
					int width=result.getWidth();
					RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(m_screenW*5/24,m_screenW*5/24);
					System.out.println("(m_screenW * 5 / 24)");
					System.out.println(width);
					m_imageview.setLayoutParams(params);
					
				}
				else
				{
					int width=result.getWidth();
					System.out.println("图片跨刚");
					System.out.println(width);
						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(m_screenW*5/24,m_screenW*5/24);
						m_imageview.setLayoutParams(params);
				}
				m_imageview.setImageBitmap(result);
			}
			cancel(true);	
		}
	}
}

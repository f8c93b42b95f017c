/*
 * Shows a remote image in one ImageView, taking it from a shared LruCache keyed by the URL string
 * when present and otherwise loading it on a background AsyncTask. The constructor stores its
 * arguments and at once calls downImage, so creating an instance is the whole call. The cache-hit
 * path and the post-execute path size the view the same way: flag 1 gives a square RelativeLayout
 * box of 5/24 of the screen width, and any other flag gives a LinearLayout box the screen width
 * minus 42 wide, with the height scaled to keep the aspect ratio.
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

public class DownImageTask
{
	String m_imageurl;
	Bitmap m_bitmap;
	Context m_context;
	int m_flag;
	ImageView m_imageview;
	int m_screenW;
	int m_screenH;
	LruCache<String, Bitmap> m_lrucache;
	public DownImageTask(String url,ImageView imageView,Context context,int flag,int w,int h,LruCache<String, Bitmap> lruCache)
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
			if(m_flag==1)
			{
				int width=m_bitmap.getWidth();
				// The square side uses integer arithmetic on screenW*5/24; for screenW 1080 that
				// is 5400/24 = 225 pixels.
				RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(m_screenW*5/24,m_screenW*5/24);
				System.out.println("(m_screenW * 5 / 24)");
				System.out.println(width);
				m_imageview.setLayoutParams(params);
			}
			else
			{
				int width=m_bitmap.getWidth();
				int height=m_bitmap.getHeight();
				System.out.println("图片跨刚");
				System.out.println(width);
						// The height is the bitmap height times target width over bitmap width;
						// with screenW 1080 and a 500x300 bitmap the box is 1038 wide and
						// (int)(300*2.076) = 622 high.
						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(m_screenW-42,
								(int)(height*((float)(m_screenW-42)/width)));
						m_imageview.setLayoutParams(params);
				}
			m_imageview.setImageBitmap(m_bitmap);
		}
	}
	class MyImageTask extends AsyncTask<String,Void, Bitmap>
	{
		String imageUrl;
		@Override
		protected Bitmap doInBackground(String... urls) 
		{
			imageUrl=urls[0];
			// Runs on a worker thread; the URL goes through UrlManage.getUrlServices for the
			// fetch, while the raw URL stays the cache key.
			Bitmap bitmap= getImage.getBitmapFromServer(UrlManage.getUrlServices(imageUrl));
			System.out.println(UrlManage.getUrlServices(imageUrl));
			// Checking the cache again keeps an entry that another task stored for the same URL
			// while this download ran.
			if(null!=bitmap&&null==m_lrucache.get(imageUrl))
			{
				m_lrucache.put(imageUrl, bitmap);
			}
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// With a null result the view is left untouched and keeps whatever it showed before.
			if(m_imageview!=null&&result!=null)
			{
				if(m_flag==1)
				{
					int width=result.getWidth();
					RelativeLayout.LayoutParams par=new RelativeLayout.LayoutParams(m_screenW*5/24,m_screenW*5/24);
					System.out.println("(m_screenW * 5 / 24)");
					System.out.println(width);
					m_imageview.setLayoutParams(par);
				}
				else
				{
					int width=result.getWidth();
					int height=result.getHeight();
					System.out.println("图片跨刚");
					System.out.println(width);
						// scale to the screen width minus a margin, keeping the aspect ratio
						LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(m_screenW-42,
								(int)(height*((float)(m_screenW-42)/width)));
						m_imageview.setLayoutParams(params);
					}
				m_imageview.setImageBitmap(result);
				}
			cancel(true);	
			}
		}
	}

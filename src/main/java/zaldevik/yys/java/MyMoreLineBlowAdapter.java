/*
 * Shows a grid of square images from a list of URL strings, with two cache levels: a memory LRU
 * keyed by the full service URL and a 10 MB disk cache under "thumb" keyed by the MD5 hex of that
 * URL. Each getView shows a placeholder and, on a memory miss, starts a BitmapTask that reads the
 * disk entry, downloading it into the disk cache first if absent, decodes it, fills the memory
 * cache and sets it on the view whose tag still equals the URL. The owner can call fluchCache to
 * flush the disk cache and cancelAllTasks to cancel pending tasks.
 */
package zaldevik.yys.java;

import com.jakewharton.disklrucache.DiskLruCache;
import zaldevik.yys.sbm.R;
import zaldevik.yys.socket.UrlManage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MyMoreLineBlowAdapter extends BaseAdapter{
	Context m_context;
	/**
	 * Holds path strings; every use passes them through UrlManage.getUrlServices first.
	 */
	ArrayList<String> m_images=new ArrayList<String>();
	LruCache<String, Bitmap> m_lrucache;
	GridView m_gridView;
	int m_screenW;
	int m_screenH;
    /**
     * BitmapTask does not override equals, so the set holds each task by identity.
     */
    Set<BitmapTask> m_bitmaptasks;
    DiskLruCache m_disklrucache;
    /**
     * Static, so shared by every adapter instance; each background lookup appends its key, repeats
     * included.
     */
    public static ArrayList<String> m_images_md5=new ArrayList<String>();
	public MyMoreLineBlowAdapter(Context context,
			ArrayList<String> imageStringsUrl, GridView gridview, int screenW, int screenH) {
		this.m_context=context;
		this.m_images=imageStringsUrl;
		this.m_gridView=gridview;
		int maxMemory=(int) Runtime.getRuntime().maxMemory();
		// One eighth of the heap limit, counted in bytes by sizeOf below.
		int cacheSize=maxMemory/8;
		this.m_screenW=screenW;
		this.m_screenH=screenH;
		m_bitmaptasks=new HashSet<MyMoreLineBlowAdapter.BitmapTask>();
		m_lrucache=new LruCache<String, Bitmap>(cacheSize){
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes()*value.getHeight();
			}
		};
		try {
			File cacheDir=getDiskCacheDir(m_context,"thumb");
			if(!cacheDir.exists()){
				cacheDir.mkdirs();
			}
			// One value per entry and a limit of 10*1024*1024 = 10,485,760 bytes; DiskLruCache
			// discards stored entries when the given app version differs from the one in its
			// journal.
			m_disklrucache=DiskLruCache.open(cacheDir, getAppVersion(m_context), 1, 10*1024*1024);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return m_images.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHoder gridHoder;
		if(convertView==null){
			convertView=LayoutInflater.from(m_context).inflate(R.layout.more_blow_grid, null);
			gridHoder=new GridHoder();
			gridHoder.image=(ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(gridHoder);
		}else{
			gridHoder=(GridHoder) convertView.getTag();
		}
		System.out.println(UrlManage.getUrlServices(m_images.get(position)));
		// The tag is the same full URL the task keeps, which is how onPostExecute finds this cell.
		gridHoder.image.setTag(UrlManage.getUrlServices(m_images.get(position)));
		// Square cells; a 1080-pixel screen gives 1080/2-49 = 491 pixels a side.
		LinearLayout.LayoutParams parms=new LinearLayout.LayoutParams(m_screenW/2-49, m_screenW/2-49);
		gridHoder.image.setLayoutParams(parms);
		// Reset to the placeholder so a recycled cell does not show its previous image while
		// loading.
		gridHoder.image.setImageResource(R.drawable.line_blow_bg);
		// Each bind on a memory miss starts its own task, so rebinding one URL can start several.
		downImage(gridHoder.image,UrlManage.getUrlServices(m_images.get(position)));
		return convertView;
	}
    private void downImage(ImageView image,String imageUrl){
    	
    	Bitmap bitmap=m_lrucache.get(imageUrl);
    	if(bitmap==null){
    		BitmapTask bitmapTask=new BitmapTask();
    		m_bitmaptasks.add(bitmapTask);
    		bitmapTask.execute(imageUrl);
    	}else{
    		if(image!=null&&bitmap!=null){
    			image.setImageBitmap(bitmap);
    		}
    	}
    }
	class BitmapTask extends AsyncTask<String, Void, Bitmap>{
        String imageUrl;
		// looks the image up in the disk cache, downloading it into the cache on a miss
		@Override
		protected Bitmap doInBackground(String... params) {
			imageUrl=params[0];
			FileDescriptor g_fileDescriptor=null;
			FileInputStream g_fileInput=null;
			Log.i("缓存", imageUrl);
			// The hex MD5 keeps the disk key to characters DiskLruCache accepts, whatever the URL
			// contains.
			String imageUrl_md5=hashKeyForDisk(imageUrl);
			m_images_md5.add(imageUrl_md5);
			try {
				DiskLruCache.Snapshot g_snapshot=m_disklrucache.get(imageUrl_md5);
				if(g_snapshot==null){
					System.out.println("未缓存号");
					// DiskLruCache returns null while another edit of this key is open; the
					// download is then skipped and the re-read below may still find nothing.
					DiskLruCache.Editor edit=m_disklrucache.edit(imageUrl_md5);
					if(edit!=null){
						OutputStream outputStream=edit.newOutputStream(0);
						// Commit only after a complete download; abort discards a partial file.
						if(downloadUrlToStream(imageUrl, outputStream)){
							edit.commit();
						}else{
							edit.abort();
						}
					}
					g_snapshot=m_disklrucache.get(imageUrl_md5);
				}
				if(g_snapshot!=null){
					System.out.println("已缓存号");
					g_fileInput=(FileInputStream) g_snapshot.getInputStream(0);
					// Decoding from the descriptor reads the cached file directly.
					g_fileDescriptor =g_fileInput.getFD(); 
				}
				Bitmap bitmap=null;
				if(g_fileDescriptor!=null){
					bitmap=BitmapFactory.decodeFileDescriptor(g_fileDescriptor);
				}
				if(bitmap!=null){
					// The memory key is the URL, not the hash, matching the lookup in downImage.
					m_lrucache.put(imageUrl, bitmap);
				}
				return bitmap;
			}catch(IOException e){
				e.printStackTrace();
			}
			finally{
				if(g_fileInput!=null){
					try {
						g_fileInput.close();
					} catch (IOException e) {
					}
				}
			}
			// Reached only after an IOException.
			return null;	
		}
	     @Override
	     protected void onPostExecute(Bitmap result) {
	    	 super.onPostExecute(result);
	         
	         ImageView imageView=(ImageView) m_gridView.findViewWithTag(imageUrl);
	         if(imageView!=null&&result!=null){
	        	  imageView.setImageBitmap(result);
	         }
	         m_bitmaptasks.remove(this);
	     }
	}
	class GridHoder{
		public ImageView image;
	}	
	public File getDiskCacheDir(Context context,String uniqueName){
		String cachePath;
		// External cache is used when it is mounted or built in; otherwise internal cache.
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())||!Environment.isExternalStorageRemovable()){
			cachePath=context.getExternalCacheDir().getPath();
		}else{
			cachePath=context.getCacheDir().getPath();
		}
		return new File(cachePath+File.separator+uniqueName);
	} 
	public int getAppVersion(Context mcontext){
		// Stays 1 if the package lookup fails.
		int verson=1;
		try {
			PackageInfo packageinfo=mcontext.getPackageManager().getPackageInfo(mcontext.getPackageName(), 0);
			verson=packageinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verson;
	}
    public String hashKeyForDisk(String key){
    	String cachekey;
		try {
			    MessageDigest mDigest=MessageDigest.getInstance("MD5");
			    mDigest.update(key.getBytes());
			    cachekey=bytesToHexString(mDigest.digest());
		} catch (NoSuchAlgorithmException e) {
			// Fallback key: the decimal String hashCode.
			cachekey=String.valueOf(key.hashCode());
		}
		return cachekey;
    }
    public void fluchCache(){
    	if(m_disklrucache!=null){
    		try {
				m_disklrucache.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }
	private String bytesToHexString(byte[] bytes) {
		StringBuilder builder=new StringBuilder();
		for (int i = 0; i < bytes.length; i++) {
			// Masking makes the byte unsigned: -1 becomes "ff", and 10 becomes "a", padded below
			// to "0a"; a 16-byte digest gives 32 characters.
			String hex=Integer.toHexString(0xFF&bytes[i]);
			if(hex.length()==1){
				builder.append('0');
			}
			builder.append(hex);
		}
		return builder.toString();
	}
	private boolean downloadUrlToStream(String urlString, OutputStream outputStream) {
		  HttpURLConnection urlConnection=null;
		  BufferedOutputStream out=null;
		  BufferedInputStream in=null;
		  try {
			URL url=new URL(urlString);
			urlConnection=(HttpURLConnection) url.openConnection();
			// Copies one byte at a time through 8 KB buffers on both sides.
			in=new BufferedInputStream(urlConnection.getInputStream(), 8*1024);
			out=new BufferedOutputStream(outputStream, 8*1024);
			int b;
			while((b=in.read())!=-1){
				out.write(b);
			}
			// The finally block still closes out before the caller sees true, flushing the last
			// buffered bytes into the editor stream before commit.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(urlConnection!=null){
				urlConnection.disconnect();
			}
			try {
				if(out!=null){
					out.close();
				}
				if(in!=null){
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// False only after an IOException, which makes the caller abort the edit.
		return false;
	}
    public void cancelAllTasks(){
    	if(m_bitmaptasks!=null){
    		for (BitmapTask task : m_bitmaptasks) {
				// false leaves running work to finish; only tasks not yet started are stopped
				// outright.
				task.cancel(false);
			}
    	}
    }
}

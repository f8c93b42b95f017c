/*
 * Lists the files in a folder and decodes each one into a Bitmap, returning the bitmaps keyed by
 * absolute path. getImagePath skips one fixed path, shareImage.png under DCIM/MyDesigns on
 * external storage, and sorts the rest. buildThum calls it only when external storage is mounted
 * and otherwise returns an empty map. The TreeMap keeps the result in path order.
 */
package zaldevik.yys.java;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GetAllImage 
{  
	public GetAllImage()
	{
		
	}
    public  ArrayList<String> getImagePath(File f)
    {
        ArrayList<String> listImagesPath = new ArrayList<String>(); 
        // f must be a readable directory, because File.listFiles returns null otherwise.
        File[] files=f.listFiles();  
        int i;  
        for(i=0;i<files.length;i++)
        {     
        	if(files[i].getAbsolutePath().equals(Environment.getExternalStorageDirectory()+"/DCIM/MyDesigns/"+"shareImage.png"))
        	{
        		System.out.println(files[i].getAbsolutePath());
        	}
        	else
        	{
            listImagesPath.add(files[i].getAbsolutePath());
        	}
        }
        // The sort is lexicographic on the full path, so img10.png comes before img2.png.
        Collections.sort(listImagesPath);
        return listImagesPath;  
    }
    public Map<String, Bitmap> buildThum(File f) throws FileNotFoundException 
    {
    	InputStream inputStream=null;
        Map<String, Bitmap> maplist = new TreeMap<String, Bitmap>();    
        System.out.println("nullll222");
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {   
        	System.out.println("nullll");
    	    List<String> imagePaths=getImagePath(f);
    	    if(!imagePaths.isEmpty())
    	    {
	    		for(int i=0;i<imagePaths.size();i++)
	    		{
	    			// Resetting the stream on each pass keeps a file that fails to open from
	    			// reusing the previous file's stream.
	    			inputStream=null;
	    			try 
	    			{
						inputStream=new FileInputStream(imagePaths.get(i));
					} 
	    			catch (FileNotFoundException e) 
					{
						e.printStackTrace();
					}
	    			// BitmapFactory.decodeStream returns null for data it cannot decode, and such
	    			// a path still gets an entry with a null value.
	    			Bitmap bitmap=BitmapFactory.decodeStream(inputStream);
	    			try
	    			{
	    				if(inputStream!=null) inputStream.close();
	    			}
	    			catch (IOException e)
	    			{
	    				e.printStackTrace();
	    			}
	    			maplist.put(imagePaths.get(i), bitmap);
	    		}
    	    }
        }
        return maplist;
	} 
}

/*
 * Prepares a file named after the given app name with an .apk suffix inside a LoveDegin folder at
 * the external storage root. The outcome is reported through static flags that callers read after
 * calling createFile. isCreateFiled is false when storage is not mounted or file creation throws,
 * and isExited is true when the file already existed.
 */
package zaldevik.yys.java;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileManage 
{
	public static boolean isCreateFiled;
	public static boolean isExited;
	public static File m_dir=null;
	public static File m_file=null;
	public static final String LoveDegin="LoveDegin";
	public static void createFile(String app_name)
	{
		System.out.println(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
		{
			System.out.println("you sd");
			isCreateFiled=true;
			isExited=false;
			m_dir = new File(Environment.getExternalStorageDirectory()+"/"+LoveDegin+"/");
			System.out.println(m_dir.toString());
			m_file=new File( m_dir + "/" +  app_name + ".apk" );
			System.out.println(m_file.toString());
            // Parent folders are created first so createNewFile has a directory to create the file
            // in.
            if(!m_dir.exists())
            {  
               m_dir.mkdirs();  
            }  
            if(!m_file.exists())
            {  
               try 
               {  
                   m_file.createNewFile();  
               }
               catch (IOException e)
               {  
            	   isCreateFiled=false;
                   e.printStackTrace();  
               }
            }
            else
            {
            	isExited=true;
            }
		}
		else
		{
			// Only isCreateFiled is reset here, so isExited, m_dir and m_file keep values from any
			// earlier call.
			isCreateFiled=false;
		}
	}
}

package zaldevik.yys.java;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ToTime {

	
	/**
	 * Needs at least 19 characters, or substring throws. The first 19, with 'T' made a space, must
	 * match yyyy-MM-dd HH:mm:ss.
	 */
	public static String toNowTime(String time1){
		
		System.out.println(time1);
		String date2 =time1.substring(0,19).replace('T', ' '); //获取年月日时分秒
		  
	    System.out.println(date2);
		Date date1 = null,date3;//定义时间类型  
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置时间格式  
		System.out.println("date1");
         try {
			date1 = df.parse(date2);//将时间(String)转为date类型  
		} catch (ParseException e) {
			e.printStackTrace();
		}  
         System.out.println("dat2e");
	     // 加8小时(毫秒)
	     long date3_1=date1.getTime()+28800000L;
	     System.out.println("date3");
	     date3=new Date(date3_1);
	     System.out.println("date4");
	     String chaoshi=df.format(date3);//Date类型转为String  
	     System.out.println(chaoshi);
	     return chaoshi;
		
	}
	
	public static String toTime(String time){
		
		String date2 = time.substring(0,19).replace('T', ' '); //获取年月日时分秒
		return date2;
	}
	
}

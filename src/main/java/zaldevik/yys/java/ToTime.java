/*
 * Reads a timestamp string whose first 19 characters are date, a T and time, and returns it as
 * "yyyy-MM-dd HH:mm:ss"; toNowTime also shifts it eight hours later.
 */
package zaldevik.yys.java;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ToTime {

	
	public static String toNowTime(String time){
		
		System.out.println(time);
		String timeText =time.substring(0,19).replace('T', ' '); //获取年月日时分秒
		  
	    System.out.println(timeText);
		Date date = null,shiftedDate;//定义时间类型  
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置时间格式  
		System.out.println("date1");
         try {
			date = df.parse(timeText);//将时间(String)转为date类型  
		} catch (ParseException e) {
			e.printStackTrace();
		}  
         System.out.println("dat2e");
	     // 加8小时(毫秒)
	     long shiftedMillis=date.getTime()+28800000L;
	     System.out.println("date3");
	     // Example: a time of 20:00:00 comes back as 04:00:00 on the next day; any fraction or
	     // zone suffix past character 19 was dropped before parsing.
	     shiftedDate=new Date(shiftedMillis);
	     System.out.println("date4");
	     String nowTime=df.format(shiftedDate);//Date类型转为String  
	     System.out.println(nowTime);
	     return nowTime;
		
	}
	
	public static String toTime(String time){
		
		String date2 = time.substring(0,19).replace('T', ' '); //获取年月日时分秒
		return date2;
	}
	
}

package zaldevik.yys.java;

import android.util.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class StringOrDate {
	/**
	 * 将字符串转为日期
	 * @param dateString 字符串形式的日期 
	 * @return 日期
	 */
	public static Date stringToDate(String dateString){
		// Date.valueOf accepts only yyyy-[m]m-[d]d and throws IllegalArgumentException for any
		// other text.
		Date date = Date.valueOf(dateString);
		System.out.println("日期转字符串成功");
		return date;
	
	}
	/**
	 * 将日期转为字符串
	 * @param date 日期
	 * @return 字符串形式的日期
	 */
	public static String dateToString(Date date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		
		String dateString = sdf.format(date);
		Log.i("字符串转日期成功",dateString);
		return dateString;
	}
	
	
}

/*
 * Converts server JSON into lists of Work, Seller, Content, Space, SpaceContent, News and Order
 * objects, copying each named field through its setter. Most loops wrap each element in its own
 * try, so an element with a missing or mistyped field is printed and skipped while the rest are
 * still returned. Top-level key lookups sit in an outer try that returns whatever was collected.
 * Timestamps pass through ToTime, and getAllSpace makes one network call per space through
 * HttpUtils and UrlManage, feeding each reply to getSpaceComent. Nothing is stored between calls.
 */
package zaldevik.yys.jsontool;

import zaldevik.yys.java.ToTime;
import zaldevik.yys.pojo.Content;
import zaldevik.yys.pojo.News;
import zaldevik.yys.pojo.Order;
import zaldevik.yys.pojo.Seller;
import zaldevik.yys.pojo.Space;
import zaldevik.yys.pojo.SpaceContent;
import zaldevik.yys.pojo.Work;
import zaldevik.yys.socket.HttpUtils;
import zaldevik.yys.socket.UrlManage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * tool of json 对所有资源的信息进行解析,与服务器交互(一般是获取信息),然后进行解析,生成集合
 */
public class JsonTools {

	/**
	 * Reads each array entry as a Work, and the server key work_sort fills the work type. A
	 * missing or mistyped field drops only that entry, so the result can be shorter than the
	 * array. An empty array gives an empty list.
	 */
	public static List<Work> getAllWorks(JSONArray jsonArr) {
		System.out.println("获取所有的作品--->>>进入getAllWorks");
		List<Work> works = new ArrayList<Work>();
		Work work;

		JSONObject jsonObj;

		for (int i = 0; i < jsonArr.length(); i++) {
			try {
				work = new Work();
				jsonObj = jsonArr.getJSONObject(i);
				work.setWork_id(jsonObj.getInt("work_id"));
				work.setWork_name(jsonObj.getString("work_name"));
				// work_pay_num and work_rate are kept as strings, while the ids and the type must
				// parse as ints.
				work.setWork_pay_num(jsonObj.getString("work_pay_num"));
				work.setWork_type(jsonObj.getInt("work_sort"));
				work.setSeller_id(jsonObj.getInt("seller_id"));
				work.setWork_image(jsonObj.getString("work_image"));
				work.setWork_rate(jsonObj.getString("work_rate"));
				works.add(work);
			} catch (JSONException e) {
				e.printStackTrace();

			}

		}
		return works;

	}

	/**
	 * Same mapping as getAllWorks plus work_profile, so an entry without work_profile is dropped
	 * here even though getAllWorks would keep it.
	 */
	public static List<Work> getWorks(JSONArray jsonArr) {
		System.out.println("获取所有的作品--->>>进入getWorks");
		List<Work> works = new ArrayList<Work>();
		Work work;

		JSONObject jsonObj;

		for (int i = 0; i < jsonArr.length(); i++) {
			try {
				work = new Work();
				jsonObj = jsonArr.getJSONObject(i);
				work.setWork_id(jsonObj.getInt("work_id"));
				work.setWork_name(jsonObj.getString("work_name"));
				work.setWork_pay_num(jsonObj.getString("work_pay_num"));
				work.setWork_type(jsonObj.getInt("work_sort"));
				work.setSeller_id(jsonObj.getInt("seller_id"));
				work.setWork_image(jsonObj.getString("work_image"));
				work.setWork_rate(jsonObj.getString("work_rate"));
				work.setWork_profile(jsonObj.getString("work_profile"));
				works.add(work);
			} catch (JSONException e) {
				e.printStackTrace();

			}

		}
		return works;

	}
	
	
	/**
	 * Expects result and content arrays in jsonObject and pairs them by index, so content[i]
	 * supplies the content_type of seller i. If either key is missing the list is empty. If
	 * content is shorter than result, each seller past its end is skipped, because getJSONObject
	 * throws for an index out of range.
	 */
	public static List<Seller> getAllEach(JSONObject jsonObject) {
		System.out.println("获取所有的技师--->>>进入getAllEach");
		List<Seller> sellers = new ArrayList<Seller>();
		Seller seller;
		JSONArray sellerArray,contentArray;
		JSONObject contentJson,sellerJson;

		try {
		sellerArray = jsonObject.getJSONArray("result");
		contentArray = jsonObject.getJSONArray("content");
		for (int i = 0; i < sellerArray.length(); i++) {
			try {
				seller = new Seller();
				// contentJson is fetched before sellerJson, so a missing content[i] skips the
				// seller before any of its fields is read.
				contentJson = contentArray.getJSONObject(i);
				sellerJson = sellerArray.getJSONObject(i);
				seller.setSeller_image(sellerJson.getString("seller_image"));
				seller.setSeller_name(sellerJson.getString("seller_name"));
				seller.setSeller_profile(sellerJson.getString("seller_profile"));
				seller.setSeller_average_rate(sellerJson.getString("seller_average_rate"));
				seller.setContent_type(contentJson.getDouble("content_type"));
				seller.setSeller_single_num(sellerJson.getString("seller_single_num"));
				seller.setSeller_address(sellerJson.getString("seller_address"));
				seller.setSeller_distance(sellerJson.getString("seller_distance"));
				seller.setSeller_lat(sellerJson.getDouble("seller_lat"));
				seller.setSeller_lng(sellerJson.getDouble("seller_lng"));
				seller.setSeller_id(sellerJson.getInt("seller_id"));
				seller.setSeller_type(sellerJson.getInt("seller_type"));
				
				
				
				sellers.add(seller);
			} catch (JSONException e) {
				e.printStackTrace();

			}

		}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return sellers;

	}

	/**
	 * Returns null when there is no seller object. A seller object that lacks a later field still
	 * returns a Seller, filled only up to that field, because the Seller is created before the
	 * reads.
	 */
	public static Seller getSellerOnOrder(JSONObject jsonObject) {
		System.out.println("获取所有的技师--->>>进入getSellerOnOrder");
		Seller seller = null;
		
		JSONObject jsonObj;

		try {
		jsonObj = jsonObject.getJSONObject("seller");
				seller = new Seller();
				seller.setSeller_name(jsonObj.getString("seller_name"));
				seller.setSeller_single_num(jsonObj.getString("seller_single_num"));
				seller.setSeller_lat(jsonObj.getDouble("seller_lat"));
				seller.setSeller_lng(jsonObj.getDouble("seller_lng"));
				seller.setSeller_phone(jsonObj.getString("seller_phone"));
		
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return seller;

	}
/**
 * key names the work array inside json. Text that does not parse, or a missing key, gives
 * an empty list.
 */
public static List<Work> getSelfWorks(String key,String json) {
		
		System.out.println(json);
		System.out.println("获取所有的作品--->>>进入getAllWorks");
		List<Work> works = new ArrayList<Work>();
		Work work;
		JSONArray jsonArr;
		JSONObject jsonObj;

		try {
			jsonObj = new JSONObject(json);
			jsonArr = jsonObj.getJSONArray(key);
			for (int i = 0; i < jsonArr.length(); i++) {
				try {
					work = new Work();
					// jsonObj is reused for each element; the root object is no longer needed once
					// jsonArr has been taken from it.
					jsonObj = jsonArr.getJSONObject(i);
					work.setWork_id(jsonObj.getInt("work_id"));
					work.setWork_name(jsonObj.getString("work_name"));
					work.setWork_pay_num(jsonObj.getString("work_pay_num"));
					work.setWork_type(jsonObj.getInt("work_sort"));
					work.setSeller_id(jsonObj.getInt("seller_id"));
					work.setWork_image(jsonObj.getString("work_image"));
					work.setWork_rate(jsonObj.getString("work_rate"));
					works.add(work);
				} catch (JSONException e) {
					e.printStackTrace();

				}

			}
			return works;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return works;

	}

	/**
	 * Maps each comment entry and passes content_date through ToTime.toNowTime, so these dates
	 * come out eight hours later than the raw value, unlike space times, which use toTime.
	 */
	public static List<Content> getAllContent(JSONArray jsonArray) {
		
		List<Content> contents = new ArrayList<Content>();
		Content content;
		JSONObject jsonObj;
 		for(int i=0;i<jsonArray.length();i++){
                
                try {
					jsonObj = jsonArray.getJSONObject(i);
					 content = new Content();
                     content.setContent_coment(jsonObj.getString("content_coment"));
                   String s=  ToTime.toNowTime(jsonObj
							.getString("content_date"));
                     content.setContent_date(s);
                     content.setUser_name(jsonObj.getString("user_name"));
                     // content_type is read as an int here, while getAllEach reads the same key as
                     // a double.
                     content.setContent_type(jsonObj.getInt("content_type"));
                     contents.add(content);
                    
				} catch (JSONException e) {
					e.printStackTrace();
				}
               
            }
 		System.out.println("进入评论json");
 		return contents;
	}
	
	/**
	 * Pairs result[i] with content[i] by index, as getAllEach does. There is no per-entry try, so
	 * the first entry with a missing field or an unreachable content[i] ends the loop, and the
	 * spaces built before it are returned.
	 */
	public static List<Space> getAllSpace(JSONObject json) {
		
		List<Space> spaces = new ArrayList<Space>();
 		  JSONArray spaceJson, contentArray;
           JSONObject space_Json,contentJson ;
		try {
			spaceJson = json.getJSONArray("result");
			contentArray = json.getJSONArray("content");
			   for(int i = 0; i< spaceJson.length(); i++){
                   Space space = new Space();
                   space_Json = spaceJson.getJSONObject(i);
                   contentJson = contentArray.getJSONObject(i);
                   // space_coment is kept raw in m_json and is also passed to
                   // UrlManage.getUrlServices, whose result HttpUtils.getJsonContent fetches
                   // below.
                   space.setM_spaceId(space_Json.getInt("space_id"));
                   //spaceComent json串
                   space.setM_json(space_Json.getString("space_coment"));
                   //spaceComent
                   
                   
             List<String> texts=getSpaceComent(HttpUtils.getJsonContent(UrlManage.getUrlServices( space_Json.getString("space_coment"))));
             String text=texts.isEmpty()?"":texts.get(0);
			System.out.println(text);

                   // Each space makes its own network request while parsing, then keeps the first
                   // text entry, or none when no entry is text.
                   space.setM_spaceComent(text);
                   space.setM_space_tile(space_Json.getString("space_tile"));
                   String time = space_Json.getString("space_time");
                   // toTime only trims to 19 characters and swaps the T for a space, with no
                   // eight-hour shift as in getAllContent.
                   String spaceTime=ToTime.toTime(time);
                   space.setM_space_time(spaceTime);//时间统一一下
                   space.setM_space_publisher(space_Json.getString("pulisher"));
                   space.setM_space_type(space_Json.getInt("space_type"));
                   
                   // The paired content entry contributes only content_count, stored as the
                   // content number.
                   space.setM_content_num(contentJson.getInt("content_count"));
                   space.setM_space_image(space_Json.getString("space_image"));
                   spaces.add(space);
           }
           return spaces;
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		return spaces;
	}
	/*
	 * 解析json字符串,因为json是字符串格式的json数组
	 */
	
	   public static List<String> getSpaceComent(String json){
		   
		   //只保留文字内容,跳过图片(.png)和视频(.mp4)
            JSONArray spaceComents;
            JSONObject spaceComent;
            List<String> goodSpaceComents = new ArrayList<String>();
			String space_coment;
			try { 
				 // json must be the text of a JSON array; text that does not parse gives an empty
				 // list.
				 spaceComents = new JSONArray(json);
				   
                   // There is no per-entry try here: an entry that is not an object or lacks
                   // coment stops the loop, and only the texts found before it are returned.
                   for(int j = 0; j<spaceComents.length(); j++){
                      
                       spaceComent = spaceComents.getJSONObject(j);
                          // The test is a substring match anywhere in the value, so text that
                          // merely mentions ".png" or ".mp4" is dropped too. Kept texts stay in
                          // array order.
                          if((space_coment = spaceComent.getString("coment")).
                        		  contains(".png")||space_coment.contains(".mp4")){
                        	
                        	  
                        	  continue;
                          }else{
                        	  goodSpaceComents.add(space_coment);
                              
                          }
                      
                   }
                   
                   
                   
                    
			} catch(JSONException e){
				e.printStackTrace();
			}
		return goodSpaceComents;
		   
	   } 
       /**
        * Maps each comment entry of a space. content_time is reformatted by ToTime.toTime without
        * an hour shift, and a bad entry is skipped.
        */
       public static List<SpaceContent> getSpaceContents(JSONArray coment){
    	   
    	         List<SpaceContent> contents = new ArrayList<SpaceContent>();
    	         JSONObject json;
                   for(int j = 0; j<coment.length(); j++){
                        try {
							json  = coment.getJSONObject(j);
							SpaceContent content = new SpaceContent();
	                        content.setM_user_id(json.getString("user_id"));
	                        String s =ToTime.toTime( json.getString("content_time"));
	                        content.setM_content_time(s);
	                        content.setM_content_coment(json.getString("content_coment"));
	                        contents.add(content);
	                        
						} catch (JSONException e) {
							e.printStackTrace();
						}
                       

                   }
				return contents;
    	   
       }

	/**
	 * Reads a flat seller array with no paired content array. The content type is set to the fixed
	 * 4.5, and no lat, lng or phone is read, so those fields are left unset.
	 */
	public static List<Seller> getAllsellers(JSONArray sellerArray) {
		List<Seller> sellers = new ArrayList<Seller>();
		Seller seller;

		JSONObject sellerJson;
		for (int i = 0; i < sellerArray.length(); i++) {
			try {
				seller = new Seller();
				sellerJson = sellerArray.getJSONObject(i);
				seller.setSeller_image(sellerJson.getString("seller_image"));
				seller.setSeller_name(sellerJson.getString("seller_name"));
				seller.setSeller_profile(sellerJson.getString("seller_profile"));
				seller.setSeller_type(sellerJson.getInt("seller_type"));
				seller.setSeller_address(sellerJson.getString("seller_address"));
				seller.setSeller_average_rate(sellerJson.getString("seller_average_rate"));
				seller.setContent_type(4.5);
				seller.setSeller_single_num(sellerJson.getString("seller_single_num"));
				seller.setSeller_distance(sellerJson.getString("seller_distance"));
				seller.setSeller_id(sellerJson.getInt("seller_id"));
				

				sellers.add(seller);
			} catch (JSONException e) {
				e.printStackTrace();

			}

		}
		return sellers;

	}
	
	/**
	 * This is an instance method, unlike most parsers here, so a JsonTools object is needed to
	 * call it. It reads new_tile and new_coment but news_type and news_id, and an entry missing
	 * any of them is skipped.
	 */
	public List<News> getAllNews(JSONArray newsArray){
		List<News> news = new ArrayList<News>();
		News newsItem;
		JSONObject newsJson;
		for(int i = 0; i < newsArray.length(); i++){
			try {
				newsItem = new News();
				newsJson = newsArray.getJSONObject(i);
				newsItem.setM_tile(newsJson.getString("new_tile"));
				newsItem.setM_coment(newsJson.getString("new_coment"));
				newsItem.setM_type(newsJson.getInt("news_type"));
				newsItem.setM_id(newsJson.getInt("news_id"));
				news.add(newsItem);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return news;
		
	}
	
	/**
	 * Also an instance method. Dates are copied as raw strings with no ToTime conversion, and a
	 * bad entry is skipped.
	 */
	public List<Order> getAllOrder(JSONArray jsonArr) {
		List<Order> orders = new ArrayList<Order>();
		Order order;
		JSONObject order_Json;
		
		for (int i = 0; i < jsonArr.length(); i++) {
		try {
			order = new Order();
			order_Json = jsonArr.getJSONObject(i);
			order.setOrder_date(order_Json.getString("order_date"));
			order.setOrder_id(order_Json.getInt("order_id"));
			order.setOrder_state(order_Json.getInt("order_state"));
			order.setService_date(order_Json.getString("service_date"));
			order.setOrder_address(order_Json.getString("order_address"));
			order.setWork_id(order_Json.getInt("work_id"));
			orders.add(order);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
		return orders;
	}
	
	/**
	 * Same pairing rules as getAllEach. Its log line still names
	 * getAllEach.
	 */
	public static List<Seller> getAllSellers(JSONObject jsonObject) {
		// The body matches getAllEach line for line, so a change to the seller mapping is needed
		// in both.
		System.out.println("获取所有的技师--->>>进入getAllEach");
		List<Seller> sellers = new ArrayList<Seller>();
		Seller seller;
		JSONArray sellerArray,contentArray;
		JSONObject contentJson,sellerJson;

		try {
		sellerArray = jsonObject.getJSONArray("result");
		contentArray = jsonObject.getJSONArray("content");
		for (int i = 0; i < sellerArray.length(); i++) {
			try {
				seller = new Seller();
				contentJson = contentArray.getJSONObject(i);
				sellerJson = sellerArray.getJSONObject(i);
				seller.setSeller_image(sellerJson.getString("seller_image"));
				seller.setSeller_name(sellerJson.getString("seller_name"));
				seller.setSeller_profile(sellerJson.getString("seller_profile"));
				seller.setSeller_average_rate(sellerJson.getString("seller_average_rate"));
				seller.setContent_type(contentJson.getDouble("content_type"));
				seller.setSeller_single_num(sellerJson.getString("seller_single_num"));
				seller.setSeller_address(sellerJson.getString("seller_address"));
				seller.setSeller_distance(sellerJson.getString("seller_distance"));
				seller.setSeller_lat(sellerJson.getDouble("seller_lat"));
				seller.setSeller_lng(sellerJson.getDouble("seller_lng"));
				seller.setSeller_id(sellerJson.getInt("seller_id"));
				seller.setSeller_type(sellerJson.getInt("seller_type"));
				
				
				
				sellers.add(seller);
			} catch (JSONException e) {
				e.printStackTrace();

			}

		}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return sellers;

	}

}

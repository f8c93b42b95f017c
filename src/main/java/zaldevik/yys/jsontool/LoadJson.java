/*
 * Classifies each entry's coment string as an image (contains ".png"), a video (contains ".mp4")
 * or text, setting exactly one of the three flags and storing the string in the matching field.
 * The .png test runs first, so a value containing both counts as an image. Unlike
 * JsonTools.getSpaceComent, media entries are kept, and an entry without coment is skipped.
 */
package zaldevik.yys.jsontool;

import zaldevik.yys.pojo.SpaceComent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadJson {

	public static List<SpaceComent> getSpaceComent(JSONArray json){
		ArrayList<SpaceComent> spaceComents = new ArrayList<SpaceComent>();
         for(int i = 0; i<json.length(); i++){
			try {
				JSONObject jsonObject = json.getJSONObject(i);
				SpaceComent spaceComent =  new SpaceComent();
				String coment = jsonObject.getString("coment");
				if(coment.contains(".png")){
					spaceComent.setImage(true);
					spaceComent.setVedio(false);
					spaceComent.setFont(false);
					spaceComent.setImage_url(coment);
				}else if(coment.contains(".mp4")){
					spaceComent.setVedio(true);
					spaceComent.setImage(false);
					spaceComent.setFont(false);
					spaceComent.setVedio_name(coment);
				} else{
                   
					spaceComent.setFont(true);
					spaceComent.setImage(false);
					spaceComent.setVedio(false);
					spaceComent.setComent(coment);
				}
				spaceComents.add(spaceComent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
         }
		return spaceComents;
	}

}

package zaldevik.yys.jsontool;

import zaldevik.yys.pojo.SpaceComent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadJson {

	/**
	 * Checked in order: ".png" first, then ".mp4", anything else is text. Exactly one of the three
	 * flags ends up true. An item without "coment" is skipped.
	 */
	public static List<SpaceComent> getSpaceComent(JSONArray json){
		ArrayList<SpaceComent> spaceComents = new ArrayList<SpaceComent>();
         for(int i = 0; i<json.length(); i++){
			try {
				JSONObject jsonObject = json.getJSONObject(i);
				SpaceComent space =  new SpaceComent();
				String name = jsonObject.getString("coment");
				if(name.contains(".png")){
					space.setImage(true);
					space.setVedio(false);
					space.setFont(false);
					space.setImage_url(name);
				}else if(name.contains(".mp4")){
					space.setVedio(true);
					space.setImage(false);
					space.setFont(false);
					space.setVedio_name(name);
				} else{
                   
					space.setFont(true);
					space.setImage(false);
					space.setVedio(false);
					space.setComent(name);
				}
				spaceComents.add(space);
			} catch (JSONException e) {
				e.printStackTrace();
			}
         }
		return spaceComents;
	}

}

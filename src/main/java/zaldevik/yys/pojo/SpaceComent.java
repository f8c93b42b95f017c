/*
 * A serializable entry in a comment collection that holds text, an image URL or a video name.
 * Three boolean flags mark which kind the entry is, and the code has only setters and getters,
 * with no constructor logic.
 */
package zaldevik.yys.pojo;

import java.io.Serializable;

/**
 * 卖家和用户 评论集合
 */
public class SpaceComent implements Serializable {

	/**
	 * A fixed serialization id, kept so that entries serialized before still deserialize.
	 */
	private static final long serialVersionUID = -4393806534822122003L;
	/**
	 * 文字内容
	 */
	private String coment;
	/**
	 * 图片
	 */
	private String image_url;
	/**
	 * 视频
	 */
	private String vedio_name;
	/**
	 * 判断改对象是图片还是文字还是视频
	 */
	private boolean isImage;
	/**
	 * The three kind flags are separate booleans, and nothing here keeps exactly one of them true;
	 * a new instance has all three false.
	 */
	private boolean isFont;
	private boolean isVedio;

	/**
	 * Follows the JavaBeans `is`/`set` naming for booleans, so the property names are `image`,
	 * `font` and `vedio`, not the field names.
	 */
	public boolean isImage() {
		return isImage;
	}

	public void setImage(boolean isImage) {
		this.isImage = isImage;
	}

	public boolean isFont() {
		return isFont;
	}

	public void setFont(boolean isFont) {
		this.isFont = isFont;
	}

	public boolean isVedio() {
		return isVedio;
	}

	public void setVedio(boolean isVedio) {
		this.isVedio = isVedio;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getComent() {
		return coment;
	}

	public void setComent(String coment) {
		this.coment = coment;
	}

	public String getVedio_name() {
		return vedio_name;
	}

	public void setVedio_name(String vedio_name) {
		this.vedio_name = vedio_name;
	}

}

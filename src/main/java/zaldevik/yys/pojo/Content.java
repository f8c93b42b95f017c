/*
 * A serializable record for one comment: its id, text, date, author name and the id and type of
 * the item it was left on. It has getters and setters and two constructors.
 */
package zaldevik.yys.pojo;

import java.io.Serializable;

public class Content implements Serializable {

	/**
	 * A fixed serialization id; changing it makes copies written under the old id fail to
	 * deserialize with `InvalidClassException`.
	 */
	private static final long serialVersionUID = 1535415208799764811L;
	/**
	 * 评论id
	 */
	private int content_id;
	/**
	 * 评论内容
	 */
	private String content_coment;
	/**
	 * 评论属于的item的id
	 */
	private int seller_id;
	/**
	 * 评论的item的大类
	 */
	private int content_type;
	/**
	 * 评论时间
	 */
	private String content_date;
	/**
	 * 评论人
	 */
	private String user_name;

	/**
	 * The argument order (id, text, seller id, type, date, user name) differs from the field
	 * order, so callers must follow this list.
	 */
	public Content(int content_id, String content_coment, int seller_id,
			int content_type, String content_date,String user_name) {
		super();
		this.content_coment = content_coment;
		this.content_id = content_id;
		this.content_type = content_type;
		this.seller_id = seller_id;
		this.content_date = content_date;
		this.user_name = user_name;
	}

	/**
	 * Leaves the ints at 0 and the strings null until the setters fill them.
	 */
	public Content() {
		super();
	}

	public int getContent_id() {
		return content_id;
	}

	public void setContent_id(int content_id) {
		this.content_id = content_id;
	}

	public String getContent_coment() {
		return content_coment;
	}

	public void setContent_coment(String content_coment) {
		this.content_coment = content_coment;
	}

	public int getSeller_id() {
		return seller_id;
	}

	public void setSeller_id(int seller_id) {
		this.seller_id = seller_id;
	}

	public int getContent_type() {
		return content_type;
	}

	public void setContent_type(int content_type) {
		this.content_type = content_type;
	}

	public String getContent_date() {
		return content_date;
	}

	public void setContent_date(String content_date) {
		this.content_date = content_date;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	
	
}

/*
 * A serializable post in the shared space, which sellers and users can both publish. It holds the
 * post id, text, time, title, type, image, publisher, comment count and a raw JSON string, and is
 * filled through the full constructor or through setters.
 */
package zaldevik.yys.pojo;

import java.io.Serializable;

/**
 * 圈子卖家和用户均可发表
 */
public class Space implements Serializable {

	/**
	 * A fixed serialization id; serialized posts only read back while it and a compatible field
	 * set are kept.
	 */
	private static final long serialVersionUID = 7601073287260793663L;
	private int m_spaceId;
	private String m_spaceComent;
	private String m_space_time;
	private String m_space_tile;
	private int m_space_type;
	private String m_space_image;

	/**
	 * Stored as an opaque string; nothing here parses or checks it as JSON.
	 */
	private String m_json;
	/**
	 * 卖家发表头像和名字
	 */
	private String m_space_publisher;
	/**
	 * 评论目前人数
	 */
	private int m_content_num;

	/**
	 * The argument order differs from the field order: publisher comes before type and count, and
	 * image and json come last. Swapping the two `int` arguments `spaceType` and `content_num`
	 * would still compile.
	 */
	public Space(int spaceId, String spaceComent, String space_time,
			String space_tile, String space_publisher, int spaceType,
			int content_num, String space_image, String json) {
		m_spaceId = spaceId;
		m_spaceComent = spaceComent;
		m_space_time = space_time;
		m_space_tile = space_tile;
		m_space_publisher = space_publisher;
		m_space_type = spaceType;
		m_content_num = content_num;
		m_space_image = space_image;
		setM_json(json);
	}

	/**
	 * Leaves the ints at 0 and all strings null.
	 */
	public Space() {
		super();
	}

	public int getM_spaceId() {
		return m_spaceId;
	}

	public void setM_spaceId(int m_spaceId) {
		this.m_spaceId = m_spaceId;
	}

	public String getM_spaceComent() {
		return m_spaceComent;
	}

	public void setM_spaceComent(String m_spaceComent) {
		this.m_spaceComent = m_spaceComent;
	}

	public String getM_space_time() {
		return m_space_time;
	}

	public void setM_space_time(String m_space_time) {
		this.m_space_time = m_space_time;
	}

	public String getM_space_tile() {
		return m_space_tile;
	}

	public void setM_space_tile(String m_space_tile) {
		this.m_space_tile = m_space_tile;
	}

	public String getM_space_publisher() {
		return m_space_publisher;
	}

	public void setM_space_publisher(String m_space_publisher) {
		this.m_space_publisher = m_space_publisher;
	}

	public int getM_space_type() {
		return m_space_type;
	}

	public void setM_space_type(int m_space_type) {
		this.m_space_type = m_space_type;
	}

	public int getM_content_num() {
		return m_content_num;
	}

	public void setM_content_num(int m_content_num) {
		this.m_content_num = m_content_num;
	}

	public String getM_space_image() {
		return m_space_image;
	}

	public void setM_space_image(String m_space_image) {
		this.m_space_image = m_space_image;
	}

	public String getM_json() {
		return m_json;
	}

	public void setM_json(String m_json) {
		this.m_json = m_json;
	}

}

/*
 * A serializable comment on a space post: who wrote it, when, and its text, all held as strings.
 */
package zaldevik.yys.pojo;

import java.io.Serializable;

public class SpaceContent implements Serializable {

	/**
	 * A fixed serialization id, kept so that stored comments still deserialize.
	 */
	private static final long serialVersionUID = 6857410723744400449L;
	// user_id空间信息的发布者
	private String m_user_id;
	// 评论时间
	private String m_content_time;
	// 评论内容
	private String m_content_coment;

	/**
	 * Arguments go in the order user, time, text; all three are strings, so a wrong order still
	 * compiles.
	 */
	public SpaceContent(String user_id, String content_time, String content_coment) {
		m_user_id = user_id;
		m_content_time = content_time;
		m_content_coment = content_coment;
	}

	/**
	 * All three fields stay null until the setters are used.
	 */
	public SpaceContent() {
		super();
	}

	public String getM_user_id() {
		return m_user_id;
	}

	public void setM_user_id(String m_user_id) {
		this.m_user_id = m_user_id;
	}

	public String getM_content_time() {
		return m_content_time;
	}

	public void setM_content_time(String m_content_time) {
		this.m_content_time = m_content_time;
	}

	public String getM_content_coment() {
		return m_content_coment;
	}

	public void setM_content_coment(String m_content_coment) {
		this.m_content_coment = m_content_coment;
	}

}

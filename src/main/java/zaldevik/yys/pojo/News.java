/*
 * Serializable holder for a news item: two text fields, an int type and an int id, each exposed
 * through a getter and setter named after its field.
 */
package zaldevik.yys.pojo;

import java.io.Serializable;

/**
 * Being Serializable, a whole instance can be written out with Java serialization.
 */
public class News implements Serializable {

	private String m_tile;
	private String m_coment;
	private int m_type;
	private int m_id;

	public String getM_tile() {
		return m_tile;
	}

	public void setM_tile(String m_tile) {
		this.m_tile = m_tile;
	}

	public String getM_coment() {
		return m_coment;
	}

	public void setM_coment(String m_coment) {
		this.m_coment = m_coment;
	}

	public int getM_type() {
		return m_type;
	}

	public void setM_type(int m_type) {
		this.m_type = m_type;
	}

	public int getM_id() {
		return m_id;
	}

	public void setM_id(int m_id) {
		this.m_id = m_id;
	}

}

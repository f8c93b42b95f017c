/*
 * A serializable store entry with coordinates, an int image value, a name and a distance text. It
 * can only be created through the five-argument constructor and changed through setters.
 */
package zaldevik.yys.pojo;

import java.io.Serializable;

/**
 * No `serialVersionUID` is declared, so the JVM derives one from the class shape, and adding or
 * changing members changes it.
 */
public class Store implements Serializable {

	private double m_store_lat;
	private double m_store_lng;

	/**
	 * Held as an `int`, not a string name.
	 */
	private int m_image_name;
	private String m_name;
	private String m_distance;

	/**
	 * This is the only constructor, so every `Store` needs all five values; frameworks that need a
	 * no-arg constructor cannot create one.
	 */
	public Store(double store_lat, double store_lng, int image_name,
			String name, String distance) {
		m_store_lat = store_lat;
		m_store_lng = store_lng;

		m_image_name = image_name;
		m_name = name;
		m_distance = distance;
	}

	public double getM_store_lat() {
		return m_store_lat;
	}

	public void setM_store_lat(double m_store_lat) {
		this.m_store_lat = m_store_lat;
	}

	public double getM_store_lng() {
		return m_store_lng;
	}

	public void setM_store_lng(double m_store_lng) {
		this.m_store_lng = m_store_lng;
	}

	public String getM_name() {
		return m_name;
	}

	public void setM_name(String m_name) {
		this.m_name = m_name;
	}

	public int getM_image_name() {
		return m_image_name;
	}

	public void setM_image_name(int m_image_name) {
		this.m_image_name = m_image_name;
	}

	public String getM_distance() {
		return m_distance;
	}

	public void setM_distance(String m_distance) {
		this.m_distance = m_distance;
	}
}

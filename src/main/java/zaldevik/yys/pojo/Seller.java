/*
 * A serializable seller record holding identity, contact, location, rating, distance, profile,
 * category, image, monthly sales and address. It is filled through the full constructor or through
 * the no-arg constructor plus setters. Rating, distance and sales count are kept as text, and
 * latitude and longitude as doubles.
 */
package zaldevik.yys.pojo;

import java.io.Serializable;

/**
 * 卖家
 */
public class Seller implements Serializable {


	/**
	 * A fixed serialization id; serialized sellers only read back while this value and a
	 * compatible field set are kept.
	 */
	private static final long serialVersionUID = -4971671709175457441L;
	/**
	 * 卖家id
	 */
	private int seller_id;
	/**
	 * 卖家名字
	 */
	private String seller_name;
	/**
	 * 卖家电话
	 */
	private String seller_phone;
	/**
	 * 卖家纬度
	 */
	private double seller_lat;
	/**
	 * 卖家经度
	 */
	private double seller_lng;
	/**
	 * 卖家评价
	 */
	private String seller_average_rate;
	/**
	 * 卖家距离你的距离
	 */
	private String seller_distance;
	/**
	 * 卖家介绍
	 */
	private String seller_profile;
	/**
	 * 卖家类型
	 */
	private int seller_vocation;
	/**
	 * 卖家规模
	 */
	private int seller_type;
	/**
	 * 卖家的图片
	 */
	private String seller_image;
	/**
	 * 内容的分类
	 */
	private double content_type;
	/**
	 * 卖家的月成交量
	 */
	private String seller_single_num;
	/**
	 * 卖家的地址
	 */
	private String seller_address;

	/**
	 * Takes thirteen values but no address, so `seller_address` stays null unless
	 * `setSeller_address` is called afterwards. `content_type` is a double here, while `Content`
	 * holds its type as an int.
	 */
	public Seller(int seller_id, String seller_name, String seller_phone,
			double seller_lat, double seller_lng, String seller_average_rate,
			String seller_distance, String seller_profile,
			int seller_vocation, int seller_type, String seller_image,
			double content_type, String seller_single_num) {
		super();
		this.seller_id = seller_id;
		this.seller_name = seller_name;
		this.seller_phone = seller_phone;
		this.seller_lat = seller_lat;
		this.seller_lng = seller_lng;
		this.seller_average_rate = seller_average_rate;
		this.seller_distance = seller_distance;
		this.seller_profile = seller_profile;
		this.seller_vocation = seller_vocation;
		this.seller_type = seller_type;
		this.seller_image = seller_image;
		this.content_type = content_type;
		// Goes through the setter, which only assigns, so the result is the same as a direct field
		// write.
		this.setSeller_single_num(seller_single_num);
	}

	/**
	 * Every numeric field starts at 0 and every string at null.
	 */
	public Seller() {
		super();
	}

	public int getSeller_id() {
		return seller_id;
	}

	public void setSeller_id(int seller_id) {
		this.seller_id = seller_id;
	}

	public String getSeller_name() {
		return seller_name;
	}

	public void setSeller_name(String seller_name) {
		this.seller_name = seller_name;
	}

	public String getSeller_phone() {
		return seller_phone;
	}

	public void setSeller_phone(String seller_phone) {
		this.seller_phone = seller_phone;
	}

	public double getSeller_lat() {
		return seller_lat;
	}

	public void setSeller_lat(double seller_lat) {
		this.seller_lat = seller_lat;
	}

	public double getSeller_lng() {
		return seller_lng;
	}

	public void setSeller_lng(double seller_lng) {
		this.seller_lng = seller_lng;
	}

	/**
	 * Returned exactly as stored; the rating is text, so a caller that needs a number must parse
	 * it.
	 */
	public String getSeller_average_rate() {
		return seller_average_rate;
	}

	public void setSeller_average_rate(String seller_average_rate) {
		this.seller_average_rate = seller_average_rate;
	}

	/**
	 * The distance is stored text that was supplied from outside; nothing in this class computes
	 * it from the latitude and longitude.
	 */
	public String getSeller_distance() {
		return seller_distance;
	}

	public void setSeller_distance(String seller_distance) {
		this.seller_distance = seller_distance;
	}

	public String getSeller_profile() {
		return seller_profile;
	}

	public void setSeller_profile(String seller_profile) {
		this.seller_profile = seller_profile;
	}

	public int getSeller_vocation() {
		return seller_vocation;
	}

	public void setSeller_vocation(int seller_vocation) {
		this.seller_vocation = seller_vocation;
	}

	public int getSeller_type() {
		return seller_type;
	}

	public void setSeller_type(int seller_type) {
		this.seller_type = seller_type;
	}

	public String getSeller_image() {
		return seller_image;
	}

	public void setSeller_image(String seller_image) {
		this.seller_image = seller_image;
	}

	/**
	 * Returned as a double, so comparing it with the int type codes elsewhere needs a cast or a
	 * widening conversion.
	 */
	public double getContent_type() {
		return content_type;
	}

	public void setContent_type(double content_type) {
		this.content_type = content_type;
	}

	public String getSeller_single_num() {
		return seller_single_num;
	}

	public void setSeller_single_num(String seller_single_num) {
		this.seller_single_num = seller_single_num;
	}

	public String getSeller_address() {
		return seller_address;
	}

	public void setSeller_address(String seller_address) {
		this.seller_address = seller_address;
	}

}

/*
 * A serializable crop listing tied to a seller through `seller_id`. It holds the name, sale
 * quantity, type, image, rating and profile text, and is filled through the constructor or through
 * setters. Quantity and rating are kept as strings.
 */
package zaldevik.yys.pojo;

import java.io.Serializable;

/**
 * 作物
 */
public class Work implements Serializable{

	/**
	 * A fixed serialization id; serialized crops only read back while it and a compatible field
	 * set are kept.
	 */
	private static final long serialVersionUID = 1278776308179979322L;
	/**
	 * 作物id
	 */
	private int work_id;
	/**
	 * 作物名字
	 */
	private String work_name;
	/**
	 * 作物甩卖量
	 */
	private String work_pay_num;
	/**
	 * 卖家id
	 */
	private int seller_id;
	/**
	 * 作物类型
	 */
	private int work_type;
	/**
	 * 作物图片
	 */
	private String work_image;
	/**
	 * 用户评价
	 */
	private String work_rate;
	/**
	 * 作物简介
	 */
	private String work_profile;

	/**
	 * Takes seven values but no profile, so `work_profile` stays null unless `setWork_profile` is
	 * called. The argument order also puts `seller_id` after the quantity, not where the fields
	 * declare it.
	 */
	public Work(int work_id, String work_name, String work_pay_num,
			int seller_id, int work_type, String work_image, String work_rate) {
		super();
		this.work_id = work_id;
		this.seller_id = seller_id;
		this.work_name = work_name;
		this.work_pay_num = work_pay_num;
		this.work_type = work_type;
		this.work_image = work_image;
		// The setter only assigns, so this equals a direct write of `work_rate`.
		this.setWork_rate(work_rate);
	}

	/**
	 * Leaves the ids and type at 0 and every string null.
	 */
	public Work() {
		super();
	}

	public int getWork_id() {
		return work_id;
	}

	public void setWork_id(int work_id) {
		this.work_id = work_id;
	}

	public String getWork_name() {
		return work_name;
	}

	public void setWork_name(String work_name) {
		this.work_name = work_name;
	}

	/**
	 * The quantity is stored text; a caller that sums or compares amounts must parse it first.
	 */
	public String getWork_pay_num() {
		return work_pay_num;
	}

	public void setWork_pay_num(String work_pay_num) {
		this.work_pay_num = work_pay_num;
	}

	/**
	 * Matches `Seller.seller_id`, which is how a crop is linked to its seller.
	 */
	public int getSeller_id() {
		return seller_id;
	}

	public void setSeller_id(int seller_id) {
		this.seller_id = seller_id;
	}

	public int getWork_type() {
		return work_type;
	}

	public void setWork_type(int work_type) {
		this.work_type = work_type;
	}

	public String getWork_image() {
		return work_image;
	}

	public void setWork_image(String work_image) {
		this.work_image = work_image;
	}

	public String getWork_rate() {
		return work_rate;
	}

	public void setWork_rate(String work_rate) {
		this.work_rate = work_rate;
	}

	public String getWork_profile() {
		return work_profile;
	}

	public void setWork_profile(String work_profile) {
		this.work_profile = work_profile;
	}
	
	
}

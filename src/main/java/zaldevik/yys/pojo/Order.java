/*
 * Serializable record of one order: its id, an int state, the order and service dates as strings,
 * an address and the id of the ordered work, each with a plain getter and setter.
 */
package zaldevik.yys.pojo;

import java.io.Serializable;

public class Order implements Serializable {

	private int order_id;
	private int order_state;
	/**
	 * Both dates are kept as unparsed strings, and no format is checked here.
	 */
	private String order_date;
	private String service_date;
	private String order_address;
	private int work_id;

	public int getOrder_id() {
		return order_id;
	}

	public void setOrder_id(int order_id) {
		this.order_id = order_id;
	}

	public int getOrder_state() {
		return order_state;
	}

	public void setOrder_state(int order_state) {
		this.order_state = order_state;
	}

	public String getOrder_date() {
		return order_date;
	}

	public void setOrder_date(String order_date) {
		this.order_date = order_date;
	}

	public String getService_date() {
		return service_date;
	}

	public void setService_date(String service_date) {
		this.service_date = service_date;
	}

	public String getOrder_address() {
		return order_address;
	}

	public void setOrder_address(String order_address) {
		this.order_address = order_address;
	}

	public int getWork_id() {
		return work_id;
	}

	public void setWork_id(int work_id) {
		this.work_id = work_id;
	}

}

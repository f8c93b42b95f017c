/*
 * Serializable record of a release: a numeric version, a download URL and a version name, each
 * with plain accessors.
 */
package zaldevik.yys.pojo;

import java.io.Serializable;

public class Versions implements Serializable {

	/**
	 * Held as a double, so values such as 1.1 and 1.0 compare numerically.
	 */
	private double version_num;
	private String version_url;
	private String version_name;

	public double getVersion_num() {
		return version_num;
	}

	public void setVersion_num(double version_num) {
		this.version_num = version_num;
	}

	public String getVersion_url() {
		return version_url;
	}

	public void setVersion_url(String version_url) {
		this.version_url = version_url;
	}

	public String getVersion_name() {
		return version_name;
	}

	public void setVersion_name(String version_name) {
		this.version_name = version_name;
	}

}

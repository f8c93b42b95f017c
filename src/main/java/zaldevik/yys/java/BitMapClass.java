/*
 * Holds one Bitmap that callers store and read back through plain accessors.
 */
package zaldevik.yys.java;

import android.graphics.Bitmap;

//图片的容器
public class BitMapClass {
	private Bitmap m_image;

	public Bitmap getImage() {
		return m_image;
	}

	public void setImage(Bitmap image) {
		m_image = image;
	}
}

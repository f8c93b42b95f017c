/*
 * Stores a phone number and a code; test() sends that code to the number as one SMS through the
 * default SmsManager.
 */
package zaldevik.yys.java;

import android.telephony.SmsManager;

//以短信发送验证码
public class GetMessageTestCode {
	private String m_phone;
	private String m_code;

	public GetMessageTestCode(String phone, String code) {
		m_phone = phone;
		m_code = code;
	}

	public void test() {
		SmsManager.getDefault().sendTextMessage(m_phone, null, "您的验证码是：" + m_code, null, null);
	}
}

// Stand-in for the payment SDKs (WeChat Pay, Alipay): no payment service can be had here.
// It answers unpaid; only a test's own call to setPaid may make it answer paid.
package zaldevik.yys.pay;

public class Payment {
	public static final int WEIXIN = 1;
	public static final int ZHIFUBAO = 2;
	private static boolean s_paid = false;

	public static boolean pay(int channel, int orderId, String price) {
		return s_paid;
	}

	public static void setPaid(boolean paid) {
		s_paid = paid;
	}
}

/*
 * Shows the payment screen for one order, filled from the launching Intent's extras, and lets the
 * user choose between two payment methods before handing the order to Payment.pay. onCreate keeps
 * the Intent, binds the views, fills them and only then attaches listeners, so every handler can
 * rely on the bound fields. m_pay_type is the only shared state: selectPay writes it and redraws
 * both dots, and the pay button reads it. A successful payment toasts and closes the screen; a
 * failure toasts and leaves it open for another try.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.pay.Payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

//订单支付
public class WorkPay extends Activity {
	Intent m_intent;
	ImageButton m_btn_return;
	ImageView m_work_image;
	TextView m_work_information;
	TextView m_work_rate;
	TextView m_service_time;
	TextView m_service_address;
	ImageView m_point1;
	ImageView m_point2;
	Button m_btn_cance;
	Button m_btn_pay;
	// 选择的支付方式
	int m_pay_type = Payment.WEIXIN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_pay);
		// Kept in a field because the pay handler later reads orderId and work_rate from it.
		m_intent = getIntent();
		// Must run before initData and addListener, which dereference the view fields assigned
		// here.
		initView();
		initData();
		addListener();
	}

	private void initView() {
		m_btn_return = (ImageButton) findViewById(R.id.btn_return);
		m_work_image = (ImageView) findViewById(R.id.work_image);
		m_work_information = (TextView) findViewById(R.id.work_information);
		m_work_rate = (TextView) findViewById(R.id.work_rate);
		m_service_time = (TextView) findViewById(R.id.service_time);
		m_service_address = (TextView) findViewById(R.id.service_address);
		m_point1 = (ImageView) findViewById(R.id.point1);
		m_point2 = (ImageView) findViewById(R.id.point2);
		m_btn_cance = (Button) findViewById(R.id.cance);
		m_btn_pay = (Button) findViewById(R.id.true_pay);
	}

	private void initData() {
		// The bitmap extra is optional; when it is missing, the layout's own image stays.
		Bitmap bitmap = m_intent.getParcelableExtra("bitmap");
		if (bitmap != null) {
			m_work_image.setImageBitmap(bitmap);
		}
		m_work_information.setText(m_intent.getStringExtra("work_name"));
		m_work_rate.setText(m_intent.getStringExtra("work_rate"));
		m_service_time.setText(m_intent.getStringExtra("order_time"));
		m_service_address.setText(m_intent.getStringExtra("order_address"));
		// The field initializer only sets the value, so this call is what draws the dots to match
		// the default WEIXIN choice.
		selectPay(Payment.WEIXIN);
	}

	// 选中的支付方式的小圆点显示为选中状态
	private void selectPay(int type) {
		m_pay_type = type;
		m_point1.setImageResource(type == Payment.WEIXIN ? R.drawable.pay_point_select : R.drawable.pay_point_normal);
		m_point2.setImageResource(type == Payment.ZHIFUBAO ? R.drawable.pay_point_select : R.drawable.pay_point_normal);
	}

	private void addListener() {
		m_btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.weixing).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPay(Payment.WEIXIN);
			}
		});
		findViewById(R.id.zhifubao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPay(Payment.ZHIFUBAO);
			}
		});
		m_btn_cance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		m_btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// orderId falls back to 0 when the Intent lacks it, and the amount passed is the
				// same work_rate string shown on screen.
				if (Payment.pay(m_pay_type, m_intent.getIntExtra("orderId", 0), m_intent.getStringExtra("work_rate"))) {
					Toast.makeText(WorkPay.this, "支付成功！", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(WorkPay.this, "支付未完成！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}

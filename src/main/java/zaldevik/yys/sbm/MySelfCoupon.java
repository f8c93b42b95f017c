/*
 * Shows a coupon screen. onCreate reads the screen size, initView finds the coupon image and makes
 * the return button close the screen, and initData then sizes the image from the stored width.
 * initView has to run before initData, which uses the image that initView found.
 */
package zaldevik.yys.sbm;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/*
 * 优惠券
 */
public class MySelfCoupon extends Activity {
	
	ImageButton m_btn_return;    //返回按钮
	
	int m_screenW;    //手机屏幕的宽度
	int m_screenH;    //手机屏幕的高度
	
	ImageView  m_image;    //优惠券图片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_self_coupon);
	
		DisplayMetrics display = new DisplayMetrics();//初始化display
		this.getWindowManager().getDefaultDisplay().getMetrics(display);//获取窗口大小
		m_screenW = display.widthPixels;//获取屏幕宽度
		m_screenH = display.heightPixels;//获取屏幕高度
		
		initView();//加载xml
		initData();//加载数据
		
	}
	
	/**
	 * The width is the screen width minus 36, and the height keeps a 217:684 ratio to that width.
	 * On a 1080-pixel screen this gives a width of 1044 and a height of 217×1044/684 ≈ 331.2, cut
	 * to 331.
	 */
	private void initData() {
		//设置优惠券的宽度高度
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((m_screenW-36), (int)(217.0f*(float)((m_screenW-36)/684.0)));
		m_image.setLayoutParams(params);
 	}

	private void initView() {
		//初始化优惠券图片
		m_image = (ImageView) findViewById(R.id.conpon_bg);
		
		//初始化返回按钮
		m_btn_return = (ImageButton) findViewById(R.id.btn_return);
		//设置背景透明
		m_btn_return.getBackground().setAlpha(0);
		//添加返回的点击事件
		m_btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

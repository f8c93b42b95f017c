/*
 * Shows an about page made of a background image and a text image, both sized from the screen
 * width, with a return button that closes the activity.
 */
package zaldevik.yys.sbm;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MoreAboutUs extends Activity {
	ImageView m_bg;
	ImageView m_text;
	int screenW;
	int screenH;
	ImageButton m_btn_return;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about_us);
		// initData depends on screenW, so the display metrics must be read before it runs.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
		initView();
		initData();
		
	}
	private void initView(){
		m_bg = (ImageView)findViewById(R.id.aboutBg);
		m_text = (ImageView)findViewById(R.id.aboutText);
		m_btn_return = (ImageButton)findViewById(R.id.btn_return);
		m_btn_return.getBackground().setAlpha(0);
		m_btn_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initData(){
		// Each image is a fixed number of pixels narrower than the screen, and its height keeps a
		// fixed ratio to that width. For screenW 720, the background is 637 by 338 and the text is
		// 626 by 381.
		RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(
				screenW - 83, (int) (338 * ((float) (screenW - 83) / (float) 637)));
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				screenW - 94, (int) (381 * ((float) (screenW - 94) / (float) 626)));
		m_bg.setLayoutParams(bgParams);
		// FIT_XY stretches each bitmap to exactly these bounds, so the computed sizes decide the
		// drawn shape.
		m_bg.setScaleType(ImageView.ScaleType.FIT_XY);
		m_text.setLayoutParams(textParams);
		m_text.setScaleType(ImageView.ScaleType.FIT_XY);
	}

}

/*
 * Shows a static page of two images with a return button. Both images are sized from the screen
 * width measured in onCreate so they keep fixed aspect ratios, and initView must run before
 * initData, which applies those sizes to the views it found.
 */
package zaldevik.yys.sbm;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MoreJoin extends Activity{

        ImageView m_bg;
        ImageView m_text;
        ImageButton m_btn_return;
        int screenW;
        int screenH;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                this.setContentView(R.layout.more_join);


                DisplayMetrics dm = new DisplayMetrics();
                //取得窗口属性
                this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                //窗口的宽度

                screenW = dm.widthPixels;

                //窗口高度
                screenH = dm.heightPixels;

                this.initView();

                this.initData();
        }

        private void initView() {
                m_bg=(ImageView)this.findViewById(R.id.aboutBg);
                m_text=(ImageView)this.findViewById(R.id.aboutText);
                m_btn_return=(ImageButton)this.findViewById(R.id.btn_return);
                m_btn_return.getBackground().setAlpha(0);
                m_btn_return.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                MoreJoin.this.finish();

                        }
                });

        }

        private void initData() {
                //设置图片比例
                RelativeLayout.LayoutParams bgParams=new RelativeLayout.LayoutParams(screenW-83,(int)(((float)(screenW-83)/637)*338));
                RelativeLayout.LayoutParams textParams=new RelativeLayout.LayoutParams(screenW-94,(int)(((float)(screenW-94)/626)*381));
                m_bg.setLayoutParams(bgParams);
                m_text.setLayoutParams(textParams);
        }

}

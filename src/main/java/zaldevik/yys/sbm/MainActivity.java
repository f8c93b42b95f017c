/*
 * Hosts the app's four tab fragments, hands them and the radio group to FragmentAdapter, and
 * starts on the tab given by the "tabNum" extra. On creation it initializes the Baidu map SDK,
 * marks the first launch as done, and saves the installed version name under "isChecked" in the
 * "isFirstLogin" preferences. MoreCheckUpdate later reads that name back. The back key must be
 * pressed twice within two seconds to exit.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.java.FragmentAdapter;
import zaldevik.yys.pojo.Versions;
import zaldevik.yys.socket.UrlManage;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {
	private RadioGroup m_radioGroup;
	SharedPreferences m_share;
	int m_tabNum;
	Versions m_version;
	List<Fragment> m_fragments = new ArrayList<Fragment>();
	public static final String m_appName = "sbm";
	public static final String m_downUrl = UrlManage.getUrlServices("/images/sbm.apk");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only takes effect when called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_main);
		m_share = getSharedPreferences("isFirstLogin", MODE_PRIVATE);
		m_share.edit().putBoolean("isFirstLogin", false).commit();
		// Defaults to 0, the home tab, when no extra is passed; LoginActivity passes 2.
		m_tabNum= getIntent().getIntExtra("tabNum", 0);
		initData();
		initView();
	}	
	private void initData() {
		try {
			PackageInfo pkg = getPackageManager().getPackageInfo(getApplication().getPackageName(),0);
			String versionName = pkg.versionName;
			// MoreCheckUpdate compares this string with the server's version_name and falls back
			// to "1.0" when it is absent.
			m_share.edit().putString("isChecked", versionName).commit();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 设置主页的导航连续点击退出功能
	 */
	long firstTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.out.println(System.currentTimeMillis());
			System.out.println(firstTime);
			// firstTime starts at 0, so the first press always shows the toast. For example, after
			// a press at t, a second press at t+1500 exits, while one at t+2500 shows the toast
			// again and resets firstTime.
			if ( System.currentTimeMillis() - firstTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",Toast.LENGTH_SHORT).show(); 
				firstTime = System.currentTimeMillis(); 
			} else {
				finish();
				// System.exit ends the whole process, not just this activity.
				System.exit(0);  
			}
		// The handled back key never reaches super, so this activity closes only through the exit
		// branch.
		return false;  
		}
		 return super.onKeyDown(keyCode, event);  
	}
	
	private void initView() {
		m_fragments.add(new TabHomeFragment());
		m_fragments.add(new TabNearFragment());
		m_fragments.add(new TabMySelfFragment());
		m_fragments.add(new TabMoreFragment());
		m_radioGroup = (RadioGroup)findViewById(R.id.main_radiogroup);
		RadioButton radioHome= (RadioButton)findViewById(R.id.tab_home_btn);
		RadioButton radioNear= (RadioButton)findViewById(R.id.tab_near_btn);
		RadioButton radioMy= (RadioButton)findViewById(R.id.tab_my_btn);
		// A value other than 0, 1 or 2 leaves every button unchecked, but m_tabNum is still passed
		// to the adapter.
		switch (m_tabNum) {
		case 0:
			radioHome.setChecked(true);
			break;
		case 1:
			radioNear.setChecked(true);
			break;
		case 2:
			radioMy.setChecked(true);
			break;
		}
		// No reference to the adapter is kept after construction; it gets the fragments, the
		// container id, the radio group and the start tab.
		new FragmentAdapter(this, m_fragments,R.id.main_linearlayout, m_radioGroup,m_tabNum);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
}

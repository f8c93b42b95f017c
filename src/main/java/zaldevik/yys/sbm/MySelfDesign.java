/*
 * Lists the user's saved designs from DCIM/MyDesigns on external storage as a two-column grid of
 * thumbnails. A long press enters a delete mode, a select-all action marks every cell, and the
 * chosen files can then be deleted. Screen size, inflater, header layouts, thumbnails and names
 * are static fields that the static GridAdapter reads directly. The user's choices sit in
 * GridAdapter.isSelected, keyed by grid position. The add button checks on a worker thread whether
 * another app is installed and starts it; if it is not installed, the thread posts message 1 to
 * m_handler, whose dialog can post message 10 to have DownAppService download the app.
 */
package zaldevik.yys.sbm;

import zaldevik.yys.java.GetAllImage;
import zaldevik.yys.java.IsInstallApped;
import zaldevik.yys.socket.UrlManage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/*
 * 我的设计
 */
public class MySelfDesign extends Activity {
	
	ImageButton m_btn_return;  //返回按钮
	
	boolean isCheck = false;    //是否弹出删除对话框
	/**
	 * This flag is passed to every new GridAdapter, and true makes that adapter's next binds mark
	 * each position as chosen. Only select-all sets it, and a delete resets it.
	 */
	boolean isCheckAll = false;    //是否选中所有项
	
	static LayoutInflater m_inflater;

	static RelativeLayout m_relative_first;    //用于显示和隐藏的第一个relativeLayout
	static RelativeLayout m_relative_secon;    //用于显示和隐藏的第二个relativeLayout
	LinearLayout m_linear;//显示动态生成的view
	TextView addButton;
	
	/**
	 * Position i of the grid shows m_images.get(m_imageNames.get(i)), so each name here must also
	 * be a key of m_images. A delete uses the same string as the file path.
	 */
	static List<String> m_imageNames = new ArrayList<String>();    //设计的缩略图的所有的名字
	
	TextView m_delete;       //删除按钮
	TextView m_check_all;    //全选按钮
	
	GridView m_gridView;//显示用户设计的所有图片
	
	static int screenWidth;    //手机屏幕的宽度
	static int screenHeigh;     //手机屏幕的高度
	
	public static final String m_appName = "LoveDesignEND";//该应用的名字
	public static final String m_downUrl = UrlManage.getUrlServices("/images/LoveDesignEND.apk");//该应用的下载地址    
	static Map<String,Bitmap> m_images;//设计的所有缩略图
	/**
	 * The handler is created on the UI thread, so the dialog and the service start run there even
	 * when the message comes from the install-check thread. Message 1 asks whether to install, and
	 * every other what value starts the download.
	 */
	Handler m_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == 1){
			//没安装该应用

				AlertDialog.Builder build = new AlertDialog.Builder(MySelfDesign.this);
				build.setTitle("提示");
				build.setMessage("该应用不存在，是否安装？");
				build.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Confirming does not start the service directly. It posts message 10,
						// which falls into the else branch below.
						Message msg = m_handler.obtainMessage();
						msg.what = 10;
						m_handler.sendMessage(msg);
					}
				});
				
				build.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
					}
				});
				AlertDialog alertDalog = build.create();
				alertDalog.show();
			}
			else{
				
				Intent intent = new Intent(MySelfDesign.this, DownAppService.class);
				
				intent.putExtra("app_image", R.drawable.aisheji);//用于设置通知图片
				
				intent.putExtra("app_name", m_appName);//app名字
				
				intent.putExtra("down_url", m_downUrl);//下载地址
				
				startService(intent);
			}	
		};	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_self_design);
		
		// initView must run first, because initData sets listeners on the views it finds and the
		// grid cells use the screen size it stores.
		initView();
		initData();
	}

	private void initView() {
		m_btn_return = (ImageButton) findViewById(R.id.btn_return);
		m_btn_return.getBackground().setAlpha(0);
		
		m_inflater = LayoutInflater.from(this);//新建infralet
		
		m_relative_first = (RelativeLayout) findViewById(R.id.first);
		m_relative_secon = (RelativeLayout) findViewById(R.id.seccon);
		
		m_linear = (LinearLayout) findViewById(R.id.linear);
		
		addButton = (TextView) findViewById(R.id.add_button);//按钮用于跳转到设计器
		
		m_delete = (TextView) findViewById(R.id.delete);
		
		m_check_all = (TextView) findViewById(R.id.check_all);
		
		// The grid is built in code and is added to m_linear only by initLogic, which runs only
		// when there is at least one thumbnail.
		m_gridView = new GridView(this);//初始化GridView
		
		//设置GridVeiw
		DisplayMetrics dm = new DisplayMetrics();
		//取得窗口属性
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		//窗口的宽度
		screenWidth = dm.widthPixels;
		//窗口高度
		screenHeigh = dm.heightPixels;
	}
	
	private void initData() {
		GetAllImage getAllImage = new GetAllImage();
		m_images = new TreeMap<String,Bitmap>();
		try {
			// The folder is created when it is missing. If listing it throws
			// FileNotFoundException, m_images stays the empty TreeMap made above and no grid is
			// shown.
			File file = new File(Environment.getExternalStorageDirectory()+"/DCIM/MyDesigns/");
			if (!file.exists()) {
				file.mkdirs();
			}
			m_images = getAllImage.buildThum(file);
			m_imageNames =  getAllImage.getImagePath(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		m_btn_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//跳转到用户设计
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The install check and the launch run on a new thread. The not-installed case
				// cannot show a dialog from here, so it posts message 1 to the UI-thread handler.
				Thread th = new Thread(){
					public void run() {
						
						if(IsInstallApped.isInstallApped(MySelfDesign.this, "com.isaknox.LoveDesign")){
						// 如果已经安装，就直接跳转
							
							Intent intent = new Intent(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_LAUNCHER);
							ComponentName cn = new ComponentName("com.isaknox.LoveDesign","com.isaknox.LoveDesign.LoveDesign");
							intent.setComponent(cn);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							// setAction replaces the ACTION_MAIN given to the constructor, so the
							// intent goes out as ACTION_VIEW aimed at the named component.
							intent.setAction(Intent.ACTION_VIEW);
							startActivity(intent); 
						}
						else{
						//没有安装，提示进行下载安装
							
							System.out.println("进入提示");
							
							Message msg = m_handler.obtainMessage();
							msg.what = 1;
							m_handler.sendMessage(msg);
						}
					};
				};
				th.start();
				
			}
		});
		
		//删除选定的图片
		m_delete.setOnClickListener(new View.OnClickListener() {
			
			// The map is read once, when the listener is made. It stays the live map because it is
			// static and the code here only clears it.
			HashMap<Integer, Boolean> isSelected = GridAdapter.isSelected;

			@Override
			public void onClick(View v) {
				
				// Only positions the adapter has bound have entries, and i runs over that count.
				// For example, with four images and positions 1 and 3 checked, the files named at
				// positions 1 and 3 are deleted and their thumbnails are dropped, leaving two
				// entries in m_images.
				for (int i = 0; i < this.isSelected.size(); i++) {
					
					if(isSelected.get(i)){
					
						//挨个查看选择了那些图片，删除其文件和缩略图
						new File(m_imageNames.get(i)).delete();
						m_images.remove(m_imageNames.get(i));
					}
				}
				//按剩下的图片重画GridView
				m_imageNames = new ArrayList<String>(m_images.keySet());
				isSelected.clear();
				isCheckAll = false;
				// SwitchState builds the new adapter in delete mode, so the checkboxes stay
				// visible after deleting.
				SwitchState();
			}
		});
		//全选，通过对isSelected进行更改选择
		m_check_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Select-all does not touch isSelected itself. Instead, the new adapter writes
				// true for each position as it binds it.
				isCheckAll = true;
				SwitchState();
			}
		});
		
		if (m_images.size()>0) {
			initLogic();
		}
	}

	private void initLogic(){
		
		GridAdapter gridAdater = new GridAdapter(this,false,isCheckAll);
		System.out.println("bug---");
		m_gridView.setAdapter(gridAdater);
		m_gridView.setHorizontalSpacing(5); 
		m_gridView.setNumColumns(2); 
		m_gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		m_gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//设置用户选中的项目的场景色
		m_linear.addView(m_gridView);
		
		m_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("ronItem---->>>");
			} 
		});
	}
	
	/**
	 * Replaces the adapter with a new one in delete mode that carries the current isCheckAll.
	 * setAdapter makes the grid rebind every visible cell.
	 */
	public void SwitchState(){
		GridAdapter gridAdater = new GridAdapter(this,true,isCheckAll);
		System.out.println("bug---");
		m_gridView.setAdapter(gridAdater);
	}
	
	/**
	 * The static fields isDeleteMode and isCheckAll are shared by all instances and are
	 * overwritten by each constructor, and a long press flips isDeleteMode in place. Each getView
	 * inflates a new cell, ignoring convertView, and sizes it to half the screen less a margin; on
	 * a 1080×1920 screen a cell is 520×950.
	 */
	static class GridAdapter extends BaseAdapter{
	
		static boolean isDeleteMode;// 是否是删除状态
		static boolean isCheckAll;//是否是全部选中状态
		
		Context m_context;
		
		//用来控制CheckBox的选中状况 
		public static HashMap<Integer,Boolean> isSelected = new HashMap<Integer, Boolean>(); 
		
		GridAdapter(Context context,Boolean deleteMode,Boolean isCheckAll){
			m_context = context;
			isDeleteMode = deleteMode;
			GridAdapter.isCheckAll = isCheckAll;
		}
		@Override
		public int getCount() {
			return m_images.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			View view = m_inflater.inflate(R.layout.my_self_design_gridview_item, null);
			
			System.out.println("getView1");
			final ImageHoder imageHoder = new ImageHoder();
			
			imageHoder.imageView = (ImageView) view.findViewById(R.id.my_self_grid_item_image);
			
			imageHoder.checkBox = (CheckBox) view.findViewById(R.id.my_self_check);
			
			imageHoder.imageView.setImageBitmap(m_images.get( m_imageNames.get(position)));
			
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(screenWidth/2 - 20, screenHeigh/2 - 10);
			
			view.setLayoutParams(params);
			
			
			// Each bind sets this position's choice to isCheckAll, replacing any choice made
			// earlier on its checkbox. A rebind after a long press or scrolling therefore starts
			// the position again from that flag.
			if(isCheckAll){
			
				isSelected.put(position, true);
			}
			else{
				isSelected.put(position, false);
				
			}
			
			System.out.println("getView2");
			if(isDeleteMode)
			{	
				imageHoder.checkBox.setVisibility(View.VISIBLE);
				// The box is set before its listener is added below, so this setChecked writes
				// nothing back into isSelected.
				imageHoder.checkBox.setChecked(isSelected.get(position));
			}
			else
			{
				imageHoder.checkBox.setVisibility(View.GONE);
			}
			// A long press toggles delete mode for the whole grid and swaps which header layout is
			// visible. It then rebinds the cells so that the checkboxes show or hide.
			view.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if(isDeleteMode){
						isDeleteMode = false;
						m_relative_first.setVisibility(View.VISIBLE);
						m_relative_secon.setVisibility(View.GONE);
						
					}
					else{
						isDeleteMode = true;
						m_relative_first.setVisibility(View.GONE);
						m_relative_secon.setVisibility(View.VISIBLE);
					}
					notifyDataSetChanged();
					return true;
				}
			});
			
			imageHoder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Ticking a box records the choice under this cell's position, which the
					// delete button reads.
					isSelected.put(position, isChecked);
				}
			});
			return view;
		}
		
	}
	static class ImageHoder{
		
		ImageView imageView;
		CheckBox checkBox;
	}
}

/*
 * Opens ShareSDK's one-key share panel with a title from resources, fixed text, link, image path,
 * comment and site name. The SDK is initialised on each call before the panel is built, and show
 * displays it over the given context.
 */
package zaldevik.yys.java;

import zaldevik.yys.sbm.R;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

public class Share {
	public static void showShare(Context context) {
		
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle(context.getResources().getString(R.string.share));
		// titleUrl 标题跳转链接
		oks.setTitleUrl("http://share.example");
		// text是分享文本
		oks.setText("这应用真实用");
		// imagePath是图片的本地路径
		oks.setImagePath("/sdcard/test.jpg");//确保SDcard下面存在此张图片
		oks.setUrl("http://share.example");
		// comment是对这条分享的评论
		oks.setComment( "这应用真实用");
		// site是分享此内容的网站名称
		oks.setSite(context.getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://share.example");

		// 启动分享GUI
		oks.show(context);
	}

}

// Stand-in for the ShareSDK (ShareSDK): nothing to initialise.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private ShareSDK() {}

    public static void initSDK(Context context) {}
}

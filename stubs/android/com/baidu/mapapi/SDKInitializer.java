// Stand-in for the Baidu Map SDK (SDKInitializer): nothing to initialise.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private SDKInitializer() {}

    public static void initialize(Context context) {}
}

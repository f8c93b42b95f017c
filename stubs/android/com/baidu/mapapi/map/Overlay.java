// Stand-in for the Baidu Map SDK (Overlay): something drawn on the map, with extra info.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
    private volatile Bundle extraInfo;

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }
}

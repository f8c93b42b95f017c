// Stand-in for the Baidu Map SDK (BitmapDescriptor): an icon given by a drawable resource id.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    /**
     * Only the resource id is kept here; the SDK's BitmapDescriptor holds the decoded Bitmap
     * instead.
     */
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}

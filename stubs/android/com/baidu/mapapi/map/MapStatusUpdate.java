// Stand-in for the Baidu Map SDK (MapStatusUpdate): a change of centre and/or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final Float zoom;

    MapStatusUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** The status after this update; a null target or zoom keeps the current one. */
    MapStatus applyTo(MapStatus status) {
        LatLng t = target != null ? target : status.target;
        float z = zoom != null ? Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)) : status.zoom;
        return new MapStatus(t, z);
    }
}

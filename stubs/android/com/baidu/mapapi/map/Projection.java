// Stand-in for the Baidu Map SDK (Projection): linear mapping between LatLng and view pixels.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * x = width/2 + (lng - centreLng) * scale, y = height/2 - (lat - centreLat) * scale,
 * with scale = PIXELS_PER_DEGREE * 2^zoom pixels per degree.
 */
public final class Projection {
    public static final double PIXELS_PER_DEGREE = 256.0 / 360.0;

    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    public static double scale(float zoom) {
        return PIXELS_PER_DEGREE * Math.pow(2, zoom);
    }

    public Point toScreenLocation(LatLng latLng) {
        double s = scale(status.zoom);
        double x = width / 2.0 + (latLng.longitude - status.target.longitude) * s;
        // Latitude maps linearly here, unlike the SDK's Mercator map, so points far from the
        // centre land elsewhere than they would on the real map.
        double y = height / 2.0 - (latLng.latitude - status.target.latitude) * s;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    LatLng fromScreen(double x, double y) {
        double s = scale(status.zoom);
        return new LatLng(status.target.latitude - (y - height / 2.0) / s,
                status.target.longitude + (x - width / 2.0) / s);
    }
}

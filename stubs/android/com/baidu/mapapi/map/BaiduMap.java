// Stand-in for the Baidu Map SDK (BaiduMap): keeps the map status, markers, info window and location, shown as child views of the MapView.
package com.baidu.mapapi.map;

import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** State changes take effect at once on any thread; the views follow on the main thread. */
public class BaiduMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi poi);
    }

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new CopyOnWriteArrayList<Marker>();
    private volatile MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private volatile InfoWindow infoWindow;
    private volatile boolean myLocationEnabled;
    private volatile MyLocationData locationData;
    private volatile MyLocationConfiguration locationConfig;
    private volatile OnMarkerClickListener markerClickListener;
    private volatile OnMapClickListener mapClickListener;
    private volatile boolean destroyed;
    // Views, touched on the main thread only.
    private final Map<Marker, View> markerViews = new HashMap<Marker, View>();
    private View infoView;
    private ImageView locationView;
    private MyLocationConfiguration shownConfig;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    private void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else mainHandler.post(r);
    }

    private final Runnable relayout = new Runnable() {
        @Override
        public void run() {
            if (!destroyed) mapView.placeOverlays(true);
        }
    };

    // --- status and projection ---

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null) return;
        synchronized (this) {
            status = update.applyTo(status);
        }
        onMain(relayout);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        // Applied at once here; the Baidu SDK moves the map through an animation.
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public Projection getProjection() {
        return new Projection(status, mapView.getWidth(), mapView.getHeight());
    }

    // --- markers ---

    public Overlay addOverlay(OverlayOptions options) {
        // Only markers get a view here; other overlays are returned but never drawn, unlike the
        // Baidu SDK.
        final Overlay overlay = options.newOverlay();
        if (overlay instanceof Marker) {
            final Marker marker = (Marker) overlay;
            markers.add(marker);
            onMain(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) addMarkerView(marker);
                }
            });
        }
        return overlay;
    }

    private void addMarkerView(final Marker marker) {
        ImageView view = new ImageView(mapView.getContext());
        if (marker.getIcon() != null) view.setImageResource(marker.getIcon().getResourceId());
        view.setTag(marker);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnMarkerClickListener l = markerClickListener;
                if (l != null) l.onMarkerClick(marker);
            }
        });
        // Above every marker with a lower or equal zIndex, below the location and info window views.
        int index = 0;
        for (int i = 0; i < mapView.getChildCount(); i++) {
            Object tag = mapView.getChildAt(i).getTag();
            if (tag instanceof Marker && ((Marker) tag).getZIndex() <= marker.getZIndex()) index = i + 1;
        }
        markerViews.put(marker, view);
        mapView.addOverlayView(view, marker.getPosition(), 0.5f, 1f, 0, index);
    }

    /** The markers added so far, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** The ImageView showing a marker (its tag is the marker), or null if not shown yet; main thread. */
    public View getMarkerView(Marker marker) {
        return markerViews.get(marker);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    void onMapTap(float x, float y) {
        OnMapClickListener l = mapClickListener;
        // Only onMapClick is ever called here. The Baidu SDK calls onMapPoiClick instead when a
        // tap lands on a point of interest.
        if (l != null) l.onMapClick(getProjection().fromScreen(x, y));
    }

    // --- info window ---

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
        onMain(syncInfoWindow);
    }

    public void hideInfoWindow() {
        infoWindow = null;
        onMain(syncInfoWindow);
    }

    /** The info window shown, or null. */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    private final Runnable syncInfoWindow = new Runnable() {
        @Override
        public void run() {
            InfoWindow w = infoWindow;
            View wanted = w == null || destroyed ? null : w.getView();
            if (infoView != null && infoView != wanted) mapView.removeView(infoView);
            if (wanted != null && wanted != infoView) {
                mapView.addOverlayView(wanted, w.getPosition(), 0.5f, 1f, w.getYOffset(), -1);
            }
            infoView = wanted;
        }
    };

    // --- my location ---

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        onMain(syncLocation);
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        MyLocationConfiguration cfg = locationConfig;
        if (data != null && cfg != null && cfg.locationMode != MyLocationConfiguration.LocationMode.NORMAL) {
            setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(data.latitude, data.longitude)));
        }
        onMain(syncLocation);
    }

    public void setMyLocationConfigeration(MyLocationConfiguration config) {
        locationConfig = config;
        onMain(syncLocation);
    }

    /** The view marking the user's location, or null when none is shown; main thread. */
    public View getMyLocationView() {
        return locationView;
    }

    private final Runnable syncLocation = new Runnable() {
        @Override
        public void run() {
            MyLocationData data = locationData;
            if (destroyed || !myLocationEnabled || data == null) {
                if (locationView != null) mapView.removeView(locationView);
                locationView = null;
                return;
            }
            LatLng position = new LatLng(data.latitude, data.longitude);
            MyLocationConfiguration cfg = locationConfig;
            boolean created = locationView == null;
            if (created) locationView = new ImageView(mapView.getContext());
            if (created || cfg != shownConfig) {
                shownConfig = cfg;
                if (cfg != null && cfg.customMarker != null) {
                    locationView.setImageResource(cfg.customMarker.getResourceId());
                } else {
                    GradientDrawable dot = new GradientDrawable();
                    dot.setShape(GradientDrawable.OVAL);
                    dot.setColor(0xff3385ff);
                    dot.setSize(24, 24);
                    locationView.setImageDrawable(dot);
                }
            }
            if (created) {
                int index = infoView != null ? mapView.indexOfChild(infoView) : -1;
                mapView.addOverlayView(locationView, position, 0.5f, 0.5f, 0, index);
            } else {
                ((MapView.OverlayParams) locationView.getLayoutParams()).position = position;
                mapView.placeOverlays(true);
            }
        }
    };

    void destroy() {
        destroyed = true;
        onMain(new Runnable() {
            @Override
            public void run() {
                mapView.removeAllViews();
                markerViews.clear();
                infoView = null;
                locationView = null;
            }
        });
    }
}

// Stand-in for the Baidu Location SDK (LocationClient): reports the device's last known location on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private volatile LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            report();
            int span = option.getScanSpan();
            // Any positive span repeats here, even under 1000 ms; the Baidu SDK treats a span
            // under 1000 ms as a single fix.
            if (span > 0) mainHandler.postDelayed(this, span);
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    /** Reports once soon, then every scanSpan ms until stop(). */
    public void start() {
        if (started) return;
        started = true;
        mainHandler.post(tick);
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(tick);
    }

    public boolean isStarted() {
        return started;
    }

    private void report() {
        Location location = lastKnownLocation(context.getApplicationContext());
        // With no last known fix, nothing is reported here. The Baidu SDK still calls listeners in
        // that case, with a location carrying an error type.
        if (location == null) return;
        BDLocation bd = new BDLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy());
        for (BDLocationListener l : listeners) l.onReceiveLocation(bd);
    }

    private static Location lastKnownLocation(Context c) {
        LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) return location;
            } catch (SecurityException | IllegalArgumentException e) {
                // provider unavailable or not permitted: try the next one
            }
        }
        return null;
    }
}

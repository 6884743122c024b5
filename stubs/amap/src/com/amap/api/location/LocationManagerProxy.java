// Stand-in for the AMap location SDK's LocationManagerProxy (com.amap.api.location): fixes come from the
// system property amap.location ("lat,lng"), posted to the main looper every minTime ms while registered.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

    /** China World Trade Center, Beijing (an entry of PoiSearch's place table). */
    private static final String DEFAULT_LOCATION = "39.908700,116.459800";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /**
     * Unlike the SDK, which reports the device's position, this repeats the fix from amap.location
     * (or the default) every minTime ms and ignores minDistance.
     */
    public void requestLocationUpdates(final String provider, final long minTime, float minDistance,
            final AMapLocationListener listener) {
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!listeners.contains(listener)) {
                    return;
                }
                String[] latLng = System.getProperty("amap.location", DEFAULT_LOCATION).split(",");
                AMapLocation location = new AMapLocation(provider);
                location.setLatitude(Double.parseDouble(latLng[0].trim()));
                location.setLongitude(Double.parseDouble(latLng[1].trim()));
                location.setTime(System.currentTimeMillis());
                listener.onLocationChanged(location);
                if (listeners.contains(listener)) {
                    handler.postDelayed(this, minTime);
                }
            }
        });
    }

    public void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void destory() {
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }
}

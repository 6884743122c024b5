// Stand-in for the AMap search SDK's GeocodeSearch (com.amap.api.services.geocoder): reverse geocoding names
// the nearest place of PoiSearch.PLACES, replying on the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;

public final class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onGeocodeSearched(GeocodeResult result, int rCode);

        void onRegeocodeSearched(RegeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which asks the AMap service, the answer names the nearest PLACES entry
     * locally and always reports rCode 0.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                PoiItem nearest = PoiSearch.PLACES[0];
                for (PoiItem place : PoiSearch.PLACES) {
                    if (query.point.distanceTo(place.getLatLonPoint()) < query.point.distanceTo(nearest.getLatLonPoint())) {
                        nearest = place;
                    }
                }
                String address = nearest.getCityName() + nearest.getSnippet() + nearest.getTitle();
                listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(address)), 0);
            }
        });
    }
}

/*
 * Takes one AMap location fix and turns it into a readable address. locateOnce() registers an
 * "lbs" update listener. On the first non-null fix, it starts an asynchronous reverse-geocode
 * query around that point and immediately removes and destroys the location proxy. When the
 * geocode answer arrives with code 0 and an address, the coordinates and formatted address are
 * saved as the last available location. They are then passed to whichever LocatedListener was most
 * recently given to locateOnce().
 */
package com.telderex.android.normal;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

public final class AMapHelper {

        /**
         * 调用高德定位所需变量
         */
        private final int LOCATE_TIME_INTERVAL = 5000;
        private final int LOCATE_DISTANCE_INTERVAL = 10;
        /**
         * Radius passed to RegeocodeQuery around the fixed point.
         */
        private final int POI_SEARCH_RANGE = 200;
        
        
        /**
         * Holds a proxy only from locateOnce() until the first fix, when it is destroyed and reset
         * to null.
         */
        private LocationManagerProxy locationManager = null;
        /**
         * A shared field, so a later locateOnce() call replaces the listener that earlier,
         * still-pending geocode results will notify.
         */
        private LocatedListener locatedListener = null;
        public Activity activity = null;
        public AMapHelper(Activity activity){
            this.activity = activity;
        }
        
        /**
         * A non-static inner class, so each instance needs an enclosing AMapHelper. Here instances
         * are only created by the geocode callback.
         */
        public class AMapHelperLocation{
            public AMapHelperLocation(double latitude, double longitude,
                    String poiTitle) {
                super();
                this.latitude = latitude;
                this.longitude = longitude;
                this.poiTitle = poiTitle;
            }
            private double latitude = 0.0d;
            private double longitude = 0.0d;
            private String poiTitle = "";
            public double getLatitude() {
                return latitude;
            }
            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }
            public double getLongitude() {
                return longitude;
            }
            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }
            public String getPoiTitle() {
                return poiTitle;
            }
            public void setPoiTitle(String poiTitle) {
                this.poiTitle = poiTitle;
            }
        }
        
        /**
         * Stays null until the first reverse geocode that succeeds with an address; a failed
         * geocode leaves the previous value in place.
         */
        private AMapHelperLocation location = null;
        
        
        public static interface LocatedListener{
            public void onLocated(double latitude, double longitude, String poiTitle);
        }
        
        
        public AMapHelperLocation getLastAvailableLocation(){
            return this.location;
        }
        
        public void locateOnce(final LocatedListener locatedListener){
            Log.d("amap","locateOnce called");
            this.locatedListener = locatedListener;
            locationManager = LocationManagerProxy.getInstance(this.activity);
            // Requests updates from the "lbs" provider, passing 5000 and 10 as the minimum time
            // and distance between updates.
            locationManager.requestLocationUpdates(
                    "lbs",
                    LOCATE_TIME_INTERVAL,
                    LOCATE_DISTANCE_INTERVAL,
                    new AMapLocationListener() {
                        
                        // The android.location callbacks only log; the AMapLocation overload below
                        // does the work.
                        public void onLocationChanged(Location location) {
                            Log.d("amap","LocationService onLocationChanged old");
                        }
                        
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                            Log.d("amap","LocationService onStatusChanged");
                        }
                        
                        public void onProviderEnabled(String provider) {
                            Log.d("amap","LocationService onProviderEnabled");
                        }
                        
                        public void onProviderDisabled(String provider) {
                            Log.d("amap","LocationService onProviderDisabled");
                        }
                        
                        public void onLocationChanged(AMapLocation location) {
                            Log.d("amap","LocationService onLocationChanged");
                            // A null fix is ignored, and the listener stays registered for the
                            // next update.
                            if (location != null) {
                                // These are final so the geocode callback can still read them
                                // after this method returns.
                                final double lat = location.getLatitude();
                                final double lng = location.getLongitude();
                                String provider = location.getProvider();
                                Log.d("amap","onLocationChanged: provider: "+provider+"; Lat: "+lat+"; Lon:"+lng);
                                
                                GeocodeSearch geocodeSearch = new GeocodeSearch(AMapHelper.this.activity.getApplicationContext());
                                geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener(){

                                    @Override
                                    public void onGeocodeSearched(
                                            GeocodeResult arg0, int arg1) {
                                    }

                                    @Override
                                    public void onRegeocodeSearched(
                                            RegeocodeResult result, int rCode) {
                                        // rCode 0 is the only case handled. On any other code, or
                                        // a null address, nothing is stored and the listener is
                                        // not called.
                                        if(rCode == 0){
                                            if(result != null && result.getRegeocodeAddress() != null){
                                                AMapHelper.this.location = new AMapHelperLocation(
                                                        lat, lng, result.getRegeocodeAddress().getFormatAddress());
                                                if(AMapHelper.this.locatedListener != null){
                                                    AMapHelper.this.locatedListener.onLocated(lat,
                                                            lng,
                                                            result.getRegeocodeAddress().getFormatAddress());
                                                }
                                                
                                            }
                                        }
                                        
                                    }
                                    
                                });
                                
                                RegeocodeQuery query = new RegeocodeQuery(
                                        new LatLonPoint(lat, lng),
                                        POI_SEARCH_RANGE,
                                        GeocodeSearch.AMAP);
                                
                                // This returns at once; the answer arrives later in
                                // onRegeocodeSearched.
                                geocodeSearch.getFromLocationAsyn(query);
                                
                                // 请在不使用定位时执行：移除定位请求
                                locationManager.removeUpdates(this);
                                locationManager.destory();
                                locationManager = null;
                            }
                        }
                    });
        }

    
}

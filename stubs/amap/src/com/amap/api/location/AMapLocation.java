// Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(String provider) {
        super(provider);
    }
}

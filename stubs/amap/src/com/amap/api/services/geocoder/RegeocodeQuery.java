// Stand-in for the AMap search SDK's RegeocodeQuery (com.amap.api.services.geocoder).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;

    /** radius and latLonType are not used by the stand-in: it names the nearest place whatever the distance. */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}

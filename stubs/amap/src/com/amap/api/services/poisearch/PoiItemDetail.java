// Stand-in for the AMap search SDK's PoiItemDetail (com.amap.api.services.poisearch).
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiItemDetail extends PoiItem {

    public PoiItemDetail(String title, String snippet, String cityName, LatLonPoint latLonPoint) {
        super(title, snippet, cityName, latLonPoint);
    }
}

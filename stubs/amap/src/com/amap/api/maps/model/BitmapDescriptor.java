// Stand-in for the AMap map SDK's BitmapDescriptor (com.amap.api.maps.model).
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}

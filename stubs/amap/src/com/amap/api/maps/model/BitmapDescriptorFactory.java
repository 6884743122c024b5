// Stand-in for the AMap map SDK's BitmapDescriptorFactory (com.amap.api.maps.model).
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}

// Stand-in for the AMap search SDK's DriveStep (com.amap.api.services.route).
package com.amap.api.services.route;

public class DriveStep {
    private final float distance;

    DriveStep(float distance) {
        this.distance = distance;
    }

    /** Metres. */
    public float getDistance() {
        return distance;
    }
}

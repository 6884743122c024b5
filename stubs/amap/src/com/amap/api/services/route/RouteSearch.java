// Stand-in for the AMap search SDK's RouteSearch (com.amap.api.services.route): a drive route is the straight
// (haversine) legs from start through the pass points to the end, replying on the main looper.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;
        final List<LatLonPoint> passedByPoints;

        /** mode, avoidPolygons and avoidRoad are not used by the stand-in. */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedByPoints = passedByPoints;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    /**
     * The context is ignored here, while the SDK's RouteSearch uses it to query AMap's online
     * route service.
     */
    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<LatLonPoint> points = new ArrayList<LatLonPoint>();
                points.add(query.fromAndTo.from);
                if (query.passedByPoints != null) {
                    points.addAll(query.passedByPoints);
                }
                points.add(query.fromAndTo.to);
                List<DriveStep> steps = new ArrayList<DriveStep>();
                for (int i = 1; i < points.size(); i++) {
                    steps.add(new DriveStep(points.get(i - 1).distanceTo(points.get(i))));
                }
                // The SDK can report a failed search through rCode, but this stub always answers
                // with exactly one path and code 0.
                listener.onDriveRouteSearched(
                        new DriveRouteResult(Collections.singletonList(new DrivePath(steps))), 0);
            }
        });
    }
}

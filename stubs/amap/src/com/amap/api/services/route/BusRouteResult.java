// Stand-in for the AMap search SDK's BusRouteResult (com.amap.api.services.route).
package com.amap.api.services.route;

public class BusRouteResult {
}

// Stand-in for the AMap search SDK's WalkRouteResult (com.amap.api.services.route).
package com.amap.api.services.route;

public class WalkRouteResult {
}

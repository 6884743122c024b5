// Stand-in for the AMap search SDK's GeocodeResult (com.amap.api.services.geocoder).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}

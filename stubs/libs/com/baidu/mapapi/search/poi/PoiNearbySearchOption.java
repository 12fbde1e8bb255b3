// Stand-in for the Baidu map SDK (com.baidu.mapapi): a nearby-place request. The stand-in searches around the
// location only, so radius and keyword do not narrow it.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {
    LatLng location;
    int pageNum;
    int pageCapacity = 10;

    public PoiNearbySearchOption location(LatLng center) {
        location = center;
        return this;
    }

    public PoiNearbySearchOption radius(int meters) { return this; }

    public PoiNearbySearchOption radiusLimit(boolean limit) { return this; }

    public PoiNearbySearchOption keyword(String keyword) { return this; }

    public PoiNearbySearchOption pageNum(int page) {
        pageNum = page;
        return this;
    }

    public PoiNearbySearchOption pageCapacity(int capacity) {
        pageCapacity = capacity;
        return this;
    }
}

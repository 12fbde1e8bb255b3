// Stand-in for the Baidu map SDK (com.baidu.mapapi): a nearby-place request.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {
    LatLng location;
    int radius;
    String keyword;
    int pageNum;
    int pageCapacity = 10;

    public PoiNearbySearchOption location(LatLng center) {
        location = center;
        return this;
    }

    public PoiNearbySearchOption radius(int meters) {
        radius = meters;
        return this;
    }

    /**
     * Ignored here, so places beyond the radius are always dropped, whereas the SDK keeps them
     * when the limit is off.
     */
    public PoiNearbySearchOption radiusLimit(boolean limit) { return this; }

    public PoiNearbySearchOption keyword(String word) {
        keyword = word;
        return this;
    }

    public PoiNearbySearchOption pageNum(int page) {
        pageNum = page;
        return this;
    }

    public PoiNearbySearchOption pageCapacity(int capacity) {
        pageCapacity = capacity;
        return this;
    }
}

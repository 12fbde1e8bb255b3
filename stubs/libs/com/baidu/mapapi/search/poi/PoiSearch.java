// Stand-in for the Baidu map SDK (com.baidu.mapapi): finds places near a point with Android's Geocoder (with the
// context given to SDKInitializer), by name for a keyword (the '$'-joined category list finds all), within the
// radius, and answers on the main thread, one page at a time.
package com.baidu.mapapi.search.poi;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {}

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener l) {
        listener = l;
    }

    public boolean searchNearby(final PoiNearbySearchOption option) {
        if (option.location == null) return false;
        handler.post(() -> {
            if (listener == null) return;
            List<PoiInfo> page = search(option);
            // No error code is set when nothing is found, whereas the SDK's result reports one;
            // callers here see only a null place list.
            listener.onGetPoiResult(new PoiResult(page.isEmpty() ? null : page, option.pageNum));
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static List<PoiInfo> search(PoiNearbySearchOption option) {
        List<PoiInfo> page = new ArrayList<>();
        if (SDKInitializer.getContext() == null || !Geocoder.isPresent()) return page;
        int from = option.pageNum * option.pageCapacity;
        Geocoder geocoder = new Geocoder(SDKInitializer.getContext());
        double lat = option.location.latitude, lon = option.location.longitude;
        double dLat = option.radius / 111320.0, dLon = dLat / Math.cos(Math.toRadians(lat));
        List<Address> found;
        try {
            // Looks up Android Geocoder addresses instead of the SDK's place index, so hits are
            // addresses and named features the geocoder knows, not categorised places.
            found = option.keyword == null || option.keyword.contains("$")
                    ? geocoder.getFromLocation(lat, lon, from + option.pageCapacity)
                    : geocoder.getFromLocationName(option.keyword, from + option.pageCapacity,
                            lat - dLat, lon - dLon, lat + dLat, lon + dLon);
        } catch (IOException noService) {
            return page;
        }
        if (found == null) return page;
        float[] meters = new float[1];
        for (int i = from; i < found.size(); i++) {
            Address a = found.get(i);
            PoiInfo poi = new PoiInfo();
            poi.address = a.getAddressLine(0) != null ? a.getAddressLine(0) : "";
            poi.name = a.getFeatureName() != null ? a.getFeatureName() : poi.address;
            poi.location = a.hasLatitude() && a.hasLongitude()
                    ? new LatLng(a.getLatitude(), a.getLongitude()) : option.location;
            Location.distanceBetween(lat, lon, poi.location.latitude, poi.location.longitude, meters);
            if (meters[0] <= option.radius) page.add(poi);
        }
        return page;
    }
}

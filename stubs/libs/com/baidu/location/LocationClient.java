// Stand-in for the Baidu location SDK (com.baidu.location): reports the device's last known location from
// Android's LocationManager, with city and address from Geocoder when asked for, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    /** Location types of a report: a GPS fix, a network fix, and no fix at all. */
    private static final int TYPE_GPS = 61, TYPE_NETWORK = 161, TYPE_NONE = 62;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption locOption) {
        option = locOption;
    }

    public void start() {
        if (started) return;
        started = true;
        // Only one report is posted per start(), whereas the SDK keeps reporting at the scan span
        // while started; since started stays true, a new report needs stop() and then start().
        handler.post(this::report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void report() {
        BDLocation location = locate();
        for (BDAbstractLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
    }

    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // Reads each enabled provider's last known location and makes no fresh request, so it
            // can be old or missing, unlike the SDK, which obtains a new fix.
            for (String provider : manager.getProviders(true)) {
                if (!option.openGps && LocationManager.GPS_PROVIDER.equals(provider)) continue;
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException noPermission) {
            best = null;
        }
        if (best == null) {
            result.setLocType(TYPE_NONE);
            return result;
        }
        result.setLatitude(best.getLatitude());
        result.setLongitude(best.getLongitude());
        result.setRadius(best.getAccuracy());
        // Stays in Android's wgs84 whatever type was asked for, whereas the SDK converts to the
        // requested type such as bd09ll.
        result.setCoorType("wgs84");
        result.setLocType(LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? TYPE_GPS : TYPE_NETWORK);
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    result.setCity(a.getLocality());
                    if (a.getAddressLine(0) != null) result.setAddrStr(a.getAddressLine(0));
                }
            } catch (IOException noService) {
                // No geocoder answer: the report keeps no city.
            }
        }
        return result;
    }
}

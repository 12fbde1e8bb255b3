// Stand-in for the Baidu map SDK (com.baidu.mapapi): initialising it keeps the application context that the
// place search needs for Android's Geocoder.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    private SDKInitializer() {}

    public static void initialize(Context c) {
        context = c.getApplicationContext();
    }

    /** Null until initialize() has run. */
    public static Context getContext() {
        return context;
    }
}

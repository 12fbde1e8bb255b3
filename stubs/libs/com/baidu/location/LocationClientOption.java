// Stand-in for the Baidu location SDK (com.baidu.location): what a LocationClient asks for. Coordinates come from
// Android as they are (wgs84), so the coordinate type and mode requested do not change them.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    boolean needAddress;
    boolean openGps;

    public void setIsNeedAddress(boolean need) { needAddress = need; }

    public void setOpenGps(boolean open) { openGps = open; }

    /** The client reports once per start(). */
    public void setScanSpan(int millis) {}

    public void setCoorType(String type) {}

    public void setLocationMode(LocationMode mode) {}
}

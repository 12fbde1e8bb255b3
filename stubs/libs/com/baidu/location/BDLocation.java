// Stand-in for the Baidu location SDK (com.baidu.location): one location report. A report without a city means
// no usable fix.
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries only coordinates, radius, city, address line, coordinate type and location type, whereas
 * the SDK's BDLocation also holds fields such as province, district and street, which are absent
 * here.
 */
public class BDLocation implements Parcelable {
    private double latitude;
    private double longitude;
    private float radius;
    private String city;
    private String addrStr = "";
    private String coorType;
    private int locType;

    public BDLocation() {}

    public double getLatitude() { return latitude; }
    public void setLatitude(double v) { latitude = v; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double v) { longitude = v; }
    public float getRadius() { return radius; }
    public void setRadius(float v) { radius = v; }
    public String getCity() { return city; }
    public void setCity(String v) { city = v; }
    public String getAddrStr() { return addrStr; }
    public void setAddrStr(String v) { addrStr = v; }
    public String getCoorType() { return coorType; }
    public void setCoorType(String v) { coorType = v; }
    public int getLocType() { return locType; }
    public void setLocType(int v) { locType = v; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeFloat(radius);
        out.writeString(city);
        out.writeString(addrStr);
        out.writeString(coorType);
        out.writeInt(locType);
    }

    public static final Creator<BDLocation> CREATOR = new Creator<BDLocation>() {
        @Override
        public BDLocation createFromParcel(Parcel in) {
            BDLocation l = new BDLocation();
            l.latitude = in.readDouble();
            l.longitude = in.readDouble();
            l.radius = in.readFloat();
            l.city = in.readString();
            l.addrStr = in.readString();
            l.coorType = in.readString();
            l.locType = in.readInt();
            return l;
        }

        @Override
        public BDLocation[] newArray(int size) {
            return new BDLocation[size];
        }
    };
}

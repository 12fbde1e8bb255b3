// Stand-in for the Baidu location SDK (com.baidu.location): receives LocationClient's reports.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}

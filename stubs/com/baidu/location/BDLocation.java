/*
 * Stand-in for Baidu's location SDK fix: what LocationClient read off Android's last known fix
 * (plain WGS84 coordinates, not converted to the option's coordinate type).
 */
package com.baidu.location;

public class BDLocation {

    private final double mLongitude;
    private final double mLatitude;
    private final String mAddrStr;

    BDLocation(double longitude, double latitude, String addrStr) {
        mLongitude = longitude;
        mLatitude = latitude;
        mAddrStr = addrStr;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public String getAddrStr() {
        return mAddrStr;
    }
}

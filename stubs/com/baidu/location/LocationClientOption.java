/*
 * Stand-in for Baidu's location SDK options. LocationClient uses the scan span and the address
 * flag; the rest are kept as set.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Battery_Saving
    }

    LocationMode mLocationMode = LocationMode.Battery_Saving;
    String mCoorType;
    int mScanSpan;
    boolean mIsNeedAddress;
    boolean mNeedDeviceDirect;

    public void setLocationMode(LocationMode locationMode) {
        mLocationMode = locationMode;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        mScanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        mIsNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
        mNeedDeviceDirect = needDeviceDirect;
    }
}

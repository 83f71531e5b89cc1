/*
 * At process start, creates the one shared LocationClient and initializes PreferencesUtil before
 * any activity runs; isAdmin is a static flag that any class may read or set.
 */
package com.zalvevia.qrcodecheck;

import android.app.Application;

import com.baidu.location.LocationClient;
import com.zalvevia.qrcodecheck.util.PreferencesUtil;

/**
 *  Application
 */
public class QRApp extends Application {

    public static LocationClient mLocationClient = null;
    public static  boolean isAdmin = false;


    @Override
    public void onCreate() {
        super.onCreate();
        mLocationClient = new LocationClient(getApplicationContext());
        PreferencesUtil.initSharedPreferences(this); // 初始化SharedPreferences
    }
}

/*
 * Checks for a connected active network through ConnectivityManager, and opens the system wireless
 * settings screen.
 */
package com.zalvevia.qrcodecheck.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 网络工具类
 */
public class NetUtil {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// A null active network counts as unavailable, and so does one that exists but is not
		// connected.
		return info != null && info.isConnected();
	}

	/**
	 * 打开系统的无线网络设置
	 */
	public static void goWirelessSettings(Context context) {
		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}

/*
 * Writes a message to the Android log at debug level under the given tag.
 */
package com.zalvevia.qrcodecheck.util;

import android.util.Log;

public class LogUtil {

	public static void showLog(String tag, String msg) {
		Log.d(tag, msg);
	}
}

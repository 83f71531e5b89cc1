/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent, which no registry serves in the form the
 * app calls. It sends nothing anywhere: with debug mode on, each call is written to the debug log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    private static boolean sDebug = false;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void updateOnlineConfig(Context context) {
        log("updateOnlineConfig", context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        log("onPageStart", page);
    }

    public static void onPageEnd(String page) {
        log("onPageEnd", page);
    }

    public static void onResume(Context context) {
        log("onResume", context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        log("onPause", context.getClass().getSimpleName());
    }

    private static void log(String event, String what) {
        if (sDebug) {
            Log.d(TAG, event + " " + what);
        }
    }
}

/*
 * A static helper over one SharedPreferences instance held in a static field. An
 * initSharedPreferences overload must run before any getter or setter. Calling it again switches
 * every later call to the named file.
 */
package com.zalvevia.qrcodecheck.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类
 */
public class PreferencesUtil {
	private static SharedPreferences mSharedPreferences;
	private static final String name = "default";

	public static void initSharedPreferences(Context c) {
		mSharedPreferences = c.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static void initSharedPreferences(Context c, String name) {
		mSharedPreferences = c.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static void setValue(String key, String value) {
		// commit writes synchronously and returns whether it succeeded, but the result is ignored
		// here.
		mSharedPreferences.edit().putString(key, value).commit();
	}

	public static void setValue(String key, int value) {
		mSharedPreferences.edit().putInt(key, value).commit();
	}

	public static String getString(String key) {
		return mSharedPreferences.getString(key, null);
	}

	public static String getString(String key, String defValue) {
		return mSharedPreferences.getString(key, defValue);
	}

	public static int getInt(String key) {
		// Returns -1 when the key is absent, so a stored -1 cannot be told apart from a missing
		// value.
		return mSharedPreferences.getInt(key, -1);
	}

	public static int getInt(String key, int defValue) {
		return mSharedPreferences.getInt(key, defValue);
	}

	public static void clearData() {
		mSharedPreferences.edit().clear().commit();
	}
}

package com.zalvevia.qrcodecheck.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity栈管理
 */
public class ActivityUtil {

	private static final List<Activity> mActivities = new ArrayList<Activity>();

	/**
	 * Registers a screen; screens that have already finished are dropped from the list here.
	 */
	public static void addActivity(Activity activity) {
		Iterator<Activity> iterator = mActivities.iterator();
		while (iterator.hasNext()) {
			if (iterator.next().isFinishing()) {
				iterator.remove();
			}
		}
		mActivities.add(activity);
	}

	/**
	 * 退出应用: finishes every registered screen that is still open.
	 */
	public static void exitApp() {
		for (Activity activity : mActivities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		mActivities.clear();
	}

	public static void toNewActivity(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}
}

/*
 * Shows the given text as a short-duration toast in context c.
 */
package com.zalvevia.qrcodecheck.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showToast(Context c, String text) {
		Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
	}
}

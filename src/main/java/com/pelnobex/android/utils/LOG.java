/*
 * Thin static wrappers over android.util.Log; errors are always logged under one fixed tag with an
 * empty message.
 */
package com.pelnobex.android.utils;

import android.util.Log;

public class LOG {

	private static final String TAG = "TEST";

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void e(Exception e) {
		Log.e(TAG, "", e);
	}
}

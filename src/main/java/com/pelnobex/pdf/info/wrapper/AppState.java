/*
 * Process-wide singleton whose save and load do nothing; every get call returns the same object.
 */
package com.pelnobex.pdf.info.wrapper;

import android.content.Context;

/**
 * Saved and loaded together with AppStateM; it holds no state of its own.
 */
public class AppState {

	private static AppState instance = new AppState();

	public static AppState get() {
		return instance;
	}

	public void save(Context c) {
	}

	public void load(Context c) {
	}
}

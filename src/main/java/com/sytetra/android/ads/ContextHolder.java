/*
 * Stores one Context through setContext and hands out one lazily created instance through
 * getInstance. Both fields are static, so every caller shares them.
 */
package com.sytetra.android.ads;

import android.content.Context;

/**
 * Keeps the app's context for code that has none at hand.
 */
public final class ContextHolder {
	private static ContextHolder instance = null;
	private static Context context = null;

	public static ContextHolder getInstance() {
		if (instance == null) {
			instance = new ContextHolder();
		}
		return instance;
	}

	public static void setContext(Context context) {
		ContextHolder.context = context;
	}
}

// Stand-in for the Facebook SDK's logger (a sign-in service, not rebuilt here).
package com.facebook.b;

import android.util.Log;

import com.facebook.m;

final class e {
	static void a(m behavior, int priority, String tag, String message) {
		Log.println(priority, tag, behavior + ": " + message);
	}
}

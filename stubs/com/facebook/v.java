// Stand-in for the Facebook SDK's settings class (a sign-in service, not rebuilt here): the
// executor and the Facebook domain setting that com.facebook.b.h and l read.
package com.facebook;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class v {
	private static volatile Executor executor = null;
	private static volatile String domain = "facebook.com";

	public static Executor a() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		return executor;
	}

	public static String b() {
		return domain;
	}
}

// Stand-in for the app's ad networks (AdMob and others), which are not rebuilt here: it keeps its
// setup and shows no ads.
package com.sytetra.android.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

public final class AdsManager {
	public enum AdType { ADMOB_GS }

	private static AdsManager instance = null;
	private static Context context = null;
	private static boolean debugMode = false;
	private static String[] adUnitIds = new String[0];
	private static AdType[] adTypes = new AdType[0];

	public static AdsManager getInstance() {
		if (instance == null) {
			instance = new AdsManager();
		}
		return instance;
	}

	public static void init(Context context, boolean debugMode) {
		AdsManager.context = context;
		AdsManager.debugMode = debugMode;
	}

	public static void setupAds(String... adUnitIds) {
		AdsManager.adUnitIds = adUnitIds;
	}

	public static void setAdTypes(AdType... adTypes) {
		AdsManager.adTypes = adTypes;
	}

	public static void showBanner(Activity activity, ViewGroup container) {
		Logger.log("AdsManager", "showBanner: no ad networks here");
	}

	public static void showInterstitial(Activity activity) {
		Logger.log("AdsManager", "showInterstitial: no ad networks here");
	}

	public static void release() {
	}
}

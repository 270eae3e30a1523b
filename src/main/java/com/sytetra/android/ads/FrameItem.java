/*
 * A plain holder that FrameRepository fills field by field. fetchFrames sets only thumbUrl, and
 * fetchMoreApps sets the app fields. badge starts non-null.
 */
package com.sytetra.android.ads;

import android.graphics.Bitmap;

/**
 * One item from the content server: an online frame, or an app of the "more apps" list.
 */
public final class FrameItem {
	// Online frames:
	public String thumbUrl;
	public String thumbName;
	public String frameUrl;

	// More apps:
	public String name;
	public String packageName;
	public String version;
	public String badge = "";
	public String downloadUrl;
	public String iconPath;
	public Bitmap icon;
}

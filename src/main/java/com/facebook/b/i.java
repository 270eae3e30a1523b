/*
 * Lazily opens one shared FileLruCache under the application context with default limits, and lets
 * callers empty it. If the cache cannot be opened or cleared, the IOException is logged as a cache
 * warning instead of being thrown.
 */
package com.facebook.b;

import android.content.Context;
import android.util.Log;

import com.facebook.LoggingBehavior;
import com.facebook.internal.FileLruCache;
import com.facebook.internal.Logger;

import java.io.IOException;

// The class's simple name names its cache folder, so it keeps the name it shipped with.
class i {
    static final String TAG;
    private static final String REDIRECT_CONTENT_TAG;
    private static volatile FileLruCache urlRedirectCache;

    static {
        TAG = i.class.getSimpleName();
        REDIRECT_CONTENT_TAG = TAG + "_Redirect";
    }

    /**
     * Synchronized so that concurrent first calls build only one cache. The application context is
     * passed so the cache does not keep the caller's own context alive.
     */
    private static synchronized FileLruCache getCache(Context context) throws IOException {
        if (urlRedirectCache == null) {
            urlRedirectCache = new FileLruCache(context.getApplicationContext(), TAG, new FileLruCache.Limits());
        }
        return urlRedirectCache;
    }

    static void clearCache(Context context) {
        try {
            getCache(context).clearCache();
        } catch (IOException ex) {
            Logger.log(LoggingBehavior.CACHE, Log.WARN, TAG, "clearCache failed " + ex.getMessage());
        }
    }
}

package android.app.wallpaper;

/**
 * Test-only shim: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, which
 * android-all 15 lacks, so WallpaperManager can't load on SDK 35 without it.
 */
public final class WallpaperDescription {
}

/*
 * Test stand-in: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, which the
 * SDK 35 jar lacks, so WallpaperManager cannot load without it.
 */
package android.app.wallpaper;

/**
 * Its package and name must match the SDK class exactly; it needs no members.
 */
public final class WallpaperDescription {
}

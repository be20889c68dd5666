package android.app.wallpaper;

/**
 * Stand-in for Android 16's WallpaperDescription, absent from the Android 15 runtime the app runs on: only
 * so that Robolectric 4.18.1's wallpaper shadow, whose members name it, loads when the app's services ask for
 * the WallpaperManager.
 */
public final class WallpaperDescription {
}

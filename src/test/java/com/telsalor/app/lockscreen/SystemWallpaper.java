package com.telsalor.app.lockscreen;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * The device's system wallpaper, a plain colour bitmap that the manager keeps, as a device's does.
 * Robolectric's own wallpaper shadow can't load on SDK 35 (it names a class that SDK lacks), so
 * tests that show the system wallpaper use this one.
 */
@Implements(WallpaperManager.class)
public class SystemWallpaper {
    public static final int COLOR = Color.rgb(30, 60, 90);
    /**
     * Shared across calls so every drawable wraps the same bitmap, as the manager keeps one
     * wallpaper; it is replaced only once recycled.
     */
    private static Bitmap wallpaper;

    public static Bitmap bitmap() {
        if (wallpaper == null || wallpaper.isRecycled()) {
            wallpaper = Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888);
            wallpaper.eraseColor(COLOR);
        }
        return wallpaper;
    }

    @Implementation
    protected static WallpaperManager getInstance(Context context) {
        // Each call gives a fresh manager, but each one is shadowed by this class, so getDrawable
        // always lands here.
        return Shadow.newInstanceOf(WallpaperManager.class);
    }

    @Implementation
    protected Drawable getDrawable() {
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap());
    }
}

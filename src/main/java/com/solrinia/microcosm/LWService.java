/*
 * Serves as the wallpaper service. Each engine it creates gets a fresh LWRenderer tied to the
 * default shared preferences. useGL2IfAvailable returns false, which keeps the GL10 calls in
 * LWRenderer valid.
 */
package com.solrinia.microcosm;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.solrinia.graphics.backend.LWPApplication;

public final class LWService extends LWPApplication {
    public void onCreate() {
        initialize();
        super.onCreate();
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        return new LWPEngine(new LWRenderer(this, sharedPrefs), sharedPrefs);
    }

    @Override
    public boolean useGL2IfAvailable() {
        return false;
    }
}

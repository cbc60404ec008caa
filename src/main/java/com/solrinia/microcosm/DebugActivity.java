/*
 * Runs the wallpaper renderer inside an ordinary activity for debugging, building an LWRenderer
 * from the default shared preferences and passing those same preferences to initialize.
 */
package com.solrinia.microcosm;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.solrinia.graphics.backend.LWPDebugApplication;

public class DebugActivity extends LWPDebugApplication {
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        initialize(false, new LWRenderer(this, sharedPrefs), sharedPrefs);
    }
}

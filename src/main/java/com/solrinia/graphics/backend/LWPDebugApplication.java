/*
 * Runs one fixed renderer in an activity. initialize registers the renderer for preference changes
 * and gives libgdx a switch that always returns it, so it is created only once. Touches reach it
 * before normal dispatch, and onDestroy unregisters it.
 */
package com.solrinia.graphics.backend;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.badlogic.gdx.backends.android.AndroidApplication;

/**
 * Shows a LiveWallpaper renderer in an ordinary activity, on libgdx's Android application.
 */
public abstract class LWPDebugApplication extends AndroidApplication {
	private LiveWallpaper renderer;
	private SharedPreferences sharedPrefs;

	public void initialize(boolean useGL2, final LiveWallpaper renderer, SharedPreferences sharedPrefs) {
		this.renderer = renderer;
		this.sharedPrefs = sharedPrefs;
		sharedPrefs.registerOnSharedPreferenceChangeListener(renderer);
		initialize(new RendererSwitch() {
			@Override
			protected LiveWallpaper shown() {
				return renderer;
			}
		}, useGL2);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		renderer.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		// Needs initialize to have run, or sharedPrefs is null here.
		sharedPrefs.unregisterOnSharedPreferenceChangeListener(renderer);
		super.onDestroy();
	}
}

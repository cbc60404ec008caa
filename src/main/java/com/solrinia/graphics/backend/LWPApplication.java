/*
 * Runs one libgdx wallpaper application for all engines. The switch asks for the renderer of the
 * engine libgdx has linked, so the renderer drawn follows whichever engine is shown. Each engine
 * forwards visibility, home-screen offsets and touches to its own renderer, and keeps it
 * registered for preference changes from construction until onDestroy.
 */
package com.solrinia.graphics.backend;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

/**
 * A live wallpaper service on libgdx's: each engine has a renderer of its own, and the one libgdx
 * application that the engines share draws the renderer of the engine shown.
 */
public abstract class LWPApplication extends AndroidLiveWallpaperService {
	private AndroidApplicationConfiguration config;

	private final RendererSwitch listener = new RendererSwitch() {
		@Override
		protected LiveWallpaper shown() {
			// Every engine must be an LWPEngine, or this cast fails.
			return ((LWPEngine) linkedEngine).renderer;
		}
	};

	public abstract boolean useGL2IfAvailable();

	/** Called before super.onCreate(). */
	public void initialize() {
		config = new AndroidApplicationConfiguration();
		// useGL20 takes effect when onCreateApplication hands this config to libgdx.
		config.useGL20 = useGL2IfAvailable();
	}

	@Override
	public void onCreateApplication() {
		initialize(listener, config);
	}

	public class LWPEngine extends AndroidWallpaperEngine {
		final LiveWallpaper renderer;
		private final SharedPreferences sharedPrefs;

		public LWPEngine(LiveWallpaper renderer, SharedPreferences sharedPrefs) {
			this.renderer = renderer;
			this.sharedPrefs = sharedPrefs;
			sharedPrefs.registerOnSharedPreferenceChangeListener(renderer);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this, the engine's onTouchEvent receives no events.
			setTouchEventsEnabled(true);
			renderer.setIsPreview(isPreview());
		}

		@Override
		public void onResume() {
			// The renderer is marked shown before the engine resumes, and is marked hidden only
			// after the engine has paused.
			renderer.onVisibilityChanged(true);
			super.onResume();
		}

		@Override
		public void onPause() {
			super.onPause();
			renderer.onVisibilityChanged(false);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			renderer.xOffset = xOffset;
			renderer.yOffset = yOffset;
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			renderer.onTouchEvent(event);
		}

		@Override
		public void onDestroy() {
			sharedPrefs.unregisterOnSharedPreferenceChangeListener(renderer);
			super.onDestroy();
		}
	}
}

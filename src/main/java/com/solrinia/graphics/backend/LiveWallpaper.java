package com.solrinia.graphics.backend;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.badlogic.gdx.ApplicationListener;
import com.solrinia.graphics.Timer;

/**
 * A renderer that LWPApplication's engines and LWPDebugApplication run on libgdx's GL thread. Its
 * timer is capped at the frame rate given, it follows the home-screen offsets, and it frees its GL
 * objects while hidden and builds them again, through create and loadTextures, once shown.
 */
public abstract class LiveWallpaper implements ApplicationListener, Timer.FPSListener,
		SharedPreferences.OnSharedPreferenceChangeListener {
	protected final Timer timer;

	/** The home-screen offsets, 0 to 1; 0.5 is the middle screen. */
	public float xOffset = 0.5f, yOffset = 0.5f;

	private volatile boolean hidden;
	private boolean released;
	private boolean started;

	/**
	 * @param sharedPrefs the preferences this renderer follows; its engine or activity registers it
	 *        for their changes
	 */
	protected LiveWallpaper(SharedPreferences sharedPrefs, int maxFps) {
		timer = new Timer(maxFps);
		timer.setListener(this);
	}

	protected abstract boolean areTexturesLoaded();

	protected abstract void loadTextures();

	public abstract void draw();

	/** Frees the GL objects; create builds them again. */
	public abstract void release();

	public abstract void setIsPreview(boolean isPreview);

	public abstract void onTouchEvent(MotionEvent event);

	/** Called on the GL thread right after create; only the first call starts the timer. */
	void onCreated() {
		if (!started) {
			started = true;
			timer.start();
		}
	}

	/** Called as the engine or activity is shown or hidden; the timer stays paused while hidden. */
	public void onVisibilityChanged(boolean visible) {
		hidden = !visible;
		timer.onVisibilityChanged(visible);
	}

	@Override
	public void render() {
		if (hidden) {
			free();
			return;
		}
		if (released) {
			released = false;
			create();
		}
		timer.updateTime();
		if (!areTexturesLoaded()) loadTextures();
		if (!timer.paused) draw();
		timer.limitFPS();
	}

	private void free() {
		if (!released) {
			released = true;
			release();
		}
	}

	@Override
	public void pause() {
		onVisibilityChanged(false);
		free();
	}

	@Override
	public void resume() {
		onVisibilityChanged(true);
	}
}

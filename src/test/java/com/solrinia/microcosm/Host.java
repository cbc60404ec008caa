package com.solrinia.microcosm;

import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGL10;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.solrinia.stubs.RecordingGL;

import org.junit.Assume;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

/**
 * Plays the host's part under Robolectric: Android's, which starts the wallpaper's engine or the
 * debug activity, and the GL thread's, which Robolectric lacks, over the stubs/ GL stand-in.
 */
public final class Host {
	public static final int WIDTH = 480, HEIGHT = 800;

	public final RecordingGL gl = new RecordingGL();
	public ApplicationListener listener;
	public LWService service;
	public WallpaperService.Engine engine;
	public ActivityController<DebugActivity> activity;

	/** libgdx 0.9.9's natives exist for x86 only: tests that need them skip elsewhere. */
	public static void assumeNatives() {
		Assume.assumeTrue("libgdx 0.9.9 has natives for x86 only",
				System.getProperty("os.arch").matches("amd64|x86_64|x86|i386"));
		GdxNativesLoader.load();
	}

	/** Gdx.gl and Gdx.gl10 become libgdx's AndroidGL10 over the stand-in, as libgdx's graphics sets them. */
	public Host() {
		AndroidGL10 gl10 = new AndroidGL10(gl.gl);
		Gdx.gl = gl10;
		Gdx.gl10 = gl10;
		Gdx.gl11 = null;
	}

	/** Creates the service and an engine, attached, its surface created and sized, and shown. */
	public Host wallpaper(boolean preview) throws Exception {
		service = Robolectric.setupService(LWService.class);
		engine = service.onCreateEngine();
		// What attach sets before onCreate: the wrapper that tells isPreview.
		Object wrapper = allocate(Class.forName(WallpaperService.class.getName() + "$IWallpaperEngineWrapper"));
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
		SurfaceHolder holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, WIDTH, HEIGHT);
		setVisible(true);
		return startGL(service.getLiveWallpaper().getApplicationListener());
	}

	/** Starts DebugActivity as Android does. */
	public Host debugActivity() {
		activity = Robolectric.buildActivity(DebugActivity.class).setup();
		return startGL(activity.get().getApplicationListener());
	}

	/** Reports the engine's visibility as WallpaperService does. */
	public void setVisible(boolean visible) {
		ReflectionHelpers.setField(engine, "mReportedVisible", visible);
		engine.onVisibilityChanged(visible);
	}

	/**
	 * Shows the engine again. libgdx's resume then waits for its GL thread to take the resume up,
	 * which a second thread plays here; the GL thread then calls the listener's resume.
	 */
	public void show() throws Exception {
		Object graphics = ReflectionHelpers.getField(service.getLiveWallpaper(), "graphics");
		Object synch = ReflectionHelpers.getField(graphics, "synch");
		Thread glThread = new Thread(() -> {
			while (true) {
				synchronized (synch) {
					if ((Boolean) ReflectionHelpers.getField(graphics, "resume")) {
						ReflectionHelpers.setField(graphics, "resume", false);
						synch.notifyAll();
						return;
					}
				}
				Thread.yield();
			}
		});
		glThread.start();
		setVisible(true);
		glThread.join();
		listener.resume();
	}

	/** The GL thread's first calls once the surface is there: create, then resize. */
	private Host startGL(ApplicationListener listener) {
		this.listener = listener;
		listener.create();
		listener.resize(WIDTH, HEIGHT);
		return this;
	}

	/** One frame on the GL thread, recorded afresh. */
	public RecordingGL frame() {
		gl.clear();
		listener.render();
		return gl;
	}

	/** The number of particle quads drawn in the recorded frame: six indices each. */
	public int quads() {
		int indices = 0;
		for (RecordingGL.Call call : gl.calls("glDrawElements")) indices += (Integer) call.args[1];
		return indices / 6;
	}

	private static Object allocate(Class<?> type) throws Exception {
		Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		field.setAccessible(true);
		Object unsafe = field.get(null);
		return unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type);
	}
}

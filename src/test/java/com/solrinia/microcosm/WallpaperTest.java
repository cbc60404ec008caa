/*
 * Runs the wallpaper through Host and checks each frame by the order and arguments of its recorded
 * GL calls. setUp skips every test off x86, loads the natives, and opens the default shared
 * preferences, which the running wallpaper reads; a commit between two frames therefore shows in
 * the second. The renderer's world, its particles and the spawn list are read by reflection under
 * their field names.
 */
package com.solrinia.microcosm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.badlogic.gdx.graphics.GL10;
import com.solrinia.stubs.RecordingGL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The wallpaper as Android runs it: LWService's engine, with the GL thread played on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		Host.assumeNatives();
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The sky: four quarters turned 0, 90, 180 and 270 degrees about X, tinted; then the cells. */
	private static void assertSkyThenCells(RecordingGL gl, float[] tint, int perBox, Host host) {
		List<RecordingGL.Call> calls = gl.calls;
		int sky = 0, firstQuads = -1;
		// NaN makes a draw that comes before any rotation fail the angle check.
		float lastAngle = Float.NaN;
		for (int i = 0; i < calls.size(); i++) {
			RecordingGL.Call call = calls.get(i);
			if (call.name.equals("glRotatef")) lastAngle = (Float) call.args[0];
			if (call.name.equals("glDrawArrays")) {
				assertEquals(GL10.GL_TRIANGLES, call.args[0]);
				// The post-increment expects 0, 90, 180 and 270 degrees for the first through
				// fourth sky draws.
				assertEquals(90f * sky++, lastAngle, 0f);
			}
			// Records how many sky draws came before the first cell draw; it is set only once.
			if (call.name.equals("glDrawElements") && firstQuads < 0) firstQuads = sky;
		}
		assertEquals(4, sky);
		assertEquals("cells after the sky", 4, firstQuads);
		RecordingGL.Call color = gl.calls("glColor4f").get(0);
		for (int i = 0; i < 4; i++) assertEquals(tint[i], (Float) color.args[i], 1e-6f);
		// Cells come in boxes of the particle setting divided by 24, rounded down; with 600 that
		// is 25, so 50 or 75 quads pass, but 60 does not.
		assertTrue(host.quads() > 0);
		assertEquals(0, host.quads() % perBox);
	}

	@Test
	public void drawsSkyThenCellsFollowingTheParticleSetting() throws Exception {
		Host host = new Host().wallpaper(false);
		// The expected default tint, each byte divided by 255.
		float[] blue = {0x0B / 255f, 0x2D / 255f, 0xEE / 255f, 1};
		assertSkyThenCells(host.frame(), blue, 600 / 24, host);
		// The running engine picks up the new count on the next frame: 1000 / 24 gives 41 a box.
		prefs.edit().putString(PrefsActivity.TOTAL_PARTICLES, "1000").commit();
		assertSkyThenCells(host.frame(), blue, 1000 / 24, host);
		prefs.edit().putString(PrefsActivity.TOTAL_PARTICLES, "150").commit();
		assertSkyThenCells(host.frame(), blue, 150 / 24, host);
	}

	@Test
	public void settingsChangeTintsTheRunningSky() throws Exception {
		Host host = new Host().wallpaper(false);
		host.frame();
		// 0xFF00FF00 tints the sky {0, 1, 0, 1}.
		prefs.edit().putInt(PrefsActivity.BG_COLOR, 0xFF00FF00).commit();
		assertSkyThenCells(host.frame(), new float[] {0, 1, 0, 1}, 600 / 24, host);
	}

	@Test
	public void homeScreenOffsetPansTheCamera() throws Exception {
		// Set before the engine starts, so that only the home-screen offset moves the camera.
		prefs.edit().putBoolean(PrefsActivity.CAM_ROCK, false).commit();
		Host host = new Host().wallpaper(false);
		host.engine.onOffsetsChanged(1f, 0, 0.25f, 0, 480, 0);
		List<RecordingGL.Call> moves = host.frame().calls("glTranslatef");
		// The camera's move is the frame's last translation: -pos.x, and an offset of 1 pans by 6.
		assertEquals(-6f, (Float) moves.get(moves.size() - 1).args[0], 1e-4f);
	}

	@Test
	public void hiddenFreesAndStopsThenShownRebuildsAndDraws() throws Exception {
		Host host = new Host().wallpaper(false);
		host.frame();
		// After hiding, the next frame deletes three textures and neither clears nor draws.
		host.setVisible(false);
		RecordingGL gl = host.frame();
		assertEquals(3, gl.calls("glDeleteTextures").size());
		assertTrue(gl.calls("glClear").isEmpty());
		assertTrue(gl.calls("glDrawElements").isEmpty());

		// show() completes the resume handshake; the next frame then generates the three textures
		// again and draws.
		host.show();
		gl = host.frame();
		assertEquals(3, gl.calls("glGenTextures").size());
		assertFalse(gl.calls("glClear").isEmpty());
		assertTrue(host.quads() > 0);
	}

	private static float widest(Host host) {
		// Reads engine.renderer.world.particles.particle; a rename of any of these fields breaks
		// this lookup.
		Object world = ReflectionHelpers.getField(ReflectionHelpers.getField(host.engine, "renderer"), "world");
		Particle[] particles = ReflectionHelpers.getField(ReflectionHelpers.getField(world, "particles"), "particle");
		float widest = 0;
		for (Particle p : particles) widest = Math.max(widest, Math.abs(p.mPos.x));
		return widest;
	}

	@Test
	public void landscapeWidensTheParticleField() throws Exception {
		prefs.edit().putString(PrefsActivity.TOTAL_PARTICLES, "1000").commit();
		Host host = new Host().wallpaper(false);
		// In portrait with 1000 particles, no cell lies more than 15 from the centre.
		assertTrue(widest(host) <= 15f);
		// Swapping the sides turns the surface to landscape; the next frame rebuilds the field
		// wider.
		host.listener.resize(Host.HEIGHT, Host.WIDTH);
		host.frame();
		// 41 cells a box, each as wide as 1.3 times 15: one is past 15 but for odds of 1 in 40000.
		assertTrue(widest(host) > 15f);
	}

	@Test
	public void tapSpawnsNothingWhileTouchIsOff() throws Exception {
		Host host = new Host().wallpaper(false);
		host.frame();
		// A tap lifted at the centre of the 480 by 800 surface.
		host.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 240, 400, 0));
		host.frame();
		Object world = ReflectionHelpers.getField(ReflectionHelpers.getField(host.engine, "renderer"), "world");
		List<?> spawned = ReflectionHelpers.getField(ReflectionHelpers.getField(world, "particles"), "mSpawn");
		assertTrue(spawned.isEmpty());
		// The default settings leave touch off, which is why the spawn list stays empty.
		assertFalse(Settings.mTouchEnabled);
	}

	@Test
	public void debugActivityDrawsTheSameFrames() {
		// The debug activity runs the same listener, so it draws the same default sky and 25 quads
		// a box.
		Host host = new Host().debugActivity();
		float[] blue = {0x0B / 255f, 0x2D / 255f, 0xEE / 255f, 1};
		assertSkyThenCells(host.frame(), blue, 600 / 24, host);
	}
}

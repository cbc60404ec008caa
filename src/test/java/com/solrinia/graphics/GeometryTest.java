/*
 * Checks the math that the camera and sky depend on: the direction of Vector3 rotations,
 * CameraBase culling before and after a pitch, Camera's glide between home-screen offsets
 * (including after ten days of running), and the winding and extent of every triangle in the sky
 * model. The camera tests call update directly with offsets and, where needed, a Timer whose
 * elapsed times are set by hand.
 */
package com.solrinia.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.backends.android.AndroidGL10;
import com.solrinia.microcosm.Camera;
import com.solrinia.microcosm.Settings;
import com.solrinia.stubs.RecordingGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.FloatBuffer;

/** The rules the camera and the sky rest on. */
@RunWith(RobolectricTestRunner.class)
public class GeometryTest {
	private static void assertVector(float x, float y, float z, Vector3 v) {
		// 1e-6 allows for float error in sin and cos at a quarter turn, where cos is not exactly
		// 0.
		assertEquals(x, v.x, 1e-6f);
		assertEquals(y, v.y, 1e-6f);
		assertEquals(z, v.z, 1e-6f);
	}

	@Test
	public void rotationsAreRightHanded() {
		float quarter = (float) Math.PI / 2;
		assertVector(0, 0, 1, new Vector3(0, 1, 0).rotateX(quarter));
		assertVector(1, 0, 0, new Vector3(0, 0, 1).rotateY(quarter));
		assertVector(0, 1, 0, new Vector3(1, 0, 0).rotateZ(quarter));
		// About a unit axis: the same turn as rotateX.
		assertVector(0, 0, 1, new Vector3(0, 1, 0).rotate(Vector3.X, 1, 0));
		assertVector(1, 0, 0, new Vector3(0, 0, 1).rotate(Vector3.Y, 1, 0));
	}

	@Test
	public void pitchedCameraCullsWhatLiesOutsideItsView() {
		CameraBase camera = new CameraBase(true, false) {
			@Override
			protected void updateVectors(Timer timer, float xOffset, float yOffset) {
			}
		};
		Vector3 ahead = new Vector3(0, 0, -10), above = new Vector3(0, 10, 0);
		// Unpitched, the camera looks along -Z, so a point 10 ahead on -Z is seen and a point 10
		// above is not.
		camera.update(null, 0, 0);
		assertTrue(camera.checkVisibility(ahead, 1));
		assertFalse(camera.checkVisibility(above, 1));
		// Pitched up a quarter turn the camera looks along +Y.
		camera.xang = 90;
		// xang is in degrees, so 90 is a quarter turn up.
		camera.update(null, 0, 0);
		assertFalse(camera.checkVisibility(ahead, 1));
		assertTrue(camera.checkVisibility(above, 1));
		assertFalse(camera.checkVisibility(new Vector3(0, -10, 0), 1));
		// A sphere reaching into the view stays.
		assertTrue(camera.checkVisibility(ahead, 10));
	}

	@Test
	public void offsetCatchUpReachesALoopedOffset() throws Exception {
		Settings.mCamRock = false;
		Timer timer = new Timer(35);
		timer.start();
		Camera camera = new Camera();
		timer.updateTime();
		camera.update(timer, 0, 0);
		// Offset 0 maps to x -6 and offset 1 to x 6, that is (offset - 0.5) * 12.
		assertEquals(-6f, camera.pos.x, 1e-4f);
		// A swipe from the last home screen loops to the first: the pan glides there, not jumps.
		timer.updateTime();
		camera.update(timer, 1, 0);
		// Right after the swipe to offset 1, the camera is still short of 6.
		assertTrue(camera.pos.x < 6f);
		long end = System.currentTimeMillis() + 5000;
		// Gives the glide up to five seconds of real time, 20 ms a frame.
		while (camera.pos.x < 6f && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			timer.updateTime();
			camera.update(timer, 1, 0);
		}
		assertEquals(6f, camera.pos.x, 1e-4f);
		// Ten days on, a 16 ms frame still steps the glide (0.4 a second at its start) and the flight.
		long days = 10L * 24 * 60 * 60 * 1000;
		// A nonzero flight speed, so the z check below has motion to see.
		Settings.mCamSpeed = 0.00015f;
		camera = new Camera();
		// Both times are set to ten days, 864,000,000 ms, with no real waiting.
		timer.elapsedModified = timer.elapsedTimeMillis = days;
		camera.update(timer, 0, 0);
		float z = camera.pos.z;
		timer.elapsedModified = timer.elapsedTimeMillis = days + 16;
		camera.update(timer, 1, 0);
		// (0.4 * 0.016 - 0.5) * 12 = -5.9232: 16 ms at 0.4 offset a second moves x about 0.077
		// from -6.
		assertEquals((0.4f * 0.016f - 0.5f) * 12, camera.pos.x, 1e-3f);
		assertTrue("the camera stood still", Math.abs(camera.pos.z - z) > 0.01f);
	}

	@Test
	public void skyFacesAreSeenFromInside() {
		RecordingGL gl = new RecordingGL();
		WavefrontMesh sky = new WavefrontMesh(RuntimeEnvironment.getApplication(), "microcosm2.obj", null,
				new Vector3[] {new Vector3()}, new Vector3[] {Vector3.X}, new float[] {0});
		sky.draw(new AndroidGL10(gl.gl), null, null);
		// The recorded vertex buffer: three floats per vertex, with the triangles in order.
		FloatBuffer v = (FloatBuffer) gl.calls("glVertexPointer").get(0).args[3];
		int count = (Integer) gl.calls("glDrawArrays").get(0).args[2];
		assertTrue(count > 0);
		for (int t = 0; t < count; t += 3) {
			Vector3 a = vertex(v, t), b = vertex(v, t + 1), c = vertex(v, t + 2);
			Vector3 ab = new Vector3().set(b).minus(a), ac = new Vector3().set(c).minus(a);
			// Counter-clockwise front faces: the normal (ab x ac) points toward the X axis.
			Vector3 normal = new Vector3(ab.y * ac.z - ab.z * ac.y, ab.z * ac.x - ab.x * ac.z, ab.x * ac.y - ab.y * ac.x);
			// Three times the centroid with x dropped, so it points from the X axis toward the
			// triangle.
			Vector3 outward = new Vector3(0, a.y + b.y + c.y, a.z + b.z + c.z);
			assertTrue("triangle " + t / 3 + " faces inward", normal.dot(outward) < 0);
			for (Vector3 p : new Vector3[] {a, b, c}) {
				assertTrue("around the camera", new Vector3(0, p.y, p.z).getLength() > 1);
				assertTrue("inside the far plane", p.getLength() < 200);
			}
		}
	}

	private static Vector3 vertex(FloatBuffer v, int i) {
		return new Vector3(v.get(3 * i), v.get(3 * i + 1), v.get(3 * i + 2));
	}
}

/*
 * Drives QuadBatch, QuadMesh, QuadCache, Particles, FPSOverlay and AndroidTexture against the
 * RecordingGL held by Host, then checks the recorded calls. Vertex floats are read from the buffer
 * last passed to glVertexPointer and indices from glDrawElements, while texture uploads are caught
 * through a Robolectric shadow of GLUtils. Quad checks read a quad's first vertex position and its
 * packed colour. Every test except the texture one calls Host.assumeNatives first.
 */
package com.solrinia.graphics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.opengl.GLUtils;
import android.preference.PreferenceManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.backends.android.AndroidGL11;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.GL11;
import com.solrinia.microcosm.Host;
import com.solrinia.microcosm.Particles;
import com.solrinia.microcosm.Settings;
import com.solrinia.stubs.RecordingGL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/** The library's drawing classes, read from what reaches the GL stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DrawingTest.ShadowGLUtils.class)
public class DrawingTest {
	/** Records the size of each texture level that GLUtils uploads. */
	@Implements(GLUtils.class)
	public static class ShadowGLUtils {
		/**
		 * Static, so it outlives each test; the texture test clears it before loading.
		 */
		static final List<String> levels = new ArrayList<String>();

		@Implementation
		protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
			levels.add(level + ":" + bitmap.getWidth() + "x" + bitmap.getHeight());
		}
	}

	private static final Quad UNIT = new Quad(0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0);
	private Host host;

	@Before
	public void setUp() {
		host = new Host();
		// Mesh asks the application's graphics whether GL 2.0 is there: here, as under GL10, it is not.
		Gdx.graphics = (Graphics) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Graphics.class},
				(proxy, method, args) -> method.getName().equals("isGL20Available") ? false : null);
	}

	/** The vertex data last pointed at: position, colour and texture floats, VERTEX_SIZE each. */
	private FloatBuffer vertices() {
		// duplicate leaves the recorded buffer's position alone but resets byte order to
		// big-endian, so native order has to be set again before the floats are read.
		ByteBuffer bytes = ((ByteBuffer) host.gl.calls("glVertexPointer").get(0).args[3]).duplicate();
		bytes.order(ByteOrder.nativeOrder()).position(0);
		return bytes.asFloatBuffer();
	}

	private short[] indicesDrawn() {
		RecordingGL.Call draw = host.gl.calls("glDrawElements").get(0);
		ShortBuffer buffer = ((ShortBuffer) draw.args[3]).duplicate();
		buffer.position(0);
		// args[1] is the index count passed to glDrawElements, six per quad.
		short[] indices = new short[(Integer) draw.args[1]];
		buffer.get(indices);
		return indices;
	}

	private void assertQuadAt(int quad, float x, float y, Color color) {
		FloatBuffer v = vertices();
		// QUAD_SIZE floats per quad. x is at offset 0, y at 1, and the colour packed into one
		// float at 3, which is compared exactly.
		int at = quad * QuadBatch.QUAD_SIZE;
		assertEquals(x, v.get(at), 1e-6f);
		assertEquals(y, v.get(at + 1), 1e-6f);
		assertEquals(color.toFloatBits(), v.get(at + 3), 0f);
	}

	@Test
	public void quadBatchDrawsQueuedQuadsInOneIndexedCall() {
		Host.assumeNatives();
		QuadBatch batch = new QuadBatch(10);
		batch.beginQueue();
		batch.setColor(Color.RED);
		batch.translate(1, 2, 0);
		batch.queueDraw(UNIT);
		batch.pushTranslation();
		batch.translate(10, 0, 0);
		batch.queueDraw(UNIT);
		batch.popTranslation();
		batch.queueDraw(UNIT);
		batch.endQueue(Gdx.gl10, GL10.GL_SRC_ALPHA, GL10.GL_ONE);

		assertArrayEquals(new Object[] {GL10.GL_SRC_ALPHA, GL10.GL_ONE}, host.gl.calls("glBlendFunc").get(0).args);
		// Quad n uses vertices 4n to 4n+3 as two triangles: n, n+1, n+2 and n+2, n+3, n.
		assertArrayEquals(new short[] {0, 1, 2, 2, 3, 0, 4, 5, 6, 6, 7, 4, 8, 9, 10, 10, 11, 8}, indicesDrawn());
		assertQuadAt(0, 1, 2, Color.RED);
		// The second quad is (1, 2) moved 10 in x, and the pop then restores (1, 2) for the third
		// quad.
		assertQuadAt(1, 11, 2, Color.RED);
		assertQuadAt(2, 1, 2, Color.RED);
	}

	@Test
	public void quadBatchTranslationStackAtItsBottomAndFullDepth() {
		Host.assumeNatives();
		QuadBatch batch = new QuadBatch(10);
		batch.beginQueue();
		// Popping at the bottom zeroes the base entry.
		batch.translate(5, 0, 0);
		batch.popTranslation();
		batch.queueDraw(UNIT);
		// Five entries deep, a sixth push stays on the last one, which the next pop leaves.
		batch.translate(1, 0, 0);
		for (int i = 0; i < 5; i++) batch.pushTranslation();
		batch.translate(1, 0, 0);
		batch.queueDraw(UNIT);
		batch.popTranslation();
		batch.queueDraw(UNIT);
		batch.endQueue(Gdx.gl10, GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Trace: translate 5 then pop gives 0 for quad 0. Translate 1 gives 1, the pushes keep it,
		// one more translate gives 2 for quad 1, and the pop returns 1 for quad 2.
		assertQuadAt(0, 0, 0, Color.WHITE);
		assertQuadAt(1, 2, 0, Color.WHITE);
		assertQuadAt(2, 1, 0, Color.WHITE);
	}

	@Test
	public void fullQuadBatchDropsFurtherQuads() {
		Host.assumeNatives();
		QuadBatch batch = new QuadBatch(2);
		batch.beginQueue();
		for (int i = 0; i < 3; i++) batch.queueDraw(UNIT);
		batch.endQueue(Gdx.gl10, GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// With capacity two, only two quads of six indices each are drawn, so 12.
		assertEquals(12, indicesDrawn().length);
	}

	@Test
	public void quadMeshDrawsCopiesInOneColourOrOnePerQuad() {
		Host.assumeNatives();
		Vector3[] pos = {new Vector3(0, 0, 0), new Vector3(3, 0, 0)};
		new QuadMesh(new QuadBatch(10), UNIT, pos, new Vector3[] {Vector3.Z, Vector3.Z}, new float[] {0, 90},
				Color.GREEN).draw(Gdx.gl10, null, null);
		assertQuadAt(0, 0, 0, Color.GREEN);
		// Corner 1, (0, 1), turned a quarter about Z lands on (-1, 0), then moves by 3.
		assertEquals(2f, vertices().get(QuadBatch.QUAD_SIZE + QuadBatch.VERTEX_SIZE), 1e-6f);
		assertEquals(12, indicesDrawn().length);

		// Clears the recorded calls so the lookups below find the second mesh's calls.
		host.gl.clear();
		new QuadMesh(new QuadBatch(10), UNIT, pos, new Color[] {Color.RED, Color.BLUE}, GL10.GL_ONE, GL10.GL_ONE)
				.draw(Gdx.gl10, null, null);
		assertQuadAt(0, 0, 0, Color.RED);
		assertQuadAt(1, 3, 0, Color.BLUE);
		assertArrayEquals(new Object[] {GL10.GL_ONE, GL10.GL_ONE}, host.gl.calls("glBlendFunc").get(0).args);
	}

	@Test
	public void quadCacheDrawsItsFixedQuadsInOneCall() {
		Host.assumeNatives();
		// Gdx.gl11 wraps the same recorded GL, so buffer-object calls made through it are recorded
		// too.
		Gdx.gl11 = new AndroidGL11(host.gl.gl);
		QuadCache cache = new QuadCache(Gdx.gl10, UNIT, new Vector3[] {new Vector3(0, 0, 0), new Vector3(0, 5, 0)},
				GL10.GL_SRC_ALPHA, GL10.GL_ONE, Color.RED);
		// Drops the calls recorded so far, so the lookups below only see calls made from here on.
		host.gl.clear();
		cache.draw(Gdx.gl10, null, null);
		assertArrayEquals(new Object[] {GL10.GL_SRC_ALPHA, GL10.GL_ONE}, host.gl.calls("glBlendFunc").get(0).args);
		// Drawn from the index buffer object bound at the draw, from its start.
		int bound = 0;
		for (RecordingGL.Call call : host.gl.calls) {
			if (call.name.equals("glDrawElements")) break;
			// Keeps the last buffer bound to GL_ELEMENT_ARRAY_BUFFER before the first
			// glDrawElements; 0 means none was bound.
			if (call.name.equals("glBindBuffer") && call.args[0].equals(GL11.GL_ELEMENT_ARRAY_BUFFER)) bound = (Integer) call.args[1];
		}
		assertTrue("no index buffer bound", bound != 0);
		// The final 0 is an offset into the bound buffer, not a client-side array.
		assertArrayEquals(new Object[] {GL10.GL_TRIANGLES, 12, GL10.GL_UNSIGNED_SHORT, 0}, host.gl.calls("glDrawElements").get(0).args);
		ShortBuffer held = ((ByteBuffer) host.gl.calls("glBufferData").get(0).args[2]).duplicate().order(ByteOrder.nativeOrder()).asShortBuffer();
		short[] indices = new short[12];
		held.get(indices);
		assertArrayEquals(new short[] {0, 1, 2, 2, 3, 0, 4, 5, 6, 6, 7, 4}, indices);
		assertQuadAt(0, 0, 0, Color.RED);
		assertQuadAt(1, 0, 5, Color.RED);
		cache.dispose();
		// dispose frees the cache's GL buffers through a single glDeleteBuffers call.
		assertEquals(1, host.gl.calls("glDeleteBuffers").size());
	}

	@Test
	public void cellsKeepTurningAfterDaysOfRunning() {
		Host.assumeNatives();
		new Settings(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
		Particles cells = new Particles(new QuadBatch(1), new Vector3[] {new Vector3()}, 1, 1, 1, 1);
		// updateVectors does nothing, so only the timer's time moves the cell.
		CameraBase still = new CameraBase(false, false) {
			@Override
			protected void updateVectors(Timer timer, float xOffset, float yOffset) {
			}
		};
		Timer timer = new Timer(35);
		float[] corner = new float[2];
		for (int frame = 0; frame < 2; frame++) {
			// Ten days in, then one 16 ms frame later.
			timer.elapsedTimeMillis = 10L * 24 * 60 * 60 * 1000 + 16 * frame;
			cells.draw(Gdx.gl10, timer, still);
			// The x of the cell's first vertex, read again from the buffer after each draw.
			corner[frame] = vertices().get(0);
		}
		assertTrue("the cell stood still", corner[0] != corner[1]);
	}

	@Test
	public void fpsOverlayDrawsTheRateWithLeadingZerosBlank() {
		Host.assumeNatives();
		RecordingGL gl = host.gl;
		List<Float> glyphs = new ArrayList<Float>();
		FloatBuffer[] texCoords = new FloatBuffer[1];
		// Reads the glyph's u as each glyph is drawn, since the overlay reuses one buffer.
		javax.microedition.khronos.opengles.GL10 reader = (javax.microedition.khronos.opengles.GL10) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] {javax.microedition.khronos.opengles.GL10.class},
				(proxy, method, args) -> {
					if (method.getName().equals("glTexCoordPointer")) texCoords[0] = (FloatBuffer) args[3];
					// Dividing u by CHAR_SIZE turns it into the glyph's cell number.
					if (method.getName().equals("glDrawArrays")) glyphs.add(texCoords[0].get(0) / FPSOverlay.CHAR_SIZE);
					// Passes every call on, so gl still records calls such as glOrthof.
					return method.invoke(gl.gl, args);
				});
		FPSOverlay overlay = new FPSOverlay();
		overlay.updateViewSize(480, 800);
		overlay.updateFPS(7);
		overlay.draw(new com.badlogic.gdx.backends.android.AndroidGL10(reader), null, null);
		// updateViewSize(480, 800) gives an orthographic view of 0 to 480 by 0 to 800, with depth
		// -1 to 1.
		assertArrayEquals(new Object[] {0f, 480f, 0f, 800f, -1f, 1f}, gl.calls("glOrthof").get(0).args);
		// "007.fps": two blanks (cell 10), 7, the dot as a blank, then f, p and s.
		float[] expected = {10, 10, 7, 10, 11, 12, 13};
		assertEquals(expected.length, glyphs.size());
		for (int i = 0; i < expected.length; i++) assertEquals(expected[i], glyphs.get(i), 1e-4f);
	}

	@Test
	public void androidTextureUploadsMipmapLevelsAndFreesItsName() {
		ShadowGLUtils.levels.clear();
		AndroidTexture texture = new AndroidTexture(RuntimeEnvironment.getApplication(),
				com.solrinia.microcosm.R.drawable.ic_launcher, true);
		assertEquals(1, host.gl.calls("glGenTextures").size());
		// A 48 by 48 image halves down to 1 by 1, giving six levels, 0 to 5.
		assertEquals("[0:48x48, 1:24x24, 2:12x12, 3:6x6, 4:3x3, 5:1x1]", ShadowGLUtils.levels.toString());
		Object name = host.gl.calls("glBindTexture").get(0).args[1];
		texture.setFilter(AndroidTexture.TextureFilter.MipMap, AndroidTexture.TextureFilter.Linear);
		// Filter values reach glTexParameterf as floats, so the enum is compared as a float.
		assertEquals((float) GL10.GL_LINEAR_MIPMAP_LINEAR, host.gl.calls("glTexParameterf").get(0).args[2]);
		texture.dispose();
		texture.dispose();
		// The second dispose deletes nothing more, and the one delete names the texture bound at
		// load.
		assertEquals(1, host.gl.calls("glDeleteTextures").size());
		assertEquals(name, ((IntBuffer) host.gl.calls("glDeleteTextures").get(0).args[1]).get(0));
	}
}

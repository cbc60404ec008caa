/*
 * Builds and renders the live scene: a sky mesh, a field of particles that draws through a shared
 * quad batch, a camera and an FPS overlay. Each frame, draw() first updates the camera from the
 * timer and offsets. It then draws the sky with the camera's rotation alone, and the particles
 * after the full camera transform. The update methods re-read the static Settings values, and
 * dispose() releases every owned resource.
 */
package com.solrinia.microcosm;

import android.content.Context;

import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.math.MathUtils;
import com.solrinia.graphics.FPSOverlay;
import com.solrinia.graphics.QuadBatch;
import com.solrinia.graphics.Timer;
import com.solrinia.graphics.Vector3;
import com.solrinia.graphics.WavefrontMesh;

public class World implements Timer.FPSListener
{
	public static final float SPAWN_DISTANCE = 9.0F;
	private static final Vector3 X_AXIS = new Vector3(1, 0, 0);

	/**
	 * The batch is handed to Particles but owned here, so dispose() frees it separately.
	 */
	private QuadBatch mBatch = new QuadBatch(1300);
	private Particles particles;
	private WavefrontMesh skyCylinder;
	private Camera mCamera;
	FPSOverlay fpsOverlay;

	public World(Context c, Settings settings)
	{
		// Four copies of the mesh sit at the origin, rotated about the X axis by 0, 90, 180 and
		// 270 degrees.
		skyCylinder = new WavefrontMesh(c, "microcosm2.obj", null,
			new Vector3[] {new Vector3(0,0,0), new Vector3(0,0,0), new Vector3(0,0,0), new Vector3(0, 0, 0)},
				new Vector3[] {X_AXIS, X_AXIS, X_AXIS, X_AXIS}, new float[] {0, 90, 180, 270});
		skyCylinder.setColor(Settings.mBgColor);
		// Twenty-four anchor positions are given, and the particle setting is divided by 24; for
		// example, 240 gives 10.
		particles = new Particles(mBatch, new Vector3[] {new Vector3(0, 13.324f, -0.248f),
			new Vector3(0, -6.869f, -0.083f),
			new Vector3(-8.7f, -10.097f, 10.014f),
			new Vector3 (8.7f, -17.214f, 19.697f),
			new Vector3(8.7f, -26.235f, 29.711f),
			new Vector3(8.7f, -0.993f, 36.58f),
			new Vector3(0, -10.759f, 36.663f),
			new Vector3(-8.7f, 37.242f, 37.408f),
			new Vector3(0, 34.096f, 25.824f),
			new Vector3(0, 27.059f, 46.744f),
			new Vector3(0, 43.392f, -54.691f),
			new Vector3(4.048f, 24.84f, -34.24f),
			new Vector3(8.7f, 5.923f, -38.388f),
			new Vector3(-8.7f, -12.382f, -37.1f),
			new Vector3(8.7f, -18.103f, -29.521f),
			new Vector3(-8.7f, -33.691f, -34.955f),
			new Vector3(0, -15.242f, -17.508f),
			new Vector3(0, 9.927f, -17.794f),
			new Vector3(-8.7f, 20.653f, 13.382f),
			new Vector3(-8.7f, 15.934f, 37.694f),
			new Vector3(8.7f, -38.41f, 44.129f),
			new Vector3(0, -46.991f, 29.113f),
			new Vector3(0, 15.797f, -36.528f),
			new Vector3(8.34f, 6.066f, 11.665f)},
			15.0f, 8.0f, 8.0f, Settings.mNumParticles /24);

		mCamera = new Camera();

		fpsOverlay = new FPSOverlay();
	}

	public void spawnParticle(Vector3 cameraRelativePosition, long time)
	{
		// Camera pitch is in degrees; convert to radians before rotating
		Vector3 absolutePosition = cameraRelativePosition.rotateX(
			MathUtils.degreesToRadians * mCamera.xang).plus(mCamera.pos);
		particles.spawnParticle(absolutePosition, time);
	}

	public void updateViewSize(int width, int height)
	{
		if (fpsOverlay != null)
		{
			fpsOverlay.updateViewSize(width, height);
		}
	}

	@Override
	public void onNewFPS(int fps)
	{
		if (fpsOverlay != null)
		{
			fpsOverlay.updateFPS(fps);
		}
	}

	public void updateSettings()
	{
		particles.updateSettings();
		skyCylinder.setColor(Settings.mBgColor);
	}

	public void updateWs()
	{
		// Uses the same division by 24 as the constructor, so the total stays near
		// Settings.mNumParticles.
		particles.updateParticleNumber(Settings.mNumParticles / 24);
	}

	public void dispose()
	{
		fpsOverlay.dispose();
		mBatch.dispose();
		particles.dispose();
		skyCylinder.dispose();
	}

	public void draw(GL10 gl, Timer timer, float xOffset, float yOffset, Assets assets)
	{
		mCamera.update(timer, xOffset, yOffset);

		// The sky gets only the camera rotation inside push/pop, so it stays centred on the
		// viewer; the translation at move() applies only to the particles.
		gl.glPushMatrix();
		mCamera.rotateOnly(gl);
		assets.tCylinderBG.bind();
		gl.glEnable(GL10.GL_DITHER);
		skyCylinder.draw(gl, timer, mCamera);
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_DITHER);

		mCamera.move(gl);

		assets.tCell.bind();
		particles.draw(gl, timer, mCamera);
	}
}

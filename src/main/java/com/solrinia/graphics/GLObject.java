/*
 * Common draw and dispose contract, implemented here by FPSOverlay.
 */
package com.solrinia.graphics;

import com.badlogic.gdx.graphics.GL10;

public interface GLObject {
	public abstract void draw (GL10 gl, Timer timer, CameraBase camera);
	public abstract void dispose ();
}

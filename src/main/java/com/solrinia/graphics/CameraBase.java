/*
 * Subclasses place the camera by setting pos and the three angles in updateVectors, and update
 * then rebuilds up to four clipping planes through pos. checkVisibility tests a bounding sphere
 * against the plane pairs enabled in the constructor. move and rotateOnly push the inverse pose
 * onto a fixed-function GL matrix, and unmove and unrotate undo it. The side planes come from
 * updateViewport, so it must run whenever the view size changes.
 */
package com.solrinia.graphics;

import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.math.MathUtils;

public abstract class CameraBase {
	public static final float Y_FOV = 45;
	protected static final float TO_RAD = (float)Math.PI/180;
	
	protected static final Vector3 FORWARD = new Vector3 (0, 0, -1);
	private static final Vector3 TOP_PLANE_NORMAL_AT_ORIGIN = new Vector3 (0, -1, -1);
	private static final Vector3 BOTTOM_PLANE_NORMAL_AT_ORIGIN = new Vector3 (0, 1, -1);
	
	private static final float DELTA_OFFSET_MIN_LOOPING = 0.90f;
	
	public Vector3 pos = new Vector3 (0, 0, 0);
	public float xang = 0, yang = 0, zang = 0; 
	protected Plane frustrumTop = new Plane();
	protected Plane frustrumBottom = new Plane();
	protected Plane frustrumLeft = new Plane();
	protected Plane frustrumRight = new Plane();
	protected Vector3 leftPlaneNormAtOrigin = new Vector3 (0,1,-1);
	protected Vector3 rightPlaneNormAtOrigin = new Vector3 (0,1,-1);
	
	private float previousOffset = 0.5f;
	private float offsetDelta, offsetDisplayed;
	private float offsetVelocity = 0;
	private float offsetMaxVelocity = 1.5f;
	private float offsetMinVelocity = 0.4f;
	private long previousT = 0;
	private boolean catchingUp = false;
	
	private boolean mVerticalFrustrum, mHorizontalFrustrum;
	
	float xFov = Y_FOV;
	
	protected CameraBase(boolean verticalFrustrum, boolean horizontalFrustrum) {
		mVerticalFrustrum = verticalFrustrum;
		mHorizontalFrustrum = horizontalFrustrum;
	}
	
	protected abstract void updateVectors (Timer timer, float xOffset, float yOffset);
	
	public final void update (Timer timer, float xOffset, float yOffset) {
		updateVectors(timer, xOffset, yOffset);
		updateFrustrum();
	}
	
	protected void setHomescreenLoopableXOffsetParams (float maxVel, float minVel) {
		offsetMaxVelocity = maxVel;
		offsetMinVelocity = minVel;
	}
	
	private float deltaTimeSeconds;
	/**
	 * Example: a jump from 0.95 to 0.0 gives delta -0.95 and starts catch-up; velocity is
	 * 1.5*sin(-0.95π) ≈ -0.23 minus the 0.4 minimum, about -0.63 per second. A 16 ms frame then
	 * moves the shown value by about 0.01, to 0.94. t is in milliseconds, given the division by
	 * 1000.
	 */
	protected float getHomescreenLoopableXOffset (long t, float xOffset) {
		deltaTimeSeconds = (t - previousT)/1000f;
		
		// While catching up, new offsets are not checked for jumps; the latest one simply becomes
		// the target.
		if(!catchingUp) {
			offsetDelta = (xOffset - previousOffset);
			
			if(offsetDelta >= DELTA_OFFSET_MIN_LOOPING || -offsetDelta >= DELTA_OFFSET_MIN_LOOPING) {
				catchingUp = true;
			}
			else
				offsetDisplayed = xOffset;
		}
		
		offsetDelta = xOffset - offsetDisplayed;
		
		if(catchingUp) {
			offsetVelocity = offsetMaxVelocity * MathUtils.sin(offsetDelta * MathUtils.PI);
			
			if(offsetDelta == 0) {
				offsetDisplayed = xOffset;
				catchingUp = false;
			}
			else {
				if(offsetDelta < 0)
					offsetVelocity -= offsetMinVelocity;
				else if(offsetDelta > 0)
					offsetVelocity += offsetMinVelocity;
				
				offsetAdder = offsetVelocity * deltaTimeSeconds;
				
				// A step that would reach or pass the target snaps to it and ends catch-up, so the
				// value never overshoots.
				if(Math.abs(offsetAdder) >= Math.abs(offsetDelta)) {
					offsetDisplayed = xOffset;
					catchingUp = false;
				} else {
					offsetDisplayed += offsetAdder;
				}
			}
		}
		
		previousOffset = xOffset;
		
		previousT = t;
		return offsetDisplayed;
	}
	
	private float offsetAdder;
	
	private void updateFrustrum () {
		if(mVerticalFrustrum) {
			// Top and bottom normals turn by xang only and side normals by all three angles; each
			// plane is set from the shared Vector3.vPool vector before the next normal is loaded
			// into it.
			frustrumTop.set(pos, Vector3.vPool.set(TOP_PLANE_NORMAL_AT_ORIGIN).rotateX(xang*TO_RAD).normalize());
			
			frustrumBottom.set(pos, Vector3.vPool.set(BOTTOM_PLANE_NORMAL_AT_ORIGIN).rotateX(xang*TO_RAD).normalize());
		}
		
		if(mHorizontalFrustrum) {
			frustrumLeft.set(pos, Vector3.vPool.set(leftPlaneNormAtOrigin).rotateX(xang*TO_RAD).rotateY(yang*TO_RAD).rotateZ(zang*TO_RAD).normalize());
			
			frustrumRight.set(pos, Vector3.vPool.set(rightPlaneNormAtOrigin).rotateX(xang*TO_RAD).rotateY(yang*TO_RAD).rotateZ(zang*TO_RAD).normalize());
		}
	}
	
	public final boolean checkVisibility (Vector3 center, float radius) {
		// A sphere is rejected only when its center lies more than radius on the negative side of
		// an enabled plane.
		return !(	(mVerticalFrustrum && (frustrumTop.getDistance(center) < -radius || 
						frustrumBottom.getDistance(center) < -radius)) ||
					(mHorizontalFrustrum && (frustrumLeft.getDistance(center) < -radius || 
											frustrumRight.getDistance(center) < -radius)) );
	}
	
	/**
	 * Angles are negated and applied in X, Y, Z order, then the translation by -pos; unmove
	 * applies the opposite steps in reverse order, which restores the matrix.
	 */
	public final void move (GL10 gl) {
		gl.glRotatef(-xang, 1, 0, 0);
		gl.glRotatef(-yang, 0, 1, 0);
		gl.glRotatef(-zang, 0, 0, 1);
		gl.glTranslatef(-pos.x, -pos.y, -pos.z);
	}
	
	public final void rotateOnly (GL10 gl) {
		gl.glRotatef(-xang, 1, 0, 0);
		gl.glRotatef(-yang, 0, 1, 0);
		gl.glRotatef(-zang, 0, 0, 1);
	}
	
	public final void unmove (GL10 gl) {
		gl.glTranslatef(pos.x, pos.y, pos.z);
		gl.glRotatef(zang, 0, 0, 1);
		gl.glRotatef(yang, 0, 1, 0);
		gl.glRotatef(xang, 1, 0, 0);
	}
	
	public final void unrotate (GL10 gl) {
		gl.glRotatef(zang, 0, 0, 1);
		gl.glRotatef(yang, 0, 1, 0);
		gl.glRotatef(xang, 1, 0, 0);
	}
	
	public final void updateViewport (int width, int height) {
		// For example, 480x800 gives 45/800*480 = 27 degrees, so the left normal is FORWARD turned
		// by -63 degrees about Y and the right one by +63.
		xFov  = Y_FOV/height * width;
		leftPlaneNormAtOrigin.set(FORWARD).rotateY((xFov-90f)*TO_RAD);
		rightPlaneNormAtOrigin.set(FORWARD).rotateY((-xFov+90f)*TO_RAD);
	}
}

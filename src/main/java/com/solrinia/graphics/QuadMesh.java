/*
 * Draws every copy of one quad through a shared QuadBatch, one copy per entry of pos. Each draw
 * starts a queue on the batch, sets the color, queues each copy offset by its position, optionally
 * rotated, and ends the queue with this mesh's blend functions, which renders it. All constructors
 * go through init, which keeps the given arrays by reference.
 */
package com.solrinia.graphics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;

public class QuadMesh implements GLObject {
	
	QuadBatch mBatch;
	Quad mQuad = new Quad(0,0,0,0,0,0,0,0,0,0,0,0);
	
	private Vector3[] pos;
	private Vector3[] rotAxes;
	/**
	 * Indexed in step with pos; constructors without rotation axes pass a zero-filled array of
	 * pos.length.
	 */
	public float[] rotAngles;
	
	private int mBlendFuncSrc = GL10.GL_SRC_ALPHA;
	private int mBlendFuncDst = GL10.GL_ONE_MINUS_SRC_ALPHA;
	
	// If there is only one color, colors[] remains null
	private Color mColor;
	// Used when making an array of colors
	private Color[] colors;

	public QuadMesh(QuadBatch batch, Quad quad, Vector3[] pos, Vector3[] rotationAxes, float[] ang, Color color) {
		init(batch, quad, pos, rotationAxes, ang);
		mColor = color;
	}
	
	public QuadMesh(QuadBatch batch, Quad quad, Vector3[] pos, Vector3[] rotationAxes, float[] ang, Color[] colors) {
		init(batch, quad, pos, rotationAxes, ang);
		this.colors = colors;
	}
	
	public QuadMesh(QuadBatch batch, Quad quad, Vector3[] pos, Vector3[] rotationAxes, float[] ang, 
			Color color, int blendFuncSrc, int blendFuncDst) {
		this(batch, quad, pos, rotationAxes, ang, color);
		mBlendFuncSrc = blendFuncSrc;
		mBlendFuncDst = blendFuncDst;
	}
	
	public QuadMesh(QuadBatch batch, Quad quad, Vector3[] pos, Color color, int blendFuncSrc, int blendFuncDst) {
		// A null axes array makes draw take the unrotated branch.
		this(batch, quad, pos, null, new float[pos.length], color, blendFuncSrc, blendFuncDst);
	}
	
	public QuadMesh(QuadBatch batch, Quad quad, Vector3[] pos, Vector3[] rotationAxes, float[] ang, 
			Color[] colors, int blendFuncSrc, int blendFuncDst) {
		this(batch, quad, pos, rotationAxes, ang, colors);
		mBlendFuncSrc = blendFuncSrc;
		mBlendFuncDst = blendFuncDst;
	}
	
	public QuadMesh(QuadBatch batch, Quad quad, Vector3[] pos, Color[] colors, int blendFuncSrc, int blendFuncDst) {
		this(batch, quad, pos, null, new float[pos.length], colors, blendFuncSrc, blendFuncDst);
	}
	
	private void init(QuadBatch batch, Quad quad, Vector3[] pos, Vector3[] rotationAxes, float[] ang) {
		mBatch = batch;
		this.pos = pos;
		this.rotAxes = rotationAxes;
		this.rotAngles = ang;
		mQuad.set(quad);
	}

	@Override
	public void dispose() {
		
	}
	
	/**
	 * Only has an effect when the mesh was built with a single color, and it changes that stored
	 * Color object in place.
	 */
	public void setColor(Color color) {
		if (mColor != null) {
			mColor.set(color);
		}
	}

	@Override
	public void draw(GL10 gl, Timer timer, CameraBase camera) {
		// Resets the batch's write index, translation stack and color to white, so each draw
		// starts with an empty queue.
		mBatch.beginQueue();
		
		if (mColor != null) {
			mBatch.setColor(mColor);
		}
		
		if (rotAxes != null) {
			if (mColor != null) {
				for (int i=0; i<pos.length; i++) {
					// Push copies the current offset into a new slot, translate adds pos[i], and
					// pop goes back, so each copy gets only its own offset: pos (2,0,0) then
					// (0,3,0) stays apart rather than summing to (2,3,0).
					mBatch.pushTranslation();
					mBatch.translate(pos[i]);
					mBatch.queueDraw(mQuad, rotAxes[i], rotAngles[i]);
					mBatch.popTranslation();
				}
			} else {
				for (int i=0; i<pos.length; i++) {
					mBatch.pushTranslation();
					mBatch.translate(pos[i]);
					mBatch.setColor(colors[i]);
					mBatch.queueDraw(mQuad, rotAxes[i], rotAngles[i]);
					mBatch.popTranslation();
				}
			}
		} else {
			if (mColor != null) {
				for (int i=0; i<pos.length; i++) {
					mBatch.pushTranslation();
					mBatch.translate(pos[i]);
					mBatch.queueDraw(mQuad, null, 0);
					mBatch.popTranslation();
				}
			} else {
				for (int i=0; i<pos.length; i++) {
					mBatch.pushTranslation();
					mBatch.translate(pos[i]);
					mBatch.setColor(colors[i]);
					mBatch.queueDraw(mQuad, null, 0);
					mBatch.popTranslation();
				}
			}
		}
		
		
		// Renders only if at least one quad fit in the batch; copies beyond its capacity were
		// dropped.
		mBatch.endQueue(gl, mBlendFuncSrc, mBlendFuncDst);
	}

}

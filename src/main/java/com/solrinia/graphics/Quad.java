/*
 * Holds the four corner vectors of a quadrilateral and applies each transform to all of them in
 * place, returning this so calls can be chained. qPool is one static shared instance, so its
 * contents are whatever its last user left in it.
 */
package com.solrinia.graphics;

import com.badlogic.gdx.math.MathUtils;

public class Quad {
	public static Quad qPool = new Quad(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f);
	
	public Vector3 c0 = new Vector3 (0, 0, 0);
	public Vector3 c1 = new Vector3 (0, 0, 0);
	public Vector3 c2 = new Vector3 (0, 0, 0);
	public Vector3 c3 = new Vector3 (0, 0, 0);
	
	private float sin = 0f, cos = 0f;
	
	/**
	 * Leaves all four corners at the origin.
	 */
	public Quad () {
	}
	
	public Quad (float x0, float y0, float z0, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3) {
		this.c0.set(x0, y0, z0);
		this.c1.set(x1, y1, z1);
		this.c2.set(x2, y2, z2);
		this.c3.set(x3, y3, z3);
	}
	
	public Quad (Quad q) {
		this.set(q);
	}
	
	public Quad (Vector3 c0, Vector3 c1, Vector3 c2, Vector3 c3) {
		this.c0.set(c0);
		this.c1.set(c1);
		this.c2.set(c2);
		this.c3.set(c3);
	}
	
	public Quad set (Quad q) {
		this.c0.set(q.c0);
		this.c1.set(q.c1);
		this.c2.set(q.c2);
		this.c3.set(q.c3);
		return this;
	}
	
	public Quad rotateDegrees (Vector3 rot, float angDeg) {
		// For example, 90 degrees becomes π/2 ≈ 1.571 radians.
		return rotate(rot, (float)Math.PI/180 * angDeg);
	}
	
	public Quad rotate (Vector3 rot, float angRad) {
		// Sine and cosine are computed once here and passed to every corner, rather than
		// recomputed four times.
		sin = MathUtils.sin(angRad);
		cos = MathUtils.cos(angRad);
		
		c0.rotate(rot, sin, cos);
		c1.rotate(rot, sin, cos);
		c2.rotate(rot, sin, cos);
		c3.rotate(rot, sin, cos);
		
		return this;
	}
	
	public Quad rotateX (float angRad) {
		c0.rotateX(angRad);
		c1.rotateX(angRad);
		c2.rotateX(angRad);
		c3.rotateX(angRad);
		return this;
	}
	
	public Quad rotateY (float angRad) {
		c0.rotateY(angRad);
		c1.rotateY(angRad);
		c2.rotateY(angRad);
		c3.rotateY(angRad);
		return this;
	}
	
	public Quad rotateZ (float angRad) {
		c0.rotateZ(angRad);
		c1.rotateZ(angRad);
		c2.rotateZ(angRad);
		c3.rotateZ(angRad);
		return this;
	}
	
	public Quad translate (Vector3 vec) {
		c0.plus(vec);
		c1.plus(vec);
		c2.plus(vec);
		c3.plus(vec);
		return this;
	}
	
	public Quad scale (float multiplier) {
		c0.scale(multiplier);
		c1.scale(multiplier);
		c2.scale(multiplier);
		c3.scale(multiplier);
		return this;
	}
}

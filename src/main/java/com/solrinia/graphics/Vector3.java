package com.solrinia.graphics;

/**
 * A mutable 3D vector. Every transform changes this vector in place and returns it for chaining,
 * as Quad's transforms do. Rotations are right-handed: rotateX turns +Y toward +Z.
 */
public class Vector3 {
	public static final Vector3 X = new Vector3(1, 0, 0);
	public static final Vector3 Y = new Vector3(0, 1, 0);
	public static final Vector3 Z = new Vector3(0, 0, 1);
	public static final Vector3 ZERO = new Vector3(0, 0, 0);

	/**
	 * A shared scratch instance: each use overwrites earlier values, so it must not be held across
	 * calls.
	 */
	public static Vector3 vPool = new Vector3();

	public float x, y, z;

	public Vector3() {
	}

	public Vector3(float x, float y, float z) {
		set(x, y, z);
	}

	public Vector3 set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Vector3 set(Vector3 v) {
		return set(v.x, v.y, v.z);
	}

	public Vector3 plus(float x, float y, float z) {
		return set(this.x + x, this.y + y, this.z + z);
	}

	public Vector3 plus(Vector3 v) {
		return plus(v.x, v.y, v.z);
	}

	public Vector3 minus(Vector3 v) {
		return plus(-v.x, -v.y, -v.z);
	}

	public Vector3 scale(float multiplier) {
		return set(x * multiplier, y * multiplier, z * multiplier);
	}

	public float dot(Vector3 v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public float getLength() {
		return (float) Math.sqrt(dot(this));
	}

	/**
	 * A zero vector stays zero.
	 */
	public Vector3 normalize() {
		float length = getLength();
		return length == 0 ? this : scale(1f / length);
	}

	public Vector3 rotateX(float angRad) {
		float sin = (float) Math.sin(angRad), cos = (float) Math.cos(angRad);
		return set(x, y * cos - z * sin, y * sin + z * cos);
	}

	public Vector3 rotateY(float angRad) {
		float sin = (float) Math.sin(angRad), cos = (float) Math.cos(angRad);
		return set(x * cos + z * sin, y, -x * sin + z * cos);
	}

	public Vector3 rotateZ(float angRad) {
		float sin = (float) Math.sin(angRad), cos = (float) Math.cos(angRad);
		return set(x * cos - y * sin, x * sin + y * cos, z);
	}

	/**
	 * Rotates about the unit vector axis by the angle whose sine and cosine are given (Rodrigues'
	 * formula).
	 */
	public Vector3 rotate(Vector3 axis, float sin, float cos) {
		float along = dot(axis) * (1 - cos);
		return set(x * cos + (axis.y * z - axis.z * y) * sin + axis.x * along,
				y * cos + (axis.z * x - axis.x * z) * sin + axis.y * along,
				z * cos + (axis.x * y - axis.y * x) * sin + axis.z * along);
	}
}

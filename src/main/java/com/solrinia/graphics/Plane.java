package com.solrinia.graphics;

/**
 * A plane through a point with a unit normal. set copies both, so callers may pass the shared
 * Vector3.vPool.
 */
public class Plane {
	private final Vector3 point = new Vector3();
	private final Vector3 normal = new Vector3();

	public Plane set(Vector3 point, Vector3 normal) {
		this.point.set(point);
		this.normal.set(normal);
		return this;
	}

	/**
	 * Signed distance of p, positive on the side the normal points to.
	 */
	public float getDistance(Vector3 p) {
		return (p.x - point.x) * normal.x + (p.y - point.y) * normal.y + (p.z - point.z) * normal.z;
	}
}

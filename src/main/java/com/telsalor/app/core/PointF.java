package com.telsalor.app.core;

/**
 * A point of a drawn gesture, in float coordinates.
 */
public class PointF {
	/**
	 * Private with no setters, so a point never changes after it is built.
	 */
	private float x;
	private float y;

	public PointF(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}

package com.solrinia.graphics;

import com.badlogic.gdx.graphics.Color;

public final class ColorUtil {
	/**
	 * An Android ARGB colour as a new libgdx Color.
	 */
	public static Color toGDXColor(int argb) {
		return new Color((argb >> 16 & 0xFF) / 255f, (argb >> 8 & 0xFF) / 255f, (argb & 0xFF) / 255f,
				(argb >>> 24) / 255f);
	}
}

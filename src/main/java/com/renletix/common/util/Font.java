/*
 * Holds a typeface, size and unit type that only the constructor sets. getSize casts the float, so
 * a size of 10.5 reads as 10 and -1 stays -1.
 */
package com.renletix.common.util;

import android.graphics.Typeface;

/**
 * A parsed font: typeface, size (-1 when not given) and unit type (3 for "pt", 0 otherwise).
 */
public class Font {
	private Typeface _typeface = null;
	private float _size = -1;
	private int _unitType = 0;

	public Font(Typeface typeface, float size, int unitType) {
		_typeface = typeface;
		_size = size;
		_unitType = unitType;
	}

	public Typeface getTypeface() {
		return _typeface;
	}

	/**
	 * The size truncated to whole units; -1 when not given.
	 */
	public int getSize() {
		return (int) _size;
	}
}

/*
 * Static map used as shared state. setValue stores a value, or removes the key when the value is
 * null, and getValue reads it back, with or without a default.
 */
package com.renletix.common.util;

import java.util.Hashtable;

/**
 * Process-wide key/value settings shared by the activities, the binders and the Session thread.
 * The table is synchronized, so it can be read and written from any thread.
 */
public class Environment {
	private static final Hashtable _values = new Hashtable();

	/**
	 * Returns the stored value, or def when the key is absent. A stored value of another type
	 * than def throws ClassCastException at the caller.
	 */
	public static <T> T getValue(String key, T def) {
		Object value = _values.get(key);
		// Null values are never stored, so a null from get always means the key is absent.
		return value != null ? (T) value : def;
	}

	/**
	 * Returns the stored value, or null when the key is absent.
	 */
	public static Object getValue(String key) {
		return _values.get(key);
	}

	/**
	 * A null value removes the key.
	 */
	public static void setValue(String key, Object value) {
		// Hashtable rejects null values, so a null is turned into a removal rather than a put.
		if (value == null)
			_values.remove(key);
		else
			_values.put(key, value);
	}

	public static void remove(String key) {
		_values.remove(key);
	}
}

/*
 * Holds a source, a type code and data. Only subclasses can change the data after construction,
 * because _data is protected and no setter exists.
 */
package com.renletix.common.util;

/**
 * A typed notification from a source object with optional data. The base of the session,
 * property and collection events; not the server event of com.renletix.common.state.Event.
 */
public class Event {
	private Object _source = null;
	private int _type = 0;
	protected Object _data = null;

	public Event(Object source, int type) {
		// The two-argument form leaves the data null.
		this(source, type, null);
	}

	public Event(Object source, int type, Object data) {
		_source = source;
		_type = type;
		_data = data;
	}

	public int getType() {
		return _type;
	}

	public Object getData() {
		return _data;
	}

	/**
	 * The generic description, e.g. "SessionEvent type=11 data=null".
	 */
	public String toString() {
		// Uses the runtime class name, so each subclass prints its own name without overriding
		// this.
		return getClass().getSimpleName() + " type=" + _type + " data=" + _data;
	}
}

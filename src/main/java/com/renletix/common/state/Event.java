/*
 * Carries one event with its source, type, optional target and two uniqueness flags, plus string
 * properties kept in a table created on the first setProperty. Event type codes are decimal
 * strings derived from a base of 1000 plus an offset, with two fixed codes outside that sequence.
 */
package com.renletix.common.state;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Event {
	
	private boolean _isTypeOnlyUnique = false;
	private boolean _isUnique = false;
	private String _source = "";
	private String _target = "";
	private String _type = "";
	private Hashtable _properties = null;
	
	// Event types
	private static final int EVENT_TYPE_BASE = 1000;
	/**
	 * Each code is the base plus an offset written as a decimal string, so EVENT_ON_CLICK_BACK is
	 * "1004".
	 */
	public static String EVENT_ON_CLICK_EXIT = new Integer(EVENT_TYPE_BASE).toString();
	public static String EVENT_ON_CLICK_ORIENTATION_PORTRAIT = new Integer(EVENT_TYPE_BASE + 1).toString();
	public static String EVENT_ON_CLICK_ORIENTATION_LANDSCAPE = new Integer(EVENT_TYPE_BASE + 2).toString();
	// Back button event
	public static String EVENT_ON_CLICK_BACK = new Integer(EVENT_TYPE_BASE + 4).toString();
	public static String EVENT_ON_MENU_ITEM_CLICK = new Integer(EVENT_TYPE_BASE + 5).toString();
	public static String EVENT_ON_CLICK_BACK_AFTER_CLOSE_POPUP = new Integer(EVENT_TYPE_BASE + 7).toString();
	public static String EVENT_ON_CLICK_BACK_TO_BACKGROUND = new Integer(EVENT_TYPE_BASE + 6).toString();
	public static String EVENT_ON_AR_ITEM_CLICK = new Integer(EVENT_TYPE_BASE + 10).toString();
	public static String EVENT_ON_SUCCESSFUL_EVENT_CREATION = new Integer(EVENT_TYPE_BASE + 11).toString();
	public static String EVENT_ON_SCREEN_REFRESH = new Integer(EVENT_TYPE_BASE + 12).toString();

	// Additional System internal commands (e.g. Restart application)
	public static String EVENT_ON_CLICK_RESTART = new Integer(9999).toString();
	/**
	 * These two codes are fixed numbers outside the 1000-based sequence.
	 */
	public static String EVENT_ON_CLICK_CMD = new Integer(1111).toString();

	/**
	 * Leaves the target null and both uniqueness flags false.
	 */
	public Event(String source, String type) {
		_source = source;
		_target = null;
		_type = type;
		_isUnique = false;
		_isTypeOnlyUnique = false;
	}
	
	public Event(String source, String type, String target, boolean isUnique, boolean isUniqueBasedOnType) {
		_source = source;
		_target = target;
		_type = type;
		_isUnique = isUnique;
		_isTypeOnlyUnique = isUniqueBasedOnType;
	}
	
	public String getSource() {
		return _source;
	}
	
	public String getTarget() {
		return _target;
	}
	
	public String getType() {
		return _type;
	}
	
	public boolean isTypeOnlyUnique() {
		return _isTypeOnlyUnique;
	}

	public boolean isUnique() {
		return _isUnique;
	}

	public Enumeration getProperties() {
		// Returns only the property names, and an empty enumeration when no property was ever set.
		if (_properties != null)
			return _properties.keys();
		else {
			Vector v = new Vector();
			return v.elements();
		}
	}
	
	public void setProperty(String name, String value) {
		// The table is created lazily; as a Hashtable it throws NullPointerException for a null
		// name or value.
		if (_properties == null)
			_properties = new Hashtable();
		_properties.put(name, value);
	}
	
	public String getProperty(String name) {
		// A missing name returns an empty string, so callers cannot tell it apart from a property
		// set to "".
		if ((_properties == null) || (!_properties.containsKey(name)))
			return "";
		else
			return (String) _properties.get(name);
	}

}

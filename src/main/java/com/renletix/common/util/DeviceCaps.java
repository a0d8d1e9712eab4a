/*
 * Holds screen and version values that only its constructor sets, since there are no setters. The
 * getters hand those values to the code that reports the device, and the platform is always the
 * fixed string "Android".
 */
package com.renletix.common.util;

/**
 * The device screen as sent to the server: usable size, notification bar height, platform and
 * application version.
 */
public class DeviceCaps {
	private int _width = 0;
	private int _height = 0;
	private int _notificationBarHeight = 0;
	// Stored only; the server gets pixel sizes.
	private float _density = 1;
	private Version _version = null;

	public DeviceCaps(int width, int height, int statusBarHeight, float density, Version version) {
		_width = width;
		_height = height;
		// The constructor's statusBarHeight becomes the notification bar height.
		_notificationBarHeight = statusBarHeight;
		_density = density;
		_version = version;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public String getPlatform() {
		return "Android";
	}

	public int getNotificationBarHeight() {
		return _notificationBarHeight;
	}

	/**
	 * May be null.
	 */
	public Version getVersion() {
		return _version;
	}

	public String toString() {
		// A missing version prints as "null", for example "Android 1080x1920 bar 63 density 3.0
		// version null".
		return getPlatform() + " " + _width + "x" + _height + " bar " + _notificationBarHeight + " density " + _density + " version " + _version;
	}
}

package com.renletix.common.util;

/**
 * The Class Version.
 */
public class Version implements Comparable {
	protected int _major = 1;
	protected int _minor = 0;

	/**
	 * Instantiates a new version.
	 */
	public Version() {
	}

	/**
	 * Instantiates a new version.
	 *
	 * @param major the major
	 * @param minor the minor
	 */
	public Version(int major, int minor) {
		_major = major;
		_minor = minor;
	}

	/**
	 * Instantiates a new version.
	 *
	 * @param strVersion the str version
	 */
	public Version(String strVersion) {
		try {
			// "3.7" gives 3.7. Extra parts such as "3.7.1" are ignored. A missing minor, a
			// non-number or any negative part falls back to 1.0.
			String[] sv = Util.split(strVersion, ".");
			_major = Integer.parseInt(sv[0]);
			_minor = Integer.parseInt(sv[1]);
			if (_major < 0 || _minor < 0) {
				_major = 1;
				_minor = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			_major = 1;
			_minor = 0;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object obj) {
		// A non-Version argument throws ClassCastException. The result is an int difference, for
		// example 2.1 vs 1.9 gives 1.
		Version v2 = (Version) obj;
		if (this.getMajor() != v2.getMajor()) {
			return this.getMajor() - v2.getMajor();
		}
		return this.getMinor() - v2.getMinor();
	}

	/**
	 * Gets the major.
	 *
	 * @return the major
	 */
	public int getMajor() {
		return _major;
	}

	/**
	 * Gets the minor.
	 *
	 * @return the minor
	 */
	public int getMinor() {
		return _minor;
	}

	/**
	 * Sets the major.
	 *
	 * @param major the new major
	 */
	public void setMajor(int major) {
		// The major must stay at least 1 through this setter, while the minor accepts 0.
		// Out-of-range values are ignored.
		if (major > 0) {
			_major = major;
		}
	}

	/**
	 * Sets the minor.
	 *
	 * @param minor the new minor
	 */
	public void setMinor(int minor) {
		if (minor >= 0) {
			_minor = minor;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return String.valueOf(_major) + "." + String.valueOf(_minor);
	}
}

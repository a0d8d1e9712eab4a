package com.renletix.common.util;

import android.content.pm.PackageManager;

/**
 * Checks the results array given back by a runtime permission request.
 */
public abstract class PermissionUtil {

	public static boolean verifyPermissions(int[] grantResults) {
		// At least one result must be checked.
		if (grantResults.length < 1) {
			// An empty array, as when the request was interrupted, counts as not granted.
			return false;
		}

		// Verify that each required permission has been granted, otherwise return false.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}
}

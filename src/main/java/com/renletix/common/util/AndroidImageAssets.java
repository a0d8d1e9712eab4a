/*
 * Three parallel resource arrays: one index picks the label, the active icon and the inactive icon
 * of the same tab, so all three must keep the same length and order.
 */
package com.renletix.common.util;

import com.renletix.doctorportal.R;

/**
 * Labels and icons of the login tabs, indexed by tab position: 0 = password, 1 = fingerprint.
 */
public class AndroidImageAssets {

	public static int[] tabFingerLabels = { R.string.fingerprint_tab_password_tittle, R.string.fingerprint_tab_fingerprint_tittle };

	public static int[] tabFingerIconsActive = { R.drawable.tab_password_active, R.drawable.tab_fingerprint_active };

	public static int[] tabFingerIconsNotActive = { R.drawable.tab_password, R.drawable.tab_fingerprint };
}

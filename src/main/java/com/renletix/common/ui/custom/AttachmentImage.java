package com.renletix.common.ui.custom;

/**
 * Limits for attached images.
 */
public class AttachmentImage {

	// Default for "IMMAXIMAGESIZE" when the server sends none: 20 Mb in bytes, the limit
	// ActivityBase applies to selected files.
	public static final int MaxFileSize = 20 * 1000000;
}

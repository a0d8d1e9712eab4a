/*
 * Static hand-off slot; it keeps the last value set until it is overwritten.
 */
package com.renletix.model;

/**
 * Hands a Base64 image from the image slider to FullImageActivity.
 */
public class ModelBase64 {

	public static String base64Image;
}

/*
 * Empty Application subclass that adds nothing to the platform default.
 */
package com.renletix.doctorportal;

import android.app.Application;

public class MainApp extends Application {
}

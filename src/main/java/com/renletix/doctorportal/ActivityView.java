package com.renletix.doctorportal;

import android.app.Activity;

/**
 * Named only by Util.exit, which stops it together with the web view activity.
 */
public class ActivityView extends Activity
{
}

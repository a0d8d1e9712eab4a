/*
 * Launcher activity adding nothing to ActivityBase's own creation behavior.
 */
package com.renletix.doctorportal;

import android.os.Bundle;

public class ActivityLauncher extends ActivityBase
{

    @Override
    public void onCreate(Bundle b)
    {
        super.onCreate(b);

    }

}

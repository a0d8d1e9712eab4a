/*
 * Contract for objects that expose an Android View and a no-argument callback.
 */
package com.renletix.common.ui;

import android.view.View;

public interface IClickListener
{
    public View getControl();
    public void onClick();
}

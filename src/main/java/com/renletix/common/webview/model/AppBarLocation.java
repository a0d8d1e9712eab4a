/*
 * Side of the app bar a button sits on, parsed by Gson.
 */
package com.renletix.common.webview.model;

import com.google.gson.annotations.SerializedName;

public enum AppBarLocation {
    @SerializedName("Left")
    Left,
    @SerializedName("Right")
    Right
}

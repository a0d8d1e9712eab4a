/*
 * Icons an app bar button can show, parsed by Gson from same-named JSON strings.
 */
package com.renletix.common.webview.model;

import com.google.gson.annotations.SerializedName;

public enum AppBarIcon {
    @SerializedName("ArrowRight")
    ArrowRight,
    @SerializedName("HomePage")
    HomePage,
    @SerializedName("CoronaPortal")
    CoronaPortal
}

/*
 * Actions an app bar button can perform, mapped by Gson from same-named JSON strings.
 */
package com.renletix.common.webview.model;

import com.google.gson.annotations.SerializedName;

public enum AppBarAction {
    @SerializedName("Back")
    Back,
    @SerializedName("HomePage")
    HomePage,
    @SerializedName("CoronaPortal")
    CoronaPortal
}

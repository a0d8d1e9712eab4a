/*
 * Gson model of one app bar button: icon, action, label and side.
 */
package com.renletix.common.webview.model;

import com.google.gson.annotations.SerializedName;

public class AppBarButtonData {
    public AppBarIcon icon;

    public AppBarAction action;

    public String text;

    @SerializedName("location")
    public AppBarLocation location;
}

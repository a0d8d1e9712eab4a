/*
 * Data model of an app bar: its buttons, title visibility, title and URL.
 */
package com.renletix.common.webview.model;

import java.util.List;

public class AppBarData {
    public List<AppBarButtonData> listButtons;

    public Boolean showTitle;

    public String title;

    public String url;
}

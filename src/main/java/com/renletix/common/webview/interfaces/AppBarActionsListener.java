/*
 * Single-method callback run when an app bar button is clicked.
 */
package com.renletix.common.webview.interfaces;

public interface AppBarActionsListener {
    void onClick();
}

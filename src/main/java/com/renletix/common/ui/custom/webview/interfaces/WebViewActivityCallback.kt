package com.renletix.common.ui.custom.webview.interfaces

/**
 * Webview interface to load the failed pages.
 */
interface WebViewActivityCallback {
    /**
     * Will be called when the back button is pressed.
     */
    fun stopLoading()

    /**
     * This method should load the page again.
     */
    fun reloadPage()
}

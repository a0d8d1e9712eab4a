package com.renletix.common.ui.custom.webview.interfaces

/**
 * Webview interface to send data to the presenter.
 */
interface WebViewCallback {
    /**
     * Will be called when the back button is pressed.
     *
     * @param biometric to know if the user enter to the biometric screen.
     */
    fun onFinish(biometric : Boolean)
}

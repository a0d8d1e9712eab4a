package com.renletix.common.ui.custom.webview.interfaces

import android.content.Intent

/**
 * Webview interface to get a onActivityResult callback.
 */
interface OnResultCallback {

    /**
     * Will be called when webview activity calls onActivityResult.
     */
    fun onResult(requestCode: Int, resultCode: Int, data: Intent)
}

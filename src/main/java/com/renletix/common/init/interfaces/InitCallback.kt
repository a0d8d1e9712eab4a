package com.renletix.common.init.interfaces

import com.renletix.app.InitObject

/**
 * Callback that will be called through Init process.
 */
interface InitCallback {
    /**
     * Will be called when was an error during process and login attempt should fail.
     */
    fun onError()

    /**
     * Will be called when there was no error and the login process should continue.
     */
    fun onSuccess(initObject: InitObject, username: String)
}

package com.renletix.common.util.permission.interfaces

/**
 * Permissions interface to send data to the presenter.
 */
interface PermissionCallback{
    /**
     * Will be called when the permission is granted.
     */
    fun onPermissionGranted()

    /**
     * Will be called when the permission is denied.
     */
    fun onPermissionDenied()
}

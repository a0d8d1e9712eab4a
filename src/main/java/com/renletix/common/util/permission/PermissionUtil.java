/*
 * Static helpers for runtime permissions: one checks a grant-result array, the other asks for the
 * camera permission, calling the callback at once when already granted or else handing the request
 * to the WebViewActivity with request code ON_PERMISSION_RESULT.
 */
package com.renletix.common.util.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.renletix.common.ui.custom.webview.view.WebViewActivity;
import com.renletix.common.util.permission.interfaces.PermissionCallback;
import com.renletix.doctorportal.ActivityBase;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionUtil {

    public static final int ON_PERMISSION_RESULT = 123;


    public static boolean verifyPermissions(int[] grantResults) {
        // Verify that each required permission has been granted, otherwise return false.
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The granted check uses ActivityBase.getInstance rather than the passed activity, while the
     * passed activity must be a WebViewActivity or the cast throws ClassCastException.
     */
    public static void askForCameraPermission(Activity context, PermissionCallback permissionCallback) {
        String[] permissionsString;
        List<String> reqPermissions = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(ActivityBase.getInstance(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            reqPermissions.add(Manifest.permission.CAMERA);
        }

        if (reqPermissions.isEmpty()) {
            permissionCallback.onPermissionGranted();
        } else {
            permissionsString = reqPermissions.toArray(new String[reqPermissions.size()]);
            ((WebViewActivity) context).startRequestPermissionDelegated(
                    permissionsString, permissionCallback, ON_PERMISSION_RESULT);
        }
    }
}

/*
 * Both public checks go through checkPermissions, which collects the permissions not yet granted
 * and requests only those, in one call. A true result means the caller can go ahead now. False
 * means a system dialog is pending, and the caller has to carry on from onRequestPermissionsResult
 * under code 123.
 */
package com.privara.utilities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks the runtime permissions that taking or choosing a document needs. What is missing is
 * requested with code 123, which the activity's onRequestPermissionsResult handles.
 */
public class PermissionUtility {

    public static final int REQUEST_CODE_PERMISSIONS = 123;

    public static boolean checkCameraPermission(Activity activity) {
        return checkPermissions(activity, Manifest.permission.CAMERA);
    }

    /**
     * Camera and storage are checked together. With only the camera granted, for example, the
     * request holds WRITE_EXTERNAL_STORAGE alone.
     */
    public static boolean checkPermission(Activity activity) {
        return checkPermissions(activity, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static boolean checkPermissions(Activity activity, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        return false;
    }
}

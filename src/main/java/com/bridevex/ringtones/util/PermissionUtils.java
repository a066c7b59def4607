package com.bridevex.ringtones.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Checks the permissions downloads need and asks for the missing ones. */
public class PermissionUtils {

    /** Storage (up to Android 12): true when granted, else asks for it and answers false. */
    public static boolean checkStoragePermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return check(activity, requestCode, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return check(activity, requestCode, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Audio and video media (Android 13 and later): true when granted, else asks and answers false. */
    public static boolean checkMediaPermission(Activity activity, int requestCode) {
        return check(activity, requestCode, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO);
    }

    private static boolean check(Activity activity, int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }
}

package com.norvalio.parentapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Tells the caller in which state a runtime permission is; the caller asks for it itself.
 */
public class PermissionUtil {

    public interface PermissionAskListener {
        void onPermissionAsk();

        void onPermissionPreviouslyDenied();

        void onPermissionDisabled();

        void onPermissionGranted();
    }

    public static void checkPermission(Activity activity, String permission, PermissionAskListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            listener.onPermissionPreviouslyDenied();
        } else {
            // The first request is remembered, so a later refusal without rationale means "don't ask again".
            SharedPreferences asked = activity.getSharedPreferences("permissions", Context.MODE_PRIVATE);
            if (!asked.getBoolean(permission, false)) {
                asked.edit().putBoolean(permission, true).apply();
                listener.onPermissionAsk();
            } else {
                listener.onPermissionDisabled();
            }
        }
    }
}

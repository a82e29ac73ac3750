// Stand-in for the permissions-compat library's PermissionHelper (not available): runtime permission
// checks and requests through the support library, and a dialog that leads to the app settings.
package com.android.permissions.compat;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    private static final int REQUEST_STORAGE = 16;

    public boolean hasPermissions(Activity activity, String[] perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestStorageAccess(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    // Explains first when the system says the user should be told why; otherwise asks at once.
    public void requestPermissions(final Activity activity, String rationale, final int requestCode,
                                   final String... perms) {
        boolean explain = false;
        for (String perm : perms) {
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!explain || TextUtils.isEmpty(rationale)) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, perms, requestCode);
                    }
                })
                .show();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                           PermissionCallbacks callbacks) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            callbacks.onPermissionsGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            callbacks.onPermissionsDenied(requestCode, denied);
        }
    }

    // Denied with "don't ask again": the system no longer offers a rationale for it.
    public boolean somePermissionPermanentlyDenied(Activity activity, String[] perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }

    // Empty texts fall back to plain defaults.
    public void showSettingsDialog(Activity activity, int requestCode, String title, String rationale,
                                   String positive, String negative,
                                   DialogInterface.OnClickListener positiveListener,
                                   DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(activity)
                .setTitle(TextUtils.isEmpty(title) ? "Permissions required" : title)
                .setMessage(TextUtils.isEmpty(rationale)
                        ? "This app needs these permissions to work. Open the app settings to grant them." : rationale)
                .setCancelable(false)
                .setPositiveButton(TextUtils.isEmpty(positive) ? "Settings" : positive, positiveListener)
                .setNegativeButton(TextUtils.isEmpty(negative) ? "Cancel" : negative, negativeListener)
                .show();
    }
}

// Stand-in for the permissions-compat library's PermissionCallbacks (not available).
package com.android.permissions.compat;

import java.util.List;

public interface PermissionCallbacks {
    void onPermissionsGranted(int requestCode, List<String> perms);

    void onPermissionsDenied(int requestCode, List<String> perms);
}

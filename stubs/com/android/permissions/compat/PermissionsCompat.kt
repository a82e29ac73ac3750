// Stand-in for the permissions-compat library's PermissionsCompat (not available): hands out the helper.
package com.android.permissions.compat

class PermissionsCompat {
    companion object {
        private val helper = PermissionHelper()

        fun getHelper(): PermissionHelper = helper
    }
}

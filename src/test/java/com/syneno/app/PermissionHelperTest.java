package com.syneno.app;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import com.android.permissions.compat.PermissionCallbacks;
import com.android.permissions.compat.PermissionHelper;
import com.android.permissions.compat.PermissionsCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The decisions GalleryActivity takes through the helper on start and after the system's answer.
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private final PermissionHelper helper = PermissionsCompat.Companion.getHelper();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Base2Activity activity = Robolectric.buildActivity(Base2Activity.class).setup().get();

    @Test
    public void requestsMissingPermissionsAndSplitsTheAnswer() {
        assertFalse(helper.hasPermissions(activity, PERMS));
        helper.requestPermissions(activity, "why", 1, PERMS);
        assertArrayEquals(PERMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();
        helper.onRequestPermissionsResult(1, PERMS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED},
                new PermissionCallbacks() {
                    public void onPermissionsGranted(int code, List<String> perms) {
                        granted.addAll(perms);
                    }

                    public void onPermissionsDenied(int code, List<String> perms) {
                        denied.addAll(perms);
                    }
                });
        assertEquals(Arrays.asList(PERMS[0]), granted);
        assertEquals(Arrays.asList(PERMS[1]), denied);
        shadowOf(app).grantPermissions(PERMS);
        assertTrue(helper.hasPermissions(activity, PERMS));
    }

    // after a denial the system still offers a rationale: explain first, and it is not permanent
    @Test
    public void deniedOnceExplainsBeforeAsking() {
        for (String perm : PERMS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        }
        assertFalse(helper.somePermissionPermanentlyDenied(activity, PERMS));
        helper.requestPermissions(activity, "why", 1, PERMS);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertArrayEquals(PERMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    // "don't ask again": the settings dialog offers the way out, and its buttons reach the caller
    @Test
    public void permanentDenialOffersSettings() {
        assertTrue(helper.somePermissionPermanentlyDenied(activity, PERMS));
        final int[] clicked = {0};
        helper.showSettingsDialog(activity, 2, "", "", "", "", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int which) {
                clicked[0] = 1;
            }
        }, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(1, clicked[0]);
        shadowOf(app).grantPermissions(PERMS);
        assertFalse(helper.somePermissionPermanentlyDenied(activity, PERMS));
    }
}

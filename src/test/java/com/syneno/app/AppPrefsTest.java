/*
 * Tests that AppPrefs.INSTANCE reads and writes the app's default SharedPreferences under
 * cm_-prefixed keys, by checking each getter and setter against the raw store.
 */
package com.syneno.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {
    private final AppPrefs prefs = AppPrefs.INSTANCE;
    private final SharedPreferences store =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    // vipLevel is pssAwasd: unpaid until a purchase writes a level, and the level switches the ads config
    @Test
    public void vipLevelStartsUnpaidAndDrivesAdsFlag() {
        assertEquals(-1, prefs.getPssAwasd());
        assertTrue(prefs.getNajskdkf());
        prefs.setPssAwasd(2);
        // Reading the raw key proves that the setter wrote to the store under cm_pss_awasd.
        assertEquals(2, store.getInt("cm_pss_awasd", 0));
        assertFalse(prefs.getNajskdkf());
        // A level of 0 gives the same flag as the unpaid -1.
        prefs.setPssAwasd(0);
        assertTrue(prefs.getNajskdkf());
    }

    // values kept by an install under the existing keys are what the joined callers read
    @Test
    public void joinedNamesReadTheStoredKeys() {
        // commit writes synchronously, so the getters below see these values at once.
        store.edit().putString("cm_ksvp_asda", "2580").putBoolean("cm_zerdfsdg", true)
                .putBoolean("cm_vbgd", true).commit();
        assertEquals("2580", prefs.getKsvp());
        assertTrue(prefs.getZerdfsdg());
        assertTrue(prefs.getVbgd());
        prefs.setZerdfsdg(false);
        // The default true would make this fail if the setter had written nothing.
        assertFalse(store.getBoolean("cm_zerdfsdg", true));
    }
}

/*
 * Exposes persisted app settings as properties of one singleton object, each reading or writing a
 * single key through the shared PrefsUtils instance, with a fixed default when the key is absent.
 * Nothing is cached, so every read goes to the store. Two setters chain: writing pssAwasd also
 * writes najskdkf, which then pushes its value to ConfigManager.
 */
package com.syneno.app

import com.base.config.ConfigManager
import com.android.absbase.utils.PrefsUtils

object AppPrefs {
    var psyAsd: Boolean
        get() = PrefsUtils.getInstance().getBoolean("cm_p_s_y_asd", false)
        set(value) = PrefsUtils.getInstance().putBoolean("cm_p_s_y_asd", value)

    var psmZxc: Boolean
        get() = PrefsUtils.getInstance().getBoolean("cm_p_s_m_zxc", false)
        set(value) = PrefsUtils.getInstance().putBoolean("cm_p_s_m_zxc", value)

    var pssAwasd: Int
        get() = PrefsUtils.getInstance().getInt("cm_pss_awasd", -1)
        set(value) {
            PrefsUtils.getInstance().putInt("cm_pss_awasd", value)
            // Any value below 1 sets najskdkf to true, and 1 or more sets it to false; for
            // example, 0 gives true and 3 gives false. The enabled state in ConfigManager changes
            // with it.
            najskdkf = value < 1
        }

    var pssFbhfs: Boolean
        get() = PrefsUtils.getInstance().getBoolean("cm_pss_fbhfs", false)
        set(value) = PrefsUtils.getInstance().putBoolean("cm_pss_fbhfs", value)

    var feAoZdas: Long
        get() = PrefsUtils.getInstance().getLong("cm_f_e_a_o_zdas", 0L)
        set(value) = PrefsUtils.getInstance().putLong("cm_f_e_a_o_zdas", value)

    var ksvp: String
        get() = PrefsUtils.getInstance().getString("cm_ksvp_asda", "") ?: ""
        set(value) = PrefsUtils.getInstance().putString("cm_ksvp_asda", value)

    var wsxzer: Boolean
        get() = PrefsUtils.getInstance().getBoolean("cm_wsxzer", false)
        set(value) = PrefsUtils.getInstance().putBoolean("cm_wsxzer", value)

    var zerdfsdg: Boolean
        get() = PrefsUtils.getInstance().getBoolean("cm_zerdfsdg", false)
        set(value) = PrefsUtils.getInstance().putBoolean("cm_zerdfsdg", value)

    /**
     * Read-only: this object never writes the key, so it reads false unless the value was stored
     * by other code.
     */
    val vbgd: Boolean
        get() = PrefsUtils.getInstance().getBoolean("cm_vbgd", false)

    /**
     * Defaults to true, unlike the other flags. The getter never calls ConfigManager, so only
     * writes through this setter, directly or via pssAwasd, update the enabled state.
     */
    var najskdkf: Boolean
        get() = PrefsUtils.getInstance().getBoolean("cm_najskdkf", true)
        set(value) {
            PrefsUtils.getInstance().putBoolean("cm_najskdkf", value)
            ConfigManager.getInstance().setEnabled(value)
        }

    var hrtzStSdts: Long
        get() = PrefsUtils.getInstance().getLong("cm_loat_dkekf_dwsdfs_hrtz_st_sdts", 0L)
        set(value) = PrefsUtils.getInstance().putLong("cm_loat_dkekf_dwsdfs_hrtz_st_sdts", value)

    var hrtzStSdtsSx: Long
        get() = PrefsUtils.getInstance().getLong("cm_loat_dkekf_dwsdfs_hrtz_st_sdts_sx", 0L)
        set(value) = PrefsUtils.getInstance().putLong("cm_loat_dkekf_dwsdfs_hrtz_st_sdts_sx", value)

    /**
     * Read-only, and defaults to 3 when the key has not been stored.
     */
    val flodeSizeToShowSubs: Int
        get() = PrefsUtils.getInstance().getInt("cm_flode_size_to_show_subs", 3)

    var isUnlocked: Boolean
        get() = PrefsUtils.getInstance().getBoolean("cm_is_unlocked", false)
        set(value) = PrefsUtils.getInstance().putBoolean("cm_is_unlocked", value)

    var lastBillingShowTime: Long
        get() = PrefsUtils.getInstance().getLong("cm_last_billing_show_time", 0L)
        set(value) = PrefsUtils.getInstance().putLong("cm_last_billing_show_time", value)

    var isLaunchedFromPicker: Boolean
        get() = PrefsUtils.getInstance().getBoolean("cm_is_launched_from_picker", false)
        set(value) = PrefsUtils.getInstance().putBoolean("cm_is_launched_from_picker", value)
}

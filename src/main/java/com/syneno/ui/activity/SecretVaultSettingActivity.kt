/*
 * Hosts the secret vault settings screen and embeds the passcode-change view that
 * SecretVaultPasswordController supplies. A boolean extra picks the mode. When it is true, the
 * list is hidden, the background mask and image are shown and the passcode view opens at once;
 * unlocking or pressing back then closes the screen. When it is false, the list shows until the
 * change-passcode item is tapped, which hides the list and adds the passcode view; unlocking or
 * pressing back then removes that view, resets the controller and brings the list back. The
 * passcodeView field records whether the view is currently in the container.
 */
package com.syneno.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import com.syneno.R
import com.syneno.app.Base2Activity
import com.syneno.ui.view.SettingItem
import com.syneno.utils.SecretVaultPasswordController

class SecretVaultSettingActivity : Base2Activity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private var vaultHelper: SecretVaultPasswordController? = null
    /**
     * Read once in onCreate from the extra; onUnlock, onClick and onBackPressed all branch on it.
     */
    private var launchedFromSetting: Boolean = false

    private var backButton: ImageView? = null
    private var passcodeItem: SettingItem? = null
    private var passcodeContainer: LinearLayout? = null
    private var scrollContainer: View? = null
    /**
     * Non-null only while the controller's view sits in passcodeContainer; showPasscodeView sets
     * it, and onUnlock and onBackPressed clear it together with removeAllViews.
     */
    private var passcodeView: View? = null

    companion object {
        val extraKey: String = "ad_fsdt"
        fun start(context: Context, launchedFromSetting: Boolean) {
            val intent = Intent(context, SecretVaultSettingActivity::class.java)
            intent.putExtra(extraKey, launchedFromSetting)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_secret_vault_setting)
        // A missing extra or intent yields false, which is the list mode.
        launchedFromSetting = intent?.getBooleanExtra(extraKey, false) ?: false
        vaultHelper = SecretVaultPasswordController(getHandler(), object : SecretVaultPasswordController.OnUnlockListener {
            override fun onUnlock() {
                super.onUnlock()
                // From setting, unlocking ends the activity. Otherwise the passcode view is
                // dropped and the list shows again; the next showPasscodeView() adds a fresh one.
                if (launchedFromSetting) {
                    finish()
                } else {
                    passcodeView = null
                    vaultHelper?.resetState()
                    passcodeContainer?.removeAllViews()
                    scrollContainer?.setVisibility(View.VISIBLE)
                }
            }
        })
        // Must come after vaultHelper is created, since in setting mode initViews calls
        // showPasscodeView, which uses it.
        initViews()
    }

    private fun initViews() {
        backButton = findViewById(R.id.setting_back)
        passcodeItem = findViewById(R.id.setting_change_passcode)
        passcodeContainer = findViewById(R.id.id_setting_secret_vault_pwd_container)
        scrollContainer = findViewById(R.id.id_scroll_view_item_container)
        val color = resources.getColor(R.color.default_icon_color_filter)
        backButton?.setColorFilter(color)
        backButton?.setOnClickListener(this)
        passcodeItem?.setOnClickListener(this)
        if (launchedFromSetting) {
            scrollContainer?.setVisibility(View.GONE)
            findViewById<View>(R.id.id_bg_mask)?.setVisibility(View.VISIBLE)
            findViewById<View>(R.id.id_iv_bg)?.setVisibility(View.VISIBLE)
            showPasscodeView()
        } else {
            findViewById<View>(R.id.id_bg_mask)?.setVisibility(View.GONE)
            findViewById<View>(R.id.id_iv_bg)?.setVisibility(View.GONE)
            scrollContainer?.setVisibility(View.VISIBLE)
        }
    }

    override fun onClick(v: View?) {
        when (v?.getId()) {
            R.id.setting_back -> finish()
            R.id.setting_change_passcode -> {
                // In setting mode the list is already hidden and the passcode view is open, so the
                // tap is ignored.
                if (!launchedFromSetting) {
                    scrollContainer?.setVisibility(View.GONE)
                    showPasscodeView()
                }
            }
        }
    }

    private fun showPasscodeView() {
        vaultHelper?.initialize()
        // Adds the view only once, because adding a view that already has a parent throws;
        // enterChangeMode still runs on each call.
        if (passcodeView == null) {
            passcodeView = vaultHelper?.passwordView
            passcodeContainer?.addView(passcodeView)
        }
        vaultHelper?.enterChangeMode()
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {}

    override fun onBackPressed() {
        if (launchedFromSetting) {
            super.onBackPressed()
        } else if (passcodeView != null) {
            passcodeView = null
            passcodeContainer?.removeAllViews()
            vaultHelper?.resetState()
            scrollContainer?.setVisibility(View.VISIBLE)
        } else {
            super.onBackPressed()
        }
    }
}

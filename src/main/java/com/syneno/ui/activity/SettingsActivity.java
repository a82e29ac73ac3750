/*
 * Opens the settings layout and routes its two clicks: back closes the screen, and the passcode
 * row starts SecretVaultSettingActivity through its Kotlin companion object with true as the
 * second argument.
 */
package com.syneno.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.syneno.R;
import com.syneno.app.Base2Activity;

/**
 * App settings: a back button and the vault passcode row.
 */
public class SettingsActivity extends Base2Activity implements View.OnClickListener {

    public static void start(Context context) {
        // Only the activity class is set; no extras are passed.
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        findViewById(R.id.settings_back).setOnClickListener(this);
        findViewById(R.id.settings_vault_passcode).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.settings_back) {
            finish();
        } else if (v.getId() == R.id.settings_vault_passcode) {
            SecretVaultSettingActivity.Companion.start(this, true);
        }
    }
}

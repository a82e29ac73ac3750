/*
 * Opens the premium screen from any Context through start, which launch and the nested
 * BillingLauncher all call. Its only action is the close button, which finishes it.
 */
package com.syneno.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syneno.R;
import com.syneno.app.Base2Activity;

/**
 * The premium screen. It describes the premium features and closes; it never grants VIP.
 */
public class BillingActivity extends Base2Activity {

    public static void launch(Context context) {
        start(context);
    }

    /** From a non-Activity Context the screen starts in a new task. */
    public static void start(Context context) {
        Intent intent = new Intent(context, BillingActivity.class);
        // startActivity from a non-Activity Context without FLAG_ACTIVITY_NEW_TASK throws on
        // Android, so only that case gets the flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The entry Java callers name through the nested type. */
    public static class BillingLauncher {

        /**
         * Both methods go to the same start, so either name behaves identically.
         */
        public static void launch(Activity activity) {
            BillingActivity.start(activity);
        }

        public static void start(Activity activity) {
            BillingActivity.start(activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        findViewById(R.id.billing_close).setOnClickListener(v -> finish());
    }
}

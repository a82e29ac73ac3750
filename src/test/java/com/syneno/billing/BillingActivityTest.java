package com.syneno.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.syneno.R;
import com.syneno.ads.Configger;
import com.syneno.app.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    // SecretVaultPasswordController opens billing from the application Context
    @Test
    public void startFromApplicationOpensPremiumInNewTaskAndClosesUnpaid() {
        Application app = RuntimeEnvironment.getApplication();
        BillingActivity.start(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        BillingActivity screen = Robolectric.buildActivity(BillingActivity.class, intent).setup().get();
        screen.findViewById(R.id.billing_close).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(AppPrefs.INSTANCE.getPssAwasd() < 1);
        assertFalse(Configger.getInstance().isPurchased());
    }
}

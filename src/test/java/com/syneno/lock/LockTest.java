/*
 * Tests the passcode panel on the vault and settings screens. open builds GalleryActivity from the
 * launcher intent. type clicks the number keys for each digit and then advances the looper 250 ms.
 * bubbles reads each bubble's drawable resource back as 'o', 'g' or 'r', and panel finds the lock
 * view by its tag. AppPrefs holds the state the tests check: the stored passcode read with
 * getKsvp, the unlocked flag and the last billing time. With the choreographer paused, frames
 * advance only with looper time, so settle's extra second is what clears the red bubbles.
 */
package com.syneno.lock;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syneno.R;
import com.syneno.app.AppPrefs;
import com.syneno.app.Base2Activity;
import com.syneno.billing.BillingActivity;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.function.gallery.ui.LockScreenController;
import com.syneno.function.gallery.ui.LockScreenControllerFactory;
import com.syneno.ui.activity.SecretVaultSettingActivity;
import com.syneno.ui.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * Indexed by digit value: '7' - '0' is 7, which picks keyboard_key_7, so the order must stay 0
     * to 9.
     */
    private static final int[] KEYS = {R.id.keyboard_key_0, R.id.keyboard_key_1, R.id.keyboard_key_2,
            R.id.keyboard_key_3, R.id.keyboard_key_4, R.id.keyboard_key_5, R.id.keyboard_key_6,
            R.id.keyboard_key_7, R.id.keyboard_key_8, R.id.keyboard_key_9};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // frames follow the clock, so the red bubbles can be seen before the shake ends
        ShadowChoreographer.setPaused(true);
    }

    // the vault as the launcher opens it
    private ActivityController<GalleryActivity> open() {
        // The package manager's launch intent is ACTION_MAIN with the launcher category, the same
        // intent a tap on the app icon sends.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(GalleryActivity.class, launch).setup();
    }

    private static void type(Activity a, String digits) {
        for (char d : digits.toCharArray()) {
            // Any character other than 0 to 9 gives an index outside KEYS and throws.
            a.findViewById(KEYS[d - '0']).performClick();
        }
        // One 250 ms advance after the last key lets the panel handle a full entry, while the red
        // bubbles stay until settle.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    private static void settle() {
        // Twenty rounds of 50 ms, one second of looper time, long enough for the wrong-entry red
        // bubbles to clear.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static View panel(Activity a) {
        // Returns null once the panel has been removed from the content view, which the tests read
        // as unlocked.
        return a.findViewById(android.R.id.content).findViewWithTag("window-passwordView");
    }

    private static String tip(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_password_tip)).getText().toString();
    }

    // 'o' empty, 'g' entered, 'r' wrong, one letter per bubble
    private static String bubbles(Activity a) {
        ViewGroup row = a.findViewById(R.id.ll_bubbles);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            // The drawable's shadow records the resource it was created from; any resource other
            // than the green or red one counts as empty.
            int res = shadowOf(((ImageView) row.getChildAt(i).findViewById(R.id.bubble))
                    .getDrawable()).getCreatedFromResId();
            s.append(res == R.drawable.album_icon_password_green ? 'g'
                    : res == R.drawable.album_icon_password_red ? 'r' : 'o');
        }
        return s.toString();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstOpenSetsPasscodeThenUnlocks() {
        // With no stored passcode the panel asks for a new one.
        Activity a = open().get();
        View panel = panel(a);
        ViewGroup content = a.findViewById(android.R.id.content);
        // As the last child of the content view the panel is drawn above the page, and being
        // clickable it takes the touches aimed at the page.
        assertSame(panel, content.getChildAt(content.getChildCount() - 1));
        assertTrue(panel.isClickable());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(a.getString(R.string.album_select_secret_vault_new_password_tip), tip(a));

        // Digits 1 and 2, then delete, leave one entered digit, so "gooo".
        type(a, "12");
        a.findViewById(R.id.keyboard_key_del).performClick();
        assertEquals("gooo", bubbles(a));
        // Digits 9, 3 and 4 after the remaining 1 complete 1934 as the first entry; the panel then
        // asks for confirmation with empty bubbles.
        type(a, "934");
        assertEquals(a.getString(R.string.album_select_secret_vault_comfirm_password_tip), tip(a));
        assertEquals("oooo", bubbles(a));

        // 1930 does not match 1934, so all bubbles turn red, clear after settle and the app stays
        // locked; the first entry is kept, since typing 1934 next confirms it.
        type(a, "1930");
        assertEquals("rrrr", bubbles(a));
        settle();
        assertEquals("oooo", bubbles(a));
        assertFalse(AppPrefs.INSTANCE.isUnlocked());

        type(a, "1934");
        // The confirmed digits become the stored passcode, the app is unlocked and the panel is
        // removed.
        assertEquals("1934", AppPrefs.INSTANCE.getKsvp());
        assertTrue(AppPrefs.INSTANCE.isUnlocked());
        assertNull(panel(a));
    }

    @Test
    public void storedPasscodeRejectsWrongAndAcceptsRight() {
        // With a stored passcode the tip asks for that passcode rather than a new one.
        AppPrefs.INSTANCE.setKsvp("2580");
        Activity a = open().get();
        assertEquals(a.getString(R.string.album_select_secret_vault_password_tip), tip(a));
        type(a, "2581");
        assertEquals("rrrr", bubbles(a));
        settle();
        assertEquals("oooo", bubbles(a));
        assertNotNull(panel(a));
        type(a, "2580");
        assertNull(panel(a));
        assertTrue(AppPrefs.INSTANCE.isUnlocked());
    }

    @Test
    public void unlockRunsPendingActionAndLaterLockShowsNothing() {
        AppPrefs.INSTANCE.setKsvp("2580");
        // The controller works on a plain Base2Activity too, and attach is called before lock.
        Activity a = Robolectric.buildActivity(Base2Activity.class).setup().get();
        LockScreenController lock = LockScreenControllerFactory.INSTANCE.create(a);
        lock.attach();
        boolean[] ran = {false};
        // lock returns true when it shows the panel; the action runs only after the right passcode
        // is typed.
        assertTrue(lock.lock(() -> ran[0] = true));
        type(a, "2580");
        assertTrue(ran[0]);
        assertFalse(lock.isLocked());
        // Once unlocked, lockWithoutAction returns false and no panel is added.
        assertFalse(lock.lockWithoutAction());
        assertNull(panel(a));
    }

    @Test
    public void screenOffOnHomeAndRecentsRelock() {
        AppPrefs.INSTANCE.setKsvp("2580");
        ActivityController<GalleryActivity> c = open();
        Activity a = c.get();
        // Four broadcasts, each expected to relock on its own: screen off, screen on, and
        // close-system-dialogs with the reason homekey or recentapps.
        Intent[] relocks = {new Intent(Intent.ACTION_SCREEN_OFF), new Intent(Intent.ACTION_SCREEN_ON),
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"),
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps")};
        for (Intent relock : relocks) {
            // Unlocking before each broadcast shows that this broadcast alone brought the panel
            // back.
            type(a, "2580");
            assertTrue(AppPrefs.INSTANCE.isUnlocked());
            app.sendBroadcast(relock);
            settle();
            assertFalse(relock.toString(), AppPrefs.INSTANCE.isUnlocked());
            assertNotNull(relock.toString(), panel(a));
        }
        // After the last relock the panel still takes input, and a wrong passcode turns all
        // bubbles red.
        type(a, "1111");
        assertEquals("rrrr", bubbles(a));
        c.destroy();
        // After destroy no receiver is left for screen off, so the activity's receiver is
        // unregistered.
        assertTrue(shadowOf(app).getReceiversForIntent(relocks[0]).isEmpty());
    }

    // back leaves the vault; the next start, from the launcher or another app's picker, asks again
    @Test
    public void everyStartAsksAfterBack() {
        AppPrefs.INSTANCE.setKsvp("2580");
        ActivityController<GalleryActivity> c = open();
        type(c.get(), "2580");
        // After two back presses the activity is finishing.
        c.get().onBackPressed();
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        // A fresh launch asks again even though the passcode was entered in the last instance.
        c = open();
        assertNotNull(panel(c.get()));
        type(c.get(), "2580");
        c.pause().stop().destroy();
        // ACTION_PICK with an image type, as another app's picker sends it, also gets the panel.
        Activity pick = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(Intent.ACTION_PICK).setType("image/*")).setup().get();
        assertNotNull(panel(pick));
    }

    @Test
    public void unlockPromptsBillingOncePerIntervalAndNeverForVip() {
        AppPrefs.INSTANCE.setKsvp("2580");
        // The first unlock starts BillingActivity and records the time, checked to be within 5 s
        // of now.
        type(open().get(), "2580");
        Intent billing = nextStarted();
        assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());
        long shown = AppPrefs.INSTANCE.getLastBillingShowTime();
        assertTrue(System.currentTimeMillis() - shown < 5000);

        // The flag is cleared so the panel shows again; a second unlock in the same interval
        // starts nothing and leaves the recorded time as it was.
        AppPrefs.INSTANCE.setUnlocked(false);
        type(open().get(), "2580");
        assertNull(nextStarted());
        assertEquals(shown, AppPrefs.INSTANCE.getLastBillingShowTime());

        // With the time reset to 0 the prompt would be due, so starting nothing after
        // setPssAwasd(1) shows that flag stops it.
        AppPrefs.INSTANCE.setLastBillingShowTime(0);
        AppPrefs.INSTANCE.setPssAwasd(1);
        AppPrefs.INSTANCE.setUnlocked(false);
        type(open().get(), "2580");
        assertNull(nextStarted());
    }

    @Test
    public void settingsChangesPasscode() {
        AppPrefs.INSTANCE.setKsvp("2580");
        AppPrefs.INSTANCE.setUnlocked(true);
        // The settings button can be reached because the app was marked unlocked before opening.
        open().get().findViewById(R.id.btn_settings).performClick();
        Intent settingsStart = nextStarted();
        assertEquals(SettingsActivity.class.getName(), settingsStart.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, settingsStart).setup().get();
        settings.findViewById(R.id.settings_vault_passcode).performClick();
        Intent start = nextStarted();
        // Settings starts SecretVaultSettingActivity with the boolean extra under getExtraKey set
        // to true, and that start opens straight at the old-passcode entry.
        assertTrue(start.getBooleanExtra(SecretVaultSettingActivity.Companion.getExtraKey(), false));
        Activity s = Robolectric.buildActivity(SecretVaultSettingActivity.class, start).setup().get();
        assertEquals(s.getString(R.string.enter_old_pwd), tip(s));
        type(s, "1111");
        assertEquals("rrrr", bubbles(s));
        settle();
        assertEquals("oooo", bubbles(s));
        // The right old passcode moves to the new-passcode tip; the new one typed twice is stored
        // and the activity finishes.
        type(s, "2580");
        assertEquals(s.getString(R.string.enter_new_pwd), tip(s));
        type(s, "1357");
        type(s, "1357");
        assertEquals("1357", AppPrefs.INSTANCE.getKsvp());
        assertTrue(s.isFinishing());
    }

    @Test
    public void vaultSettingListOpensPanelAndBackDropsItFirst() {
        AppPrefs.INSTANCE.setKsvp("2580");
        // Started without the extra, the activity shows its list and the passcode container is
        // empty.
        Activity s = Robolectric.buildActivity(SecretVaultSettingActivity.class).setup().get();
        View list = s.findViewById(R.id.id_scroll_view_item_container);
        ViewGroup container = s.findViewById(R.id.id_setting_secret_vault_pwd_container);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(0, container.getChildCount());

        s.findViewById(R.id.setting_change_passcode).performClick();
        assertEquals(1, container.getChildCount());
        assertEquals(s.getString(R.string.enter_old_pwd), tip(s));
        // Back with the panel open removes only the panel and keeps the activity.
        s.onBackPressed();
        assertEquals(0, container.getChildCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(s.isFinishing());

        s.findViewById(R.id.setting_change_passcode).performClick();
        type(s, "2580");
        type(s, "4444");
        type(s, "4444");
        assertEquals("4444", AppPrefs.INSTANCE.getKsvp());
        // After a successful change from the list the panel is removed and the list stays; only
        // the next back finishes the activity.
        assertEquals(0, container.getChildCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(s.isFinishing());
        s.onBackPressed();
        assertTrue(s.isFinishing());
    }

}

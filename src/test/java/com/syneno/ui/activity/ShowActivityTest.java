/*
 * Tests ShowActivity, the viewer the album page opens on a tap. add writes a PNG, or plain bytes
 * for type 4, records its thumbnail, encrypts it into album "Trip" and waits until the original is
 * gone. open hands that album's items and a start index to ShowActivity.Companion.start from a
 * plain activity, then builds the viewer from the intent it started. Each test drives the page's
 * buttons and checks the files in GalleryDirs' hidden dir, the thumbnail records, dialogs, toasts
 * and the PhotoEvents gathered by the EventBus subscriber.
 */
package com.syneno.ui.activity;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.syneno.R;
import com.syneno.SharedUris;
import com.syneno.app.AppPrefs;
import com.syneno.bean.BitmapBean;
import com.syneno.bean.DownloadResult;
import com.syneno.bean.ThumbnailBean;
import com.syneno.billing.BillingActivity;
import com.syneno.event.PhotoEvent;
import com.syneno.function.collage.ui.CollageActivity;
import com.syneno.function.gallery.utils.GalleryDirs;
import com.syneno.function.gallery.utils.SharedPrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShowActivityTest {
    private final Application APP = RuntimeEnvironment.getApplication();
    /**
     * Filled by onPhotoEvent; in these tests kind 0 follows an export and kind 1 follows a delete.
     */
    private final List<PhotoEvent> events = new ArrayList<>();
    /**
     * Decremented per add, so each file's record timestamp is 1 ms older than the one added before
     * it.
     */
    private long time = System.currentTimeMillis();

    @Subscribe
    public void onPhotoEvent(PhotoEvent event) {
        events.add(event);
    }

    @Before
    public void register() throws Exception {
        SharedUris.reset();
        // Registering before the test body runs catches every event that test's actions post.
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        // The default EventBus is process-wide, so unregistering keeps this instance from
        // collecting events in later tests.
        EventBus.getDefault().unregister(this);
    }

    /** Idles until the vault's worker thread has answered (bounded). */
    private static void idleUntil(java.util.function.BooleanSupplier done) {
        // At most 400 rounds of 50 ms looper time plus a 15 ms sleep; on timeout the caller's
        // asserts fail instead of the test hanging.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle(1);
        }
    }

    private static void idle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(15);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /** A file of the user's, moved into the album "Trip" as the album page's import does it. */
    private File add(String path, int type) throws Exception {
        File file = new File(APP.getExternalFilesDir(null), path);
        file.getParentFile().mkdirs();
        // Type 4 gets the text bytes of a fake video, and any other type gets a 4x4 PNG.
        Files.write(file.toPath(), type == 4 ? "video bytes".getBytes() : png());
        ThumbnailBean bean = new ThumbnailBean();
        bean.setTitle(file.getPath());
        bean.setUri(Uri.fromFile(file));
        bean.setTimestamp(time--);
        bean.setHeight(type);
        // The record is keyed by the bare name, the same key the export tests read or clear as
        // "a.png".
        SharedPrefsHelper.putObject(APP, file.getName(), GalleryDirs.INSTANCE.toLocalThumbnail(bean));
        GalleryDirs.INSTANCE.createAlbum("Trip");
        // The request carries timestamp 0, while the record holds the decremented time.
        GalleryDirs.INSTANCE.encrypt(new DownloadResult(file.length(), 0, file.getPath(), "Trip"), null);
        // the original becomes the plain copy once its hidden file is written
        idleUntil(() -> !file.exists());
        return file;
    }

    private static byte[] png() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The album's items as the album page hands them to the viewer on a tap. */
    private ActivityController<ShowActivity> open(int index) {
        Activity album = Robolectric.buildActivity(Activity.class).setup().get();
        // The first album is taken as "Trip", which holds when add is the only source of albums.
        ShowActivity.Companion.start(album, "Trip", GalleryDirs.INSTANCE.albums().get(0).getItems(), index);
        ActivityController<ShowActivity> c = Robolectric.buildActivity(ShowActivity.class,
                shadowOf(album).getNextStartedActivity()).setup();
        idle(5);
        return c;
    }

    private static View page(ShowActivity a) {
        // The pager's first child view; with a single item that is the page for it.
        return ((ViewPager) a.findViewById(R.id.id_vp_image)).getChildAt(0);
    }

    private static String label(ShowActivity a) {
        return ((TextView) a.findViewById(R.id.id_tv_pic_index)).getText().toString();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(3);
    }

    private static File hidden(String name) {
        // A hidden file keeps the original's name inside GalleryDirs.Companion.dir().
        return new File(GalleryDirs.Companion.dir(), name);
    }

    @Test
    public void opensAtTappedItemLabelFollowsSwipesCloseFinishes() throws Exception {
        add("DCIM/a.png", 0);
        add("DCIM/b.png", 0);
        add("DCIM/c.mp4", 4);
        ShowActivity a = open(1).get();
        ViewPager pager = a.findViewById(R.id.id_vp_image);
        // With three items and index 1 the label is one-based, "2 / 3", and moving to item 2 shows
        // "3 / 3".
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 / 3", label(a));
        pager.setCurrentItem(2);
        assertEquals("3 / 3", label(a));
        a.findViewById(R.id.id_iv_close).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void photoPageShowsImageWithoutPlayControl() throws Exception {
        add("DCIM/a.png", 0);
        View page = page(open(0).get());
        ImageView image = page.findViewById(R.id.id_iv_image);
        // Up to 20 idle rounds while the image loads.
        for (int i = 0; i < 20 && image.getDrawable() == null; i++) {
            idle(1);
        }
        assertNotNull(image.getDrawable());
        // A photo page hides both the play control and the VideoView.
        assertEquals(View.GONE, page.findViewById(R.id.id_iv_video_controller).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.id_video_view).getVisibility());
    }

    @Test
    public void videoPlaysFromRestoredCopyPausesOnTouchEndAndLeave() throws Exception {
        add("DCIM/c.mp4", 4);
        // Resetting GalleryDirs before opening still yields a player path whose file holds "video
        // bytes", a plain copy restored from the hidden file.
        GalleryDirs.Companion.reset();
        ActivityController<ShowActivity> c = open(0);
        View page = page(c.get());
        View control = page.findViewById(R.id.id_iv_video_controller);
        VideoView video = page.findViewById(R.id.id_video_view);
        ShadowVideoView player = shadowOf(video);
        assertEquals(View.VISIBLE, control.getVisibility());
        assertEquals("video bytes", new String(Files.readAllBytes(new File(player.getVideoPath()).toPath())));

        // A click plays and hides the control; a touch down on the video pauses it and shows the
        // control again.
        control.performClick();
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, control.getVisibility());
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertFalse(video.isPlaying());
        assertEquals(View.VISIBLE, control.getVisibility());

        control.performClick();
        // Calling the completion listener by hand stands for the end of playback, which brings the
        // control back.
        player.getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, control.getVisibility());

        control.performClick();
        // Pausing the activity stops playback that was started by the click before it.
        c.pause();
        assertFalse(video.isPlaying());
    }

    private Intent shared(ShowActivity a) {
        // Share opens ACTION_CHOOSER, and the send intent travels inside it as EXTRA_INTENT.
        a.findViewById(R.id.id_iv_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void shareSendsImageAndVideoPlainCopies() throws Exception {
        add("DCIM/a.png", 0);
        Intent send = shared(open(0).get());
        assertEquals("image/*", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream reads back as the PNG that was written, so it points at a plain copy.
        assertArrayEquals(png(), SharedUris.read(image));

        // Deleting the image leaves only the video, so open(0) shows it.
        GalleryDirs.INSTANCE.delete(GalleryDirs.INSTANCE.albums().get(0).getItems());
        add("DCIM/c.mp4", 4);
        send = shared(open(0).get());
        assertEquals("video/*", send.getType());
        Uri video = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The video's Uri keeps the file name c.mp4 as its last segment.
        assertEquals("c.mp4", video.getLastPathSegment());
        assertEquals("video bytes", new String(SharedUris.read(video)));
    }

    @Test
    public void exportWithoutVipGoesToBilling() throws Exception {
        add("DCIM/a.png", 0);
        ShowActivity a = open(0).get();
        // Without setPssAwasd(1) the crown shows, and export goes to billing without opening a
        // dialog.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_crown).getVisibility());
        a.findViewById(R.id.id_iv_export).performClick();
        assertEquals(BillingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void vipExportRestoresOriginalClearsRecordAndCloses() throws Exception {
        AppPrefs.INSTANCE.setPssAwasd(1);
        File original = add("DCIM/a.png", 0);
        ShowActivity a = open(0).get();
        // With setPssAwasd(1) set the crown is hidden and export asks through a dialog.
        assertEquals(View.GONE, a.findViewById(R.id.iv_crown).getVisibility());
        a.findViewById(R.id.id_iv_export).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        idleUntil(a::isFinishing);
        // The PNG is back at its original path, and the hidden file and its record are gone;
        // exactly one event of kind 0 is posted.
        assertArrayEquals(png(), Files.readAllBytes(original.toPath()));
        assertFalse(hidden("a.png").exists());
        assertNull(SharedPrefsHelper.getObject(APP, "a.png"));
        assertEquals(1, events.size());
        assertEquals(0, events.get(0).kind);
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedExportSaysSoAndStays() throws Exception {
        AppPrefs.INSTANCE.setPssAwasd(1);
        add("DCIM/a.png", 0);
        ShowActivity a = open(0).get();
        // without its record the hidden file has no way back to its original path
        SharedPrefsHelper.putObject(APP, "a.png", null);
        // With the record cleared, export shows the recover_failed toast, keeps the hidden file,
        // posts no event and leaves the viewer open.
        a.findViewById(R.id.id_iv_export).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(APP.getString(R.string.album_select_secret_vault_recover_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(hidden("a.png").exists());
        assertTrue(events.isEmpty());
        assertFalse(a.isFinishing());
    }

    @Test
    public void deleteRemovesItemThenToastsPostsAndCloses() throws Exception {
        add("DCIM/a.png", 0);
        ShowActivity a = open(0).get();
        a.findViewById(R.id.id_iv_delete).performClick();
        // The negative button keeps the hidden file and the viewer.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(hidden("a.png").exists());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.id_iv_delete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The hidden file and the album item are gone right after the dialog closes, while the
        // toast, the kind 1 event and the finish arrive after more idling.
        assertFalse(hidden("a.png").exists());
        assertTrue(GalleryDirs.INSTANCE.albums().get(0).getItems().isEmpty());
        idleUntil(a::isFinishing);
        assertEquals(APP.getString(R.string.delete_finish), ShadowToast.getTextOfLatestToast());
        assertEquals(1, events.size());
        assertEquals(1, events.get(0).kind);
        assertTrue(a.isFinishing());
    }

    @Test
    public void editOpensCollageWithPlainCopyWhileHiddenFileExists() throws Exception {
        add("DCIM/c.mp4", 4);
        ShowActivity a = open(0).get();
        a.findViewById(R.id.id_iv_edit).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CollageActivity.class.getName(), started.intent.getComponent().getClassName());
        // Started for result with request code 106, album_path "Trip" and an "images" bundle
        // holding one BitmapBean.
        assertEquals(106, started.requestCode);
        assertEquals("Trip", started.intent.getStringExtra("album_path"));
        ArrayList<BitmapBean> beans = started.intent.getBundleExtra("images").getParcelableArrayList("images");
        assertEquals(1, beans.size());
        // The bean points at a copy of the same name in the thumbnail dir and keeps type 4.
        assertEquals(new File(GalleryDirs.INSTANCE.getThumbnailDir(), "c.mp4").getPath(), beans.get(0).path);
        assertEquals(4, beans.get(0).type);

        shadowOf(a).clearNextStartedActivities();
        // Once the hidden file is deleted, edit starts nothing.
        hidden("c.mp4").delete();
        a.findViewById(R.id.id_iv_edit).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}

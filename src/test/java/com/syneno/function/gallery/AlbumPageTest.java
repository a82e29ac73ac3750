/*
 * Covers GalleryActivity's private album page and the vault's file rules: the album list,
 * permission requests, album creation, renaming and deletion, and albums sectioned by date. It
 * also covers importing, selection with share and delete, viewing, the picker mode, the notice
 * guide, and hiding and recovering files. Helpers imported from Vault are used throughout: add
 * seeds an album and returns the file, launch starts the activity, item and cells read list rows
 * and cells, and idle settles posted work. Most steps idle before asserting so dialogs and
 * background results are in place.
 */
package com.syneno.function.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syneno.R;
import com.syneno.SharedUris;
import com.syneno.app.AppPrefs;
import com.syneno.bean.BitmapBean;
import com.syneno.bean.DateGroup;
import com.syneno.bean.DownloadResult;
import com.syneno.bean.SectionHeader;
import com.syneno.bean.ThumbnailBean;
import com.syneno.event.PhotoEvent;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.function.gallery.ui.PrivateAlbumFragment;
import com.syneno.function.gallery.utils.GalleryCallback;
import com.syneno.function.gallery.utils.GalleryDirs;
import com.syneno.function.gallery.utils.SharedPrefsHelper;
import com.syneno.ui.activity.ShowActivity;
import com.syneno.ui.view.SecretVaultGuideView;
import com.syneno.utils.FileNameUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.syneno.function.gallery.Vault.*;
import static android.os.Looper.getMainLooper;
import static java.nio.file.Files.readAllBytes;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumPageTest {
    /**
     * Fixed once per test so every date in it is computed from the same moment.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        // Each test starts from a reset SharedUris, which the share and picker tests read back
        // through.
        SharedUris.reset();
    }

    // The album page's jobs, launched as the launcher opens it, and the vault's rules.

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Idles first so the dialog exists and is shown before looking inside the latest one.
     */
    private static View dialogView(int id) {
        idle();
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Types into the name dialog and presses OK. A rejected name leaves the dialog open, as
     * createAlbum shows.
     */
    private static void name(String name) {
        ((EditText) dialogView(R.id.id_edit_text)).setText(name);
        dialogView(R.id.btn_ok).performClick();
        idle();
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void tap(GalleryActivity a, int cell) {
        cells(a).get(cell).findViewById(R.id.img).performClick();
    }

    private static void back(GalleryActivity a) {
        // Calls onKeyUp directly with a back key-up event, separate from the onBackPressed path
        // used in vaultNoticeGuide.
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * True when a file of that name sits in the vault dir.
     */
    private static boolean hidden(String name) {
        return new File(GalleryDirs.INSTANCE.getDir(), name).exists();
    }

    /**
     * Two Trip items from now and one from 400 days ago give a Today section and an older month
     * section; then the first album row is opened.
     */
    private GalleryActivity openTrip(Intent intent) throws Exception {
        add("Trip", "a.png", 0, now);
        add("Trip", "b.mp4", 4, now - 60_000);
        add("Trip", "c.png", 0, now - 400 * DAY);
        GalleryActivity a = launch(intent);
        item(a, R.id.album_list, 0).performClick();
        idle();
        return a;
    }

    @Test
    public void albumList() throws Exception {
        // Rows come in this order: Trip, the empty album with its default cover, and the add-album
        // row last. The png and the mp4 each count once.
        add("Trip", "a.png", 0, now);
        add("Trip", "b.mp4", 4, now);
        GalleryDirs.INSTANCE.createAlbum("Empty");
        GalleryActivity a = launch(null);
        View trip = item(a, R.id.album_list, 0);
        assertEquals("Trip", text(trip, R.id.id_tv_album_name));
        assertEquals("1", text(trip, R.id.image_count));
        assertEquals("1", text(trip, R.id.video_count));
        assertTrue(item(a, R.id.album_list, 1).findViewById(R.id.id_iv_default_cover).isShown());
        assertTrue(item(a, R.id.album_list, 2).findViewById(R.id.id_rl_add_album_container).isShown());
    }

    // the start asks for the permissions; a lasting denial offers the settings screen, another closes
    @Test
    public void startAsksForPermissions() {
        AppPrefs.INSTANCE.setUnlocked(true);
        GalleryActivity a = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        String[] perms = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, perms.length);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // The first double denial leads to a dialog whose positive button opens the app's settings
        // screen, and the activity stays open.
        a.onRequestPermissionsResult(1, perms, denied);
        yes();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        assertFalse(a.isFinishing());
        // Once the rationale would show, a further denial finishes the activity.
        for (String perm : perms) {
            shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        }
        a.onRequestPermissionsResult(1, perms, denied);
        assertTrue(a.isFinishing());
    }

    @Test
    public void createAlbum() {
        GalleryDirs.INSTANCE.createAlbum("Trip");
        GalleryActivity a = launch(null);
        // Position 1 is the add-album row, since Trip is the only album.
        item(a, R.id.album_list, 1).performClick();
        // A blank name and a duplicate are each rejected with a toast. "Home" closes the dialog
        // and becomes the second row.
        name(" ");
        assertEquals(a.getString(R.string.album_name_empty), ShadowToast.getTextOfLatestToast());
        name("Trip");
        assertEquals(a.getString(R.string.album_name_exists), ShadowToast.getTextOfLatestToast());
        name("Home");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Home", text(item(a, R.id.album_list, 1), R.id.id_tv_album_name));
    }

    @Test
    public void albumOptionsRenameAndDelete() throws Exception {
        add("Trip", "a.png", 0, now);
        GalleryActivity a = launch(null);
        // The more button opens the options dialog; rename prefills the current name.
        item(a, R.id.album_list, 0).findViewById(R.id.id_iv_more).performClick();
        dialogView(R.id.id_tv_rename).performClick();
        assertEquals("Trip", ((EditText) dialogView(R.id.id_edit_text)).getText().toString());
        name("Rome");
        // Renaming rewrites the album name in the item's stored record, which is found by file
        // name.
        assertEquals("Rome", SharedPrefsHelper.getObject(app(), "a.png").album);
        item(a, R.id.album_list, 0).findViewById(R.id.id_iv_more).performClick();
        dialogView(R.id.id_tv_delete).performClick();
        yes();
        // Deleting the album takes its file out of the vault dir and leaves no albums.
        assertFalse(hidden("a.png"));
        assertTrue(GalleryDirs.INSTANCE.albums().isEmpty());
    }

    @Test
    public void openAlbum() throws Exception {
        GalleryActivity a = openTrip(null);
        PrivateAlbumFragment page = (PrivateAlbumFragment) a.getSupportFragmentManager().getFragments().get(0);
        // Status 3 inside an album; back returns to status 2, and the bar's word switches from
        // back to settings.
        assertEquals(3, page.getStatus());
        assertEquals(a.getString(R.string.today), text(item(a, R.id.item_list, 0), R.id.separator_text));
        // Cell 1 is b.mp4, one minute older than a.png, and it shows the sign icon.
        assertTrue(cells(a).get(1).findViewById(R.id.sign_icon).isShown());
        // a row first bound to the old month's single cell, then to today's two
        RecyclerView list = a.findViewById(R.id.item_list);
        // View type 2 is a cell row. Positions 0 and 2 are headers, 1 is today's row and 3 is the
        // old month's row. Rebinding the row must show a second cell again after the one-cell
        // bind.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 2);
        list.getAdapter().bindViewHolder(row, 3);
        list.getAdapter().bindViewHolder(row, 1);
        ViewGroup rowView = (ViewGroup) row.itemView;
        assertEquals(2, rowView.getChildCount());
        assertEquals(View.VISIBLE, rowView.getChildAt(1).getVisibility());
        View bar = a.findViewById(R.id.top_panel);
        assertEquals(a.getString(R.string.album_back), text(bar, R.id.settings_word));
        back(a);
        assertEquals(2, page.getStatus());
        assertEquals(a.getString(R.string.album_settings), text(bar, R.id.settings_word));
    }

    @Test
    public void importIntoAlbum() throws Exception {
        GalleryActivity a = openTrip(null);
        // Add starts a GET_CONTENT picker; its single returned URI is imported into the open album
        // while the saving view shows.
        a.findViewById(R.id.btn_add).performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File picked = picture("new.png");
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(a.savingView.isShown());
        idle();
        // The import moves the picture: the source is gone and a file of the same name is in the
        // vault dir.
        assertFalse(picked.exists());
        assertTrue(hidden("new.png"));
        assertEquals(4, cells(a).size());

        // a name already in the vault, or twice in one pick: that picture stays where it was
        File taken = picture("a.png"), first = picture("d.png"), second = new File(app().getExternalFilesDir("Camera"), "d.png");
        java.nio.file.Files.copy(first.toPath(), second.toPath());
        // Several picks arrive as ClipData: one item from newRawUri plus two added after it.
        ClipData clip = ClipData.newRawUri(null, Uri.fromFile(taken));
        clip.addItem(new ClipData.Item(Uri.fromFile(first)));
        clip.addItem(new ClipData.Item(Uri.fromFile(second)));
        Intent data = new Intent();
        data.setClipData(clip);
        a.findViewById(R.id.btn_add).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        idle();
        assertTrue(taken.exists() && second.exists());
        assertFalse(first.exists());
        assertEquals(5, cells(a).size());
    }

    @Test
    public void selection() throws Exception {
        GalleryActivity a = openTrip(null);
        TextView num = a.findViewById(R.id.num);
        // A long press starts selection with that cell; num shows selected over total.
        cells(a).get(0).findViewById(R.id.img).performLongClick();
        assertEquals("1/3", num.getText().toString());
        // The num layout selects all, giving 3/3, and a second press clears the selection; tapping
        // cells 0 and 2 then gives 2/3.
        a.findViewById(R.id.num_layout).performClick();
        assertEquals("3/3", num.getText().toString());
        idle();
        a.findViewById(R.id.num_layout).performClick();
        tap(a, 0);
        tap(a, 2);
        assertEquals("2/3", num.getText().toString());
        idle();
        // Share starts a chooser whose EXTRA_INTENT carries both URIs and a read grant. The second
        // stream reads back the same bytes as a file made by picture.
        a.findViewById(R.id.share).performClick();
        idle();
        Intent sent = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> streams = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertNotEquals(0, sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertArrayEquals(readAllBytes(picture("x.png").toPath()), SharedUris.read(streams.get(1)));
        // Delete, once confirmed, leaves the one unselected cell. Cancel ends selection mode,
        // shows the top panel and hides the masks.
        a.findViewById(R.id.delete).performClick();
        yes();
        assertEquals(1, cells(a).size());
        a.findViewById(R.id.cancel).performClick();
        assertTrue(a.findViewById(R.id.top_panel).isShown());
        assertFalse(cells(a).get(0).findViewById(R.id.sel_mask).isShown());
    }

    @Test
    public void viewItem() throws Exception {
        GalleryActivity a = openTrip(null);
        // A tap outside selection opens ShowActivity at that cell's position.
        tap(a, 1);
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("EXTRA_POSITION", -1));
        // The first item is deleted outside the page, and posting a PhotoEvent makes the page
        // reload to two cells.
        GalleryDirs.INSTANCE.delete(GalleryDirs.INSTANCE.albums().get(0).getItems().subList(0, 1));
        EventBus.getDefault().post(new PhotoEvent(0, 1));
        idle();
        assertEquals(2, cells(a).size());
    }

    @Test
    public void pickerReturnsAPlainCopy() throws Exception {
        // Opened for a GET_CONTENT image pick, the page shows a back control, and tapping a cell
        // finishes with a result.
        GalleryActivity a = openTrip(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        // the back arrow and the premium button side by side
        View decor = a.getWindow().getDecorView();
        // Fixed 1080 by 1920 measure and layout so the edges of back and the premium button can be
        // compared.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        View back = a.findViewById(R.id.back);
        assertTrue(back.isShown() && a.findViewById(R.id.back_word).isShown());
        assertTrue(back.getRight() <= a.findViewById(R.id.btn_premium).getLeft());
        tap(a, 0);
        idle();
        assertTrue(a.isFinishing());
        // The result holds a bean in a bundle whose uri matches the result data and carries a read
        // grant. The bytes behind that uri equal the file at bean.path.
        Intent result = shadowOf(a).getResultIntent();
        BitmapBean bean = result.getBundleExtra("images").getParcelable("images");
        assertEquals(result.getData(), bean.uri);
        assertNotEquals(0, result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertArrayEquals(readAllBytes(new File(bean.path).toPath()), SharedUris.read(bean.uri));
    }

    @Test
    public void vaultNoticeGuide() {
        // setZerdfsdg(true) is set before launch, and with it the launch shows the guide.
        AppPrefs.INSTANCE.setZerdfsdg(true);
        // the guide's animation loops: frames only as the clock moves
        ShadowChoreographer.setPaused(true);
        GalleryActivity a = launch(null);
        ViewGroup guide = a.findViewById(R.id.guide_layout);
        assertTrue(guide.getChildAt(0) instanceof SecretVaultGuideView);
        // back while saving stops the guide where it is
        View point = guide.findViewById(R.id.iv_point);
        // The point's translation is checked over 16 idles of 250 ms, 4 seconds of looper time,
        // with the description still shown.
        a.showSavingAnimation();
        a.onBackPressed();
        float x = point.getTranslationX();
        assertTrue(guide.findViewById(R.id.guide_desc).isShown());
        for (int i = 0; i < 16; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
            assertEquals(x, point.getTranslationX(), 0);
        }
        // A back key afterwards removes the guide view entirely.
        back(a);
        assertEquals(0, guide.getChildCount());
    }

    @Test
    public void sectionsByDayThenMonthWithTheirCounts() {
        // Seven times: two today, one yesterday, one three days back and three from 400 days back.
        // Recent items group by day and old ones by month, giving four sections. Each header is
        // followed by one list of all its items, so there are 8 rows.
        long old = now - 400 * DAY;
        long[] times = {now, now, now - DAY, now - 3 * DAY, old, old - 1000, old - 2000};
        ArrayList<ThumbnailBean> items = new ArrayList<>();
        for (long time : times) {
            items.add(new ThumbnailBean());
            items.get(items.size() - 1).setTimestamp(time);
        }
        // Filled with each section's item total, keyed by its title.
        HashMap<String, Integer> counts = new HashMap<>();
        List<Object> rows = Robolectric.buildActivity(GalleryActivity.class).get()
                .buildSectionedItems(items, counts, new DateGroup(0), 4, null);
        // Three days back takes a day label and 400 days back a month label, both from DateGroup.
        String[] titles = {"Today", "Yesterday", new DateGroup(now - 3 * DAY).getDayLabel(), new DateGroup(old).getMonthLabel()};
        int[] sizes = {2, 1, 1, 3};
        assertEquals(8, rows.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((SectionHeader) rows.get(2 * i)).getTitle());
            assertEquals(sizes[i], ((List<?>) rows.get(2 * i + 1)).size());
            assertEquals(sizes[i], (int) counts.get(titles[i]));
        }
    }

    @Test
    public void encryptHidesAndRecoverRestoresTheBytes() throws Exception {
        // add hides r.png. The vault copy differs in bytes from the plain copy in the thumbnail
        // dir, which is kept as the reference.
        File original = add("A", "r.png", 0, now);
        File hidden = new File(GalleryDirs.INSTANCE.getDir(), "r.png"), plain = new File(GalleryDirs.INSTANCE.getThumbnailDir(), "r.png");
        byte[] bytes = readAllBytes(plain.toPath());
        assertNotEquals(new String(bytes), new String(readAllBytes(hidden.toPath())));
        // After reset the plain copy is gone, and download rebuilds it from the hidden file with
        // the same bytes.
        GalleryDirs.Companion.reset();
        assertFalse(plain.exists());
        GalleryDirs.INSTANCE.download(hidden.getPath(), null);
        idle();
        assertArrayEquals(bytes, readAllBytes(plain.toPath()));
        // recover with a DownloadResult that knows the hidden path writes the bytes back to the
        // original file and removes the hidden one. The callbacks stay empty because only the
        // files are checked.
        DownloadResult result = new DownloadResult();
        assertTrue(result.exists(hidden.getPath()));
        GalleryDirs.Companion.recover(result, new GalleryCallback() {
            public void onStart() {
            }

            public void onFinish() {
            }

            public void onError(String msg) {
            }
        });
        idle();
        assertArrayEquals(bytes, readAllBytes(original.toPath()));
        assertFalse(hidden.exists());
    }

    @Test
    public void viewerLoaderAndRecordsNameTheSameHiddenFile() throws Exception {
        // The viewer, the loader and the stored records must agree. toFileName of the item's path
        // and formatFileName of its title name the same hidden file, and the record found by
        // getFileName of the original path keeps type 4 from add.
        File original = add("A", "v.mp4", 4, now);
        ThumbnailBean item = GalleryDirs.INSTANCE.albums().get(0).getItems().get(0);
        File hidden = new File(GalleryDirs.INSTANCE.getDir(), FileNameUtils.toFileName(item.getPath()));
        assertTrue(hidden.exists());
        assertEquals(hidden, new File(GalleryDirs.INSTANCE.getDir(), FileNameUtils.formatFileName(item.getTitle())));
        assertEquals(4, SharedPrefsHelper.getObject(app(), FileNameUtils.getFileName(original.getPath())).type);
    }
}

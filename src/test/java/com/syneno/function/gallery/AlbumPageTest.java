package com.syneno.function.gallery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syneno.R;
import com.syneno.app.AppPrefs;
import com.syneno.bean.BitmapBean;
import com.syneno.event.PhotoEvent;
import com.syneno.function.gallery.common.GalleryCellItem;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.function.gallery.ui.PrivateAlbumFragment;
import com.syneno.function.gallery.utils.GalleryDirs;
import com.syneno.function.gallery.utils.SharedPrefsHelper;
import com.syneno.ui.activity.ShowActivity;
import com.syneno.ui.view.SecretVaultGuideView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static com.syneno.function.gallery.Vault.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumPageTest {
    private final long now = System.currentTimeMillis();

    private static PrivateAlbumFragment page(GalleryActivity a) {
        return (PrivateAlbumFragment) a.getSupportFragmentManager().getFragments().get(0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void nameDialog(String name) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.id_edit_text)).setText(name);
        d.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    private GalleryActivity openTrip() throws Exception {
        add("Trip", "a.png", 0, now);
        add("Trip", "b.mp4", 4, now - 60_000);
        add("Trip", "c.png", 0, now - 400 * DAY);
        GalleryActivity a = launch(null);
        item(a, R.id.album_list, 0).performClick();
        idle();
        return a;
    }

    @Test
    public void listsAlbumsWithCountsCoverAndCreateTile() throws Exception {
        add("Trip", "a.png", 0, now);
        add("Trip", "b.mp4", 4, now);
        GalleryDirs.INSTANCE.createAlbum("Empty");
        GalleryActivity a = launch(null);
        View trip = item(a, R.id.album_list, 0), empty = item(a, R.id.album_list, 1);
        assertEquals("Trip", text(trip, R.id.id_tv_album_name));
        assertEquals("1", text(trip, R.id.image_count));
        assertEquals("1", text(trip, R.id.video_count));
        assertEquals(View.VISIBLE, trip.findViewById(R.id.id_iv_cover).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.id_iv_default_cover).getVisibility());
        assertEquals(View.VISIBLE, item(a, R.id.album_list, 2).findViewById(R.id.id_rl_add_album_container).getVisibility());
        assertEquals(a.getString(R.string.app_name), a.titleText.getText().toString());
    }

    @Test
    public void createTileMakesANewlyNamedAlbumOnly() {
        GalleryDirs.INSTANCE.createAlbum("Trip");
        GalleryActivity a = launch(null);
        item(a, R.id.album_list, 1).performClick();
        nameDialog(" ");
        assertEquals(a.getString(R.string.album_name_empty), ShadowToast.getTextOfLatestToast());
        nameDialog("Trip");
        assertEquals(a.getString(R.string.album_name_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        nameDialog("Home");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Home", text(item(a, R.id.album_list, 1), R.id.id_tv_album_name));
    }

    @Test
    public void optionsRenameMovesItemsAndDeleteRemovesAll() throws Exception {
        add("Trip", "a.png", 0, now);
        GalleryActivity a = launch(null);
        item(a, R.id.album_list, 0).findViewById(R.id.id_iv_more).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_rename).performClick();
        idle();
        assertEquals("Trip", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.id_edit_text)).getText().toString());
        nameDialog("Rome");
        assertEquals("Rome", SharedPrefsHelper.getObject(APP, "a.png").album);
        assertEquals("Rome", text(item(a, R.id.album_list, 0), R.id.id_tv_album_name));

        item(a, R.id.album_list, 0).findViewById(R.id.id_iv_more).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_delete).performClick();
        idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(GalleryDirs.INSTANCE.getDir(), "a.png").exists());
        assertNull(SharedPrefsHelper.getObject(APP, "a.png"));
        assertTrue(GalleryDirs.INSTANCE.albums().isEmpty());
    }

    @Test
    public void openAlbumShowsDateSectionsAndBackReturns() throws Exception {
        GalleryActivity a = openTrip();
        assertEquals(3, page(a).getStatus());
        assertEquals("Trip", a.titleText.getText().toString());
        assertEquals(a.getString(R.string.today), text(item(a, R.id.item_list, 0), R.id.separator_text));
        assertEquals(2, ((android.view.ViewGroup) item(a, R.id.item_list, 1)).getChildCount());
        assertEquals(View.VISIBLE, cells(a).get(1).findViewById(R.id.sign_icon).getVisibility());
        assertEquals(View.INVISIBLE, cells(a).get(0).findViewById(R.id.sign_icon).getVisibility());
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(2, page(a).getStatus());
    }

    @Test
    public void importMovesPickedFilesIntoTheOpenAlbum() throws Exception {
        GalleryActivity a = openTrip();
        a.findViewById(R.id.btn_add).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File picked = picture("new.png");
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(View.VISIBLE, a.savingView.getVisibility());
        idle();
        assertFalse(picked.exists());
        assertTrue(new File(GalleryDirs.INSTANCE.getDir(), "new.png").exists());
        assertEquals(4, cells(a).size());
        assertEquals(View.GONE, a.savingView.getVisibility());
        assertEquals(4, GalleryDirs.INSTANCE.albums().get(0).getCount());
    }

    @Test
    public void selectionSelectsSharesDeletesAndCancels() throws Exception {
        GalleryActivity a = openTrip();
        cells(a).get(0).findViewById(R.id.img).performLongClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.checked_top_panel).getVisibility());
        assertEquals("1/3", text(a.getWindow().getDecorView(), R.id.num));
        cells(a).get(2).findViewById(R.id.img).performClick();
        assertEquals("2/3", text(a.getWindow().getDecorView(), R.id.num));
        a.findViewById(R.id.share).performClick();
        idle();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        ArrayList<Uri> sent = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, sent.size());
        assertTrue(new File(sent.get(0).getPath()).exists());
        a.findViewById(R.id.delete).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, cells(a).size());
        assertFalse(new File(GalleryDirs.INSTANCE.getDir(), "a.png").exists());
        cells(a).get(0).findViewById(R.id.img).performLongClick();
        a.findViewById(R.id.num_layout).performClick();
        assertEquals("1/1", text(a.getWindow().getDecorView(), R.id.num));
        a.findViewById(R.id.cancel).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.top_panel).getVisibility());
        assertFalse(cells(a).get(0).findViewById(R.id.sel_mask).isShown());
    }

    @Test
    public void tapOpensViewerAndItsEventsReload() throws Exception {
        GalleryActivity a = openTrip();
        cells(a).get(1).findViewById(R.id.img).performClick();
        Intent viewer = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("Trip", viewer.getStringExtra("EXTRA_DIR"));
        assertEquals(1, viewer.getIntExtra("EXTRA_POSITION", -1));
        GalleryDirs.INSTANCE.delete(GalleryDirs.INSTANCE.albums().get(0).getItems().subList(0, 1));
        EventBus.getDefault().post(new PhotoEvent(0, 1));
        idle();
        assertEquals(2, cells(a).size());
    }

    @Test
    public void pickerReturnsAPlainCopy() throws Exception {
        add("Trip", "a.png", 0, now);
        GalleryActivity a = launch(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        item(a, R.id.album_list, 0).performClick();
        idle();
        cells(a).get(0).findViewById(R.id.img).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        BitmapBean bean = result.getBundleExtra("images").getParcelable("images");
        assertEquals(result.getData(), bean.uri);
        assertTrue(new File(bean.path).exists());
    }

    @Test
    public void vaultNoticePlaysTheGuideUntilBack() {
        AppPrefs.INSTANCE.setZerdfsdg(true);
        GalleryActivity a = launch(null);
        android.view.ViewGroup guide = a.findViewById(R.id.guide_layout);
        assertTrue(guide.getChildAt(0) instanceof SecretVaultGuideView);
        assertTrue(a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, guide.getChildCount());
    }
}

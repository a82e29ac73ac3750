/*
 * Drives CollageActivity under Robolectric with native graphics. Tests write small PNG pictures,
 * launch the editor from a plain host activity, then click, tap and drag on the collage layout,
 * advancing the main looper after each step. Results are read from view state, the bean and bitmap
 * each item holds, the next started activity and the files in the save and vault folders. The last
 * test checks template geometry directly.
 */
package com.syneno.function.collage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.*;
import android.widget.*;

import com.syneno.R;
import com.syneno.SharedUris;
import com.syneno.app.AppPrefs;
import com.syneno.bean.BitmapBean;
import com.syneno.billing.BillingActivity;
import com.syneno.function.collage.template.*;
import com.syneno.function.collage.ui.*;
import com.syneno.function.gallery.ui.GalleryActivity;
import com.syneno.function.gallery.utils.GalleryDirs;
import com.syneno.function.share.ui.ShareActivity;
import com.syneno.ui.view.TextureVideoView;
import com.syneno.utils.MediaFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.*;

import static android.graphics.Color.*;
import static android.media.MediaMetadataRetriever.*;
import static android.os.Looper.getMainLooper;
import static android.view.MotionEvent.*;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {
    /**
     * Plain activity that starts the editor; it is built once per test and reused by every open.
     */
    private Activity host;
    private CollageActivity a;
    private CollageRelativeLayout c;
    /**
     * Counter that gives each written picture its own file name.
     */
    private int files;
    /**
     * Every editor built in a test, destroyed in tearDown so that each one ends before the next
     * test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Share tests read files back through FileProvider, whose static roots must not point at
        // an earlier test's folder.
        SharedUris.reset();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) controller.destroy();
    }

    // a 64 x 48 picture, its right half in the last colour
    private BitmapBean photo(int... colors) throws Exception {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(colors[0]);
        // Columns 32 to 63 get the last colour; with one colour given, the whole picture is that
        // colour.
        for (int x = 32; x < 64; x++) for (int y = 0; y < 48; y++) b.setPixel(x, y, colors[colors.length - 1]);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + files++ + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapBean bean = new BitmapBean();
        bean.path = f.getPath();
        return bean;
    }

    private void open(BitmapBean... beans) throws Exception {
        if (host == null) host = Robolectric.buildActivity(Activity.class).setup().get();
        // start only records the intent on the host's shadow. The editor is then built from that
        // recorded intent, so it receives exactly the extras that start put in.
        CollageActivity.start(host, "", new ArrayList<>(Arrays.asList(beans)), 1, "test");
        ActivityController<CollageActivity> controller = Robolectric.buildActivity(CollageActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup();
        opened.add(controller);
        a = controller.get();
        // Settle before looking up the layout, since the first test checks that the loading cover
        // has gone by then.
        settle();
        c = a.findViewById(R.id.collage_layout);
    }

    private void settle() throws Exception {
        // Fifteen rounds move the main looper's clock 100 ms each, about 1.5 s of delayed posts
        // and long-press time, with 30 ms of real sleep per round for background threads.
        for (int i = 0; i < 15; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    private void click(int id) throws Exception {
        a.findViewById(id).performClick();
        settle();
    }

    private void touch(int action, View item) {
        // The point lies 5 px inside the item's top-left corner in the layout's coordinates, so it
        // lands on that item.
        c.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, item.getLeft() + 5, item.getTop() + 5, 0));
    }

    private void tap(int i) throws Exception {
        touch(ACTION_DOWN, c.getChildAt(i));
        touch(ACTION_UP, c.getChildAt(i));
        settle();
    }

    private CollageItemView item(int i) {
        return (CollageItemView) c.getChildAt(i);
    }

    /**
     * Hit rects are in the layout's coordinates, so two lists compare equal only when every item
     * keeps its place.
     */
    private List<Rect> frames() {
        List<Rect> list = new ArrayList<>();
        for (int i = 0; i < c.getChildCount(); i++) {
            list.add(new Rect());
            c.getChildAt(i).getHitRect(list.get(i));
        }
        return list;
    }

    private ViewGroup bar() {
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.template_bar)).getChildAt(0);
    }

    private String started() {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensInFirstTemplateForCount() throws Exception {
        open(photo(RED));
        assertEquals(1, c.getChildCount());
        BitmapBean gif = photo(BLUE);
        gif.type = 1;
        gif.duration = 1000;
        open(photo(RED), photo(GREEN), gif);
        assertEquals(GONE, a.findViewById(R.id.loading_cover).getVisibility());
        assertEquals(3, c.getChildCount());
        // A fresh editor starts at a distance progress of 15 and the default ratio.
        assertEquals(15, c.getDistanceProgress());
        assertSame(CollageRatio.DEFAULT, c.getRatio());
        int plain = 0;
        // The bar offers only the non-shape templates for three items.
        for (CollageTemplate t : CollageTemplateProvider.getTemplates(3)) if (!t.isShapeTemplate()) plain++;
        assertEquals(plain, bar().getChildCount());
    }

    @Test
    public void templateCancelAndDone() throws Exception {
        open(photo(RED), photo(GREEN), photo(BLUE));
        List<Rect> first = frames();
        // The second template moves the frames; cancel brings back the first layout, and done
        // keeps the new one.
        bar().getChildAt(1).performClick();
        settle();
        assertNotEquals(first, frames());
        click(R.id.edit_operation_view_cancel);
        assertEquals(first, frames());
        bar().getChildAt(1).performClick();
        click(R.id.edit_operation_view_done);
        assertNotEquals(first, frames());
    }

    @Test
    public void ratioNeedsVipAndCancelRestores() throws Exception {
        open(photo(RED), photo(GREEN));
        click(R.id.bottom_tab_item_ratio_layout);
        // Without a level, the ratio tab starts billing and does not open.
        assertEquals(BillingActivity.class.getName(), started());
        AppPrefs.INSTANCE.setPssAwasd(1);
        click(R.id.bottom_tab_item_ratio_layout);
        assertEquals(VISIBLE, a.findViewById(R.id.ratio_scrollview).getVisibility());
        ViewGroup list = a.findViewById(R.id.ratio_list_layout);
        assertEquals(CollageRatio.ALL.length, list.getChildCount());
        // The sixth entry, whose label is checked against CollageRatio.ALL[5], fits the content at
        // 16:9 within 0.02.
        View wide = list.getChildAt(5);
        assertEquals(a.getString(CollageRatio.ALL[5].getNameRes()),
                ((TextView) wide.findViewById(R.id.text_view)).getText().toString());
        wide.performClick();
        settle();
        RectF r = c.getContentRectOfScreen();
        assertEquals(16 / 9F, r.width() / r.height(), 0.02);
        click(R.id.edit_operation_view_cancel);
        assertSame(CollageRatio.DEFAULT, c.getRatio());
    }

    @Test
    public void itemMenuRotateSwapDeleteReplace() throws Exception {
        // b0 is red on its left half and blue on its right, so a rotation changes the colour found
        // at a fixed spot of the thumbnail.
        BitmapBean b0 = photo(RED, BLUE), b1 = photo(GREEN);
        open(b0, b1, photo(YELLOW));
        View menu = a.findViewById(R.id.pop_menu);
        tap(0);
        assertEquals(VISIBLE, menu.getVisibility());
        Bitmap before = item(0).createThumbnail(200);
        click(R.id.bottom_popmenu_item_rotate_layout);
        Bitmap after = item(0).createThumbnail(200);
        int x = before.getWidth() / 4, y = before.getHeight() * 3 / 4;
        assertNotEquals(before.getPixel(x, y), after.getPixel(x, y));
        tap(0);
        assertEquals(GONE, menu.getVisibility());

        Bitmap bitmap1 = a.bitmaps.get(1);
        // Change, then a tap on item 1, swaps the two items, and their bitmaps in a.bitmaps swap
        // with them.
        tap(0);
        click(R.id.bottom_popmenu_item_change_layout);
        tap(1);
        assertSame(b1, item(0).getBitmapBean());
        assertSame(bitmap1, a.bitmaps.get(0));
        tap(0);
        // Item 0 now holds bitmap1, so confirming the delete removes that bitmap from the list as
        // well as the view.
        click(R.id.bottom_popmenu_item_delete_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        settle();
        assertEquals(2, c.getChildCount());
        assertFalse(a.bitmaps.contains(bitmap1));

        tap(0);
        click(R.id.bottom_popmenu_item_replace_layout);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), pick.getComponent().getClassName());
        BitmapBean fresh = photo(CYAN);
        Bundle bundle = new Bundle();
        bundle.putParcelable("images", fresh);
        // The gallery result carries the chosen bean as a parcelable under images, inside a bundle
        // that is also named images.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("images", bundle));
        settle();
        assertEquals(fresh.path, item(0).getBitmapBean().path);

        click(R.id.bottom_popmenu_item_delete_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        settle();
        assertEquals(1, c.getChildCount());
        tap(0);
        assertEquals(GONE, a.findViewById(R.id.bottom_popmenu_item_delete_layout).getVisibility());
    }

    @Test
    public void longPressDropSwaps() throws Exception {
        BitmapBean b0 = photo(RED), b1 = photo(GREEN);
        open(b0, b1);
        View cover = a.findViewById(R.id.collage_cover);
        touch(ACTION_DOWN, c.getChildAt(0));
        // Holding the press through a settle passes the long-press time and shows the drag cover.
        settle();
        assertEquals(VISIBLE, cover.getVisibility());
        touch(ACTION_MOVE, c.getChildAt(1));
        // Releasing over item 1 swaps the beans, hides the cover and leaves item 1 visible.
        touch(ACTION_UP, c.getChildAt(1));
        settle();
        assertEquals(GONE, cover.getVisibility());
        assertSame(b1, item(0).getBitmapBean());
        assertEquals(VISIBLE, c.getChildAt(1).getVisibility());
    }

    @Test
    public void savesPhotoCollageThenShares() throws Exception {
        open(photo(RED), photo(GREEN));
        click(R.id.save);
        // Saving a plain photo collage writes one jpg to the save folder and starts ShareActivity
        // with it.
        assertEquals(a.getString(R.string.image_edit_save_success), ShadowToast.getTextOfLatestToast());
        String[] saved = new File(MediaFileUtils.getRecommendSavePath()).list();
        assertTrue(saved.length == 1 && saved[0].endsWith(".jpg"));
        ShareActivity s = Robolectric.buildActivity(ShareActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertNotNull(((ImageView) s.findViewById(R.id.share_image)).getDrawable());
        // The bytes another app receives must equal the saved file.
        assertArrayEquals(java.nio.file.Files.readAllBytes(new File(MediaFileUtils.getRecommendSavePath(), saved[0]).toPath()),
                sent(s, "image/*"));
        s.findViewById(R.id.share_done).performClick();
        assertTrue(a.isFinishing());

        BitmapBean vault = photo(RED);
        // sourceType 1 sends the save to the vault folder and sets Zerdfsdg.
        vault.sourceType = 1;
        open(vault, photo(GREEN));
        click(R.id.save);
        assertTrue(AppPrefs.INSTANCE.getZerdfsdg());
        assertEquals(1, GalleryDirs.INSTANCE.getDir().list().length);
    }

    @Test
    public void saveGatesForNonVip() throws Exception {
        BitmapBean[] beans = new BitmapBean[16];
        // With sixteen pictures and no level, the save button carries an icon and opens billing.
        for (int i = 0; i < 16; i++) beans[i] = photo(GRAY);
        open(beans);
        assertNotNull(((TextView) a.findViewById(R.id.save)).getCompoundDrawables()[0]);
        click(R.id.save);
        assertEquals(BillingActivity.class.getName(), started());
    }

    @Test
    public void videoCollagePlaysAndSavesMergedVideo() throws Exception {
        BitmapBean video = photo(BLUE);
        video.type = 4;
        int[] keys = {METADATA_KEY_VIDEO_WIDTH, METADATA_KEY_VIDEO_HEIGHT, METADATA_KEY_DURATION};
        String[] values = {"64", "48", "4000"};
        // The retriever and player shadows only know files registered here. The metadata describes
        // a 64 x 48 video of 4000 ms, and a frame at time 0 lets a thumbnail be taken.
        for (int i = 0; i < 3; i++) ShadowMediaMetadataRetriever.addMetadata(video.path, keys[i], values[i]);
        ShadowMediaMetadataRetriever.addFrame(video.path, 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // MediaInfo gives the player a 4000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.path), new ShadowMediaPlayer.MediaInfo(4000, 0));
        open(video, photo(RED));
        click(R.id.save);
        assertEquals(BillingActivity.class.getName(), started());

        AppPrefs.INSTANCE.setPssAwasd(1);
        // The player is a private field of TextureVideoView, read by reflection so its shadow's
        // state can be checked.
        Field field = TextureVideoView.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(((CollageVideoView) c.getChildAt(0)).getVideoView());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // The sound tab leaves the left volume at 1, and the mode tab turns looping on.
        click(R.id.bottom_tab_item_video_sound_layout);
        assertEquals(1F, shadowOf(player).getLeftVolume(), 0);
        click(R.id.bottom_tab_item_video_mode_layout);
        assertTrue(player.isLooping());
        click(R.id.save);
        settle();
        ShareActivity s = Robolectric.buildActivity(ShareActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The merged video passed on to the share screen has the source file's size in bytes.
        assertEquals(new File(video.path).length(), sent(s, "video/*").length);

        // from the vault: after a failed encryption the editor saves again
        video.sourceType = 1;
        opened.remove(0).destroy();
        open(video, photo(RED));
        File vault = GalleryDirs.INSTANCE.getDir();
        // A plain file where the vault folder should be makes the encrypted save fail.
        assertTrue(vault.delete() && vault.createNewFile());
        String failed = a.getString(R.string.album_select_secret_vault_encryption_failed);
        click(R.id.save);
        for (int i = 0; i < 20 && !ShadowToast.showedToast(failed); i++) settle();
        assertTrue(ShadowToast.showedToast(failed));
        assertTrue(vault.delete());
        // With the file gone, getDir yields a folder again, and a second save in the same editor
        // writes one file there.
        click(R.id.save);
        for (int i = 0; i < 20 && GalleryDirs.INSTANCE.getDir().list().length == 0; i++) settle();
        assertEquals(1, GalleryDirs.INSTANCE.getDir().list().length);
    }

    // what the share screen's button hands to the chosen app, read as that app reads it
    private byte[] sent(ShareActivity s, String type) throws Exception {
        s.findViewById(R.id.share_button).performClick();
        // The share button starts a chooser that wraps the real send intent.
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(type, send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return SharedUris.read(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void exitAsksThenLeaves() throws Exception {
        open(photo(RED));
        // Back is sent to onKeyUp directly, and it shows the exit dialog instead of closing.
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(a.getString(R.string.edit_exit_dialog_title),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void everyTemplateFillsContentWithoutOverlap() {
        // Checks every template for 1 to 20 items, with every ratio and spacings of 0, 6 and 15,
        // on content fitted into 300 x 200.
        for (int n = 1; n <= 20; n++)
            for (CollageTemplate t : CollageTemplateProvider.getTemplates(n))
                for (CollageRatio ratio : CollageRatio.ALL)
                    for (float s : new float[]{0, 6, 15}) {
                        RectF content = ratio.fit(300, 200), inner = new RectF(content);
                        // inner is the content shrunk by half a spacing, with 0.01 of slack for
                        // float rounding.
                        inner.inset(s / 2 - 0.01F, s / 2 - 0.01F);
                        RectF[] f = t.layout(content, s);
                        float area = 0;
                        for (int i = 0; i < n; i++) {
                            RectF grown = new RectF(f[i]);
                            grown.inset(-s / 2, -s / 2);
                            area += grown.width() * grown.height();
                            assertTrue(inner.contains(grown));
                            // RectF.intersects is strict, so frames that only share an edge pass.
                            for (int j = 0; j < i; j++) assertFalse(RectF.intersects(f[i], f[j]));
                        }
                        // The grown frames must tile inner exactly. For a content of 300 x 200 and
                        // spacing 6, they total 294 x 194 = 57036, within 0.5.
                        assertEquals((content.width() - s) * (content.height() - s), area, 0.5);
                    }
    }
}

/*
 * Drives the collage editor end to end under Robolectric with native graphics, covering stickers,
 * text, doodles and saving. Each test opens a CollageActivity from two small grey PNGs, then acts
 * through the container view with clicks and synthetic drags. It checks element state and the
 * pixels the container draws for saving. settle must follow every click or touch so posted work
 * and work on other threads can finish. cx and cy, the container's centre, anchor all coordinates,
 * since new stickers and texts appear there.
 */
package com.syneno.function.edit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.syneno.R;
import com.syneno.SharedUris;
import com.syneno.app.AppPrefs;
import com.syneno.bean.BitmapBean;
import com.syneno.bean.EmojiSticker;
import com.syneno.billing.BillingActivity;
import com.syneno.function.collage.ui.CollageActivity;
import com.syneno.function.edit.ui.DoodleBarView;
import com.syneno.function.edit.ui.MediaContainerView;
import com.syneno.function.edit.ui.StickerSettingView;
import com.syneno.function.edit.ui.TextBarView;
import com.syneno.function.font.FontManager;
import com.syneno.function.graffiti.GraffitoView;
import com.syneno.function.sticker.emoji.ui.StickerPanelView;
import com.syneno.utils.MediaFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7's jobs in the collage editor: stickers, text, doodle, and saving them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlaysTest {
    /**
     * Expected both in the container's drawing and, within assertClose's tolerance, in the saved
     * JPEG.
     */
    private static final int YELLOW = 0xFFFFD600; // emoji_1
    private CollageActivity a;
    private MediaContainerView box;
    private float cx, cy;

    @Before
    public void open() throws Exception {
        SharedUris.reset();
        // A plain host starts the collage screen so the recorded start intent, with its extras,
        // can be replayed into buildActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<BitmapBean> beans = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            // Two 64 by 48 grey pictures are saved as PNG files in the cache dir and handed over
            // as BitmapBean paths.
            Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.GRAY);
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            BitmapBean bean = new BitmapBean();
            bean.path = f.getPath();
            beans.add(bean);
        }
        CollageActivity.start(host, "", beans, 1, "test");
        a = Robolectric.buildActivity(CollageActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        settle();
        box = a.findViewById(R.id.collage_container_view);
        cx = box.getRect().centerX();
        cy = box.getRect().centerY();
    }

    /**
     * Ten rounds of moving the looper clock 100 ms and sleeping 20 ms of real time, so delayed
     * posts run and other threads get time to post back.
     */
    private void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private void click(View v) {
        v.performClick();
        settle();
    }

    private void click(int id) {
        click(a.findViewById(id));
    }

    /**
     * Depth-first search that includes v itself and returns the first view of that type, or null.
     */
    private <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    private <T extends View> T find(Class<T> type) {
        return find(a.getWindow().getDecorView(), type);
    }

    /**
     * Sends DOWN at the first point, MOVE at each later one, then UP at the last point. Event
     * times are 0, 2, 4, and so on. A single point gives DOWN and UP at one spot, which is a tap.
     */
    private void drag(View v, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            MotionEvent e = MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0);
            v.dispatchTouchEvent(e);
            e.setAction(MotionEvent.ACTION_UP);
            if (i == xy.length - 2) v.dispatchTouchEvent(e);
            e.recycle();
        }
        settle();
    }

    /** The container's overlays as drawn for saving, at (x, y) of the container. */
    private int pixel(float x, float y) {
        // Draws the overlays with arguments 1 and 0 into a bitmap the size of the container rect,
        // then shifts x and y by the rect's origin; 0 means nothing was drawn there.
        RectF r = box.getRect();
        Bitmap b = Bitmap.createBitmap((int) r.width(), (int) r.height(), Bitmap.Config.ARGB_8888);
        box.drawOnCanvas(new Canvas(b), 1, 0);
        return b.getPixel((int) (x - r.left), (int) (y - r.top));
    }

    /** The colours t draws: {the commonest one on top of the background, the background}. */
    private static int[] drawn(TextElement t) {
        // The bitmap runs from the origin to just past the bounds, so the text draws at its own
        // coordinates without translation.
        RectF b = t.getBounds();
        Bitmap bm = Bitmap.createBitmap((int) b.right + 2, (int) b.bottom + 2, Bitmap.Config.ARGB_8888);
        t.draw(new Canvas(bm));
        int bg = bm.getPixel((int) b.centerX(), (int) b.top + 2); // in the padding above the text
        Map<Integer, Integer> counts = new HashMap<>();
        int text = bg;
        // Skips a one-pixel border and keeps the non-background value seen most often. A tie keeps
        // the earlier leader because the count must be strictly greater. If only background is
        // found, both entries are bg.
        for (int x = (int) b.left + 1; x < b.right - 1; x++) {
            for (int y = (int) b.top + 1; y < b.bottom - 1; y++) {
                int p = bm.getPixel(x, y);
                if (p != bg && counts.merge(p, 1, Integer::sum) > counts.getOrDefault(text, 0)) {
                    text = p;
                }
            }
        }
        return new int[]{text, bg};
    }

    /**
     * The panel's first child is the emoji whose colour is YELLOW.
     */
    private void addEmoji() {
        click(R.id.bottom_tab_item_sticker_layout);
        click(find(StickerPanelView.class).getChildAt(0));
    }

    @Test
    public void stickers() {
        addEmoji();
        EditElement s = box.getSelectedElement();
        assertTrue(s instanceof EmojiSticker);
        // A new sticker is selected and centred in the container.
        assertEquals(cx, s.getBounds().centerX(), 1);
        assertEquals(cy, s.getBounds().centerY(), 1);
        assertEquals(YELLOW, pixel(cx, cy));
        // Dragging the body moves the sticker by the total of 80.
        drag(box, cx, cy, cx + 40, cy, cx + 80, cy);
        assertEquals(cx + 80, s.getBounds().centerX(), 1);
        float[] c = s.getCorners();
        // c[4],c[5] is the scale-rotate corner. The target is its offset from the moved centre
        // (cx+80, cy), turned a quarter clockwise and doubled.
        drag(box, c[4], c[5], cx + 80 - (c[5] - cy) * 2, cy + (c[4] - cx - 80) * 2);
        c = s.getCorners(); // twice the size, turned a quarter
        // An offset of 64 right and 64 up means the turned, doubled half size is 64, so the
        // sticker was a 64 square.
        assertEquals(cx + 80 + 64, c[0], 1);
        assertEquals(cy - 64, c[1], 1);
        drag(box, c[2], c[3], c[2], c[3]); // settings handle
        SeekBar opacity = find(find(StickerSettingView.class), SeekBar.class);
        // A progress of 50 reads back as alpha 128 on the element.
        opacity.setProgress(50);
        assertEquals(128, s.getAlpha());
        click(R.id.edit_operation_view_done);
        // The saved drawing keeps the sticker's alpha within a tolerance of 2.
        assertEquals(128, Color.alpha(pixel(cx + 80, cy)), 2); // kept at half opacity

        addEmoji();
        click(R.id.edit_operation_view_cancel); // the new emoji goes
        // The centre pixel is transparent again.
        assertEquals(0, pixel(cx, cy));
        // The tab is opened again so a tap at the moved sticker can select it.
        click(R.id.bottom_tab_item_sticker_layout);
        drag(box, cx + 80, cy, cx + 80, cy);
        c = box.getSelectedElement().getCorners();
        drag(box, c[0], c[1], c[0], c[1]); // delete handle
        assertEquals(0, pixel(cx + 80, cy));
        click(R.id.edit_operation_view_cancel); // and it comes back
        // Cancel undoes a deletion made in the tab session just as it undoes an addition.
        assertNotEquals(0, pixel(cx + 80, cy));
    }

    @Test
    public void text() {
        // Opening the text tab adds and selects a TextElement holding the default string.
        click(R.id.bottom_tab_item_text_layout);
        TextBarView bar = find(TextBarView.class);
        TextElement t = (TextElement) box.getSelectedElement();
        assertEquals(a.getString(R.string.default_string), t.getText());
        bar.editText.setText("Hello");
        // confirm is found from the edit field's root view, not from the bar.
        click(bar.editText.getRootView().findViewById(R.id.confirm));
        assertEquals("Hello", t.getText());

        ViewGroup tabs = bar.findViewById(R.id.tab_layout);
        // Tab 2 shows the colour list and the style toggle.
        click(tabs.getChildAt(2)); // colours
        RecyclerView colors = bar.findViewById(R.id.graffito_popup_brushes_colors);
        View style = bar.findViewById(R.id.text_style);
        int white = Color.WHITE, red = 0xFFE53935;
        // Colour 0 and one style click give black text on white.
        click(colors.getChildAt(0));
        click(style);
        assertArrayEquals(new int[]{Color.BLACK, white}, drawn(t));
        // With colour 2 chosen, each style click moves to the next state, 1, 2, 3, 0: white on
        // red, red on gray, red on black, then red with no background.
        click(colors.getChildAt(2));
        int[][] expected = {{white, red}, {red, a.getResources().getColor(R.color.text_bg_color_gray)},
                {red, a.getResources().getColor(R.color.text_bg_color_black)}, {red, 0}};
        for (int i = 0; i < 4; i++) { // TextBarView's style mapping, states 1, 2, 3, 0
            assertArrayEquals(expected[i], drawn(t));
            click(style);
        }
        // Four clicks wrap the cycle back to state 1.
        assertEquals(1, t.getTextState());
        click(tabs.getChildAt(0)); // fonts
        RecyclerView fonts = bar.findViewById(R.id.fontlistview);
        // Font row 1 maps to font list entry 1, and the element stores that entry's package name.
        click(fonts.getChildAt(1));
        assertEquals(FontManager.getInstance().getFontList().get(1).getPkgName(), t.getFontName());
        // The first text is dragged 80 down so the second text, added at the centre, does not
        // cover it.
        drag(box, cx, cy, cx, cy + 40, cx, cy + 80);
        click(R.id.edit_operation_view_done);

        click(R.id.bottom_tab_item_text_layout); // a second text, style back to 0
        // Cancels the edit field for the second text.
        click(bar.editText.getRootView().findViewById(R.id.cancel));
        drag(box, cx, cy + 80, cx, cy + 80); // tap the first again
        assertEquals("Hello", bar.editText.getText().toString());
        click(style);
        assertEquals(2, t.getTextState()); // restored to 1, one more click
    }

    @Test
    public void doodle() {
        click(R.id.bottom_tab_item_graffiti_layout);
        // Before setPssAwasd(1), the graffiti tab starts BillingActivity; after it, the tab shows
        // the doodle view.
        assertEquals(BillingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        AppPrefs.INSTANCE.setPssAwasd(1);
        click(R.id.bottom_tab_item_graffiti_layout);
        GraffitoView g = a.findViewById(R.id.graffiti_view);
        // The doodle bar's first RecyclerView holds the colours; child 2 draws 0xFFE53935, the
        // value the text test calls red.
        click(find(find(DoodleBarView.class), RecyclerView.class).getChildAt(2)); // red
        // A stroke 100 long through the centre.
        drag(g, cx - 50, cy, cx, cy, cx + 50, cy);
        click(R.id.edit_operation_view_cancel);
        // Cancel leaves the view with no drawing and the container with nothing at the centre.
        assertNull(g.getGraffitiBitmap(new RectF()));
        assertEquals(0, pixel(cx, cy));
        click(R.id.bottom_tab_item_graffiti_layout);
        drag(g, cx - 50, cy, cx, cy, cx + 50, cy);
        click(R.id.edit_operation_view_done);
        // After done, the view reports no drawing while the container draws the stroke's colour;
        // 30 below the line stays empty.
        assertNull(g.getGraffitiBitmap(new RectF()));
        assertEquals(0xFFE53935, pixel(cx, cy));
        assertEquals(0, pixel(cx, cy + 30));
    }

    @Test
    public void textTappedFromTheTabRowOpensTheTextTab() {
        click(R.id.bottom_tab_item_text_layout);
        TextBarView bar = find(TextBarView.class);
        bar.editText.setText("Hello");
        click(bar.editText.getRootView().findViewById(R.id.confirm));
        click(R.id.edit_operation_view_done);
        // With no tab open, tapping the text reopens the text tab with its bar, the done button
        // and the current string.
        drag(box, cx, cy, cx, cy); // tap the text from the tab row
        assertTrue(bar.isShown());
        assertTrue(a.findViewById(R.id.edit_operation_view_done).isShown());
        assertEquals("Hello", bar.editText.getText().toString());
        bar.editText.setText("World");
        click(bar.editText.getRootView().findViewById(R.id.confirm));
        click(R.id.edit_operation_view_done);
        // Opening and cancelling another tab must keep the "World" confirmed earlier.
        click(R.id.bottom_tab_item_sticker_layout);
        click(R.id.edit_operation_view_cancel); // nothing changed there
        drag(box, cx, cy, cx, cy);
        assertEquals("World", ((TextElement) box.getSelectedElement()).getText());
    }

    @Test
    public void cancellingTheOpacityBarDropsTheNewSticker() {
        addEmoji();
        float[] c = box.getSelectedElement().getCorners();
        drag(box, c[2], c[3], c[2], c[3]); // settings handle
        click(R.id.edit_operation_view_cancel); // the new emoji goes now, as the sticker tab's Cancel
        assertEquals(0, pixel(cx, cy));
    }

    @Test
    public void doodleCoversOnlyWhatWasDrawn() {
        AppPrefs.INSTANCE.setPssAwasd(1);
        click(R.id.bottom_tab_item_graffiti_layout);
        RectF r = box.getRect();
        // A short stroke near the container's top-left in the default colour, which reads back as
        // white.
        drag(a.findViewById(R.id.graffiti_view), r.left + 10, r.top + 10, r.left + 20, r.top + 10, r.left + 30, r.top + 10);
        click(R.id.edit_operation_view_done);
        assertEquals(Color.WHITE, pixel(r.left + 20, r.top + 10));
        // A tap on the centre of the second collage cell must still reach the cell and show its
        // pop menu, so the committed doodle must not take touches away from its stroke.
        View cell = ((ViewGroup) a.findViewById(R.id.collage_layout)).getChildAt(1);
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        View window = a.getWindow().getDecorView();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Window coordinates from getLocationInWindow send the events through the whole view
            // tree, as a real tap would.
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + cell.getWidth() / 2f, at[1] + cell.getHeight() / 2f, 0));
        }
        settle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.pop_menu).getVisibility());
    }

    @Test
    public void savingDrawsOverlaysAtScale() throws Exception {
        addEmoji();
        click(R.id.edit_operation_view_done);
        // Save writes the collage as a JPEG in the recommended save path; the first file listed
        // there is read back.
        click(R.id.save);
        settle();
        File dir = new File(MediaFileUtils.getRecommendSavePath());
        byte[] jpeg = java.nio.file.Files.readAllBytes(new File(dir, dir.list()[0]).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Saved pixels per container pixel, used to turn container offsets into image offsets.
        float scale = saved.getWidth() / box.getRect().width();
        int x = saved.getWidth() / 2, y = saved.getHeight() / 2;
        assertClose(YELLOW, saved.getPixel(x, y));
        // The 64-wide sticker spans 32 either side of centre: 28 to the right is still inside it
        // and 36 is past its edge.
        assertClose(YELLOW, saved.getPixel(x + (int) (28 * scale), y));
        assertNotEquals(YELLOW, saved.getPixel(x + (int) (36 * scale), y));
    }

    /**
     * Compares the three colour bytes (shifts 0, 8, 16) within 8 each and leaves alpha out, since
     * JPEG encoding moves colours slightly.
     */
    private static void assertClose(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 0xFF, actual >> shift & 0xFF, 8);
        }
    }
}

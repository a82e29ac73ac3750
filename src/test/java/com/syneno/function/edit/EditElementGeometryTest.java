/*
 * Checks the touch geometry of an EditItem: which points fall inside its turned rectangle, which
 * corner handle a point hits, the combined scale-and-rotate drag, and plain moves. Each test takes
 * a fresh 100 by 50 item from item(), so every number is measured from the centre 150,125.
 */
package com.syneno.function.edit;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The hit tests and gestures the container's touches rest on. */
@RunWith(RobolectricTestRunner.class)
public class EditElementGeometryTest {

    /**
     * A new item per test is needed because rotate, move and scaleAndRotate change the item in
     * place.
     */
    private EditItem item() {
        EditItem item = new EditItem(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), 100, 50);
        item.move(100, 100); // bounds 100,100 - 200,150, centre 150,125
        return item;
    }

    @Test
    public void containsFollowsRotation() {
        EditItem item = item();
        // Unturned, 195,125 is 45 right of centre, inside the half width of 50, while 150,165 is
        // 40 below, past the half height of 25.
        assertTrue(item.contains(195, 125));
        assertFalse(item.contains(150, 165));
        item.rotate(90);
        // turned upright: now 50 wide and 100 tall about the same centre
        assertFalse(item.contains(195, 125));
        // After the quarter turn the half sizes swap to 25 and 50, so the two points trade places.
        assertTrue(item.contains(150, 165));
    }

    @Test
    public void handlesSitOnTheTurnedCorners() {
        EditItem item = item();
        // Unturned corners are delete at top left 100,100, setting at top right 200,100 and
        // scale-rotate at bottom right 200,150; each probe lies within the slop of 10, and the
        // centre hits none.
        assertEquals(EditElement.HANDLE_DELETE, item.hitHandle(102, 98, 10));
        assertEquals(EditElement.HANDLE_SETTING, item.hitHandle(200, 100, 10));
        assertEquals(EditElement.HANDLE_SCALE_ROTATE, item.hitHandle(205, 150, 10));
        assertEquals(EditElement.HANDLE_NONE, item.hitHandle(150, 125, 10));
        // A half turn about 150,125 swaps opposite corners, so each handle follows its corner, not
        // a fixed screen spot.
        item.rotate(180);
        // the delete corner is now at the bottom right on screen
        assertEquals(EditElement.HANDLE_DELETE, item.hitHandle(200, 150, 10));
        assertEquals(EditElement.HANDLE_SCALE_ROTATE, item.hitHandle(100, 100, 10));
    }

    @Test
    public void textHasNoSettingHandle() {
        TextElement text = new TextElement("Hi", 150, 125, 30);
        float[] c = text.getCorners();
        // Corner 2,3 is where an item's setting handle sits, yet a probe exactly on it finds
        // nothing on text.
        assertEquals(EditElement.HANDLE_NONE, text.hitHandle(c[2], c[3], 1));
    }

    @Test
    public void scaleHandleScalesAndTurnsAboutTheCentre() {
        EditItem item = item();
        // drag the corner (200,150) out to twice its distance from the centre, turned a quarter
        float dx = 50, dy = 25;
        // The corner offset (50,25) becomes (-50,100): turned a quarter clockwise in screen axes
        // (x,y to -y,x) and doubled in length.
        item.scaleAndRotate(150 + dx, 125 + dy, 150 - 2 * dy, 125 + 2 * dx);
        // getBounds gives the unturned size, 200 by 100, about the unchanged centre.
        assertEquals(200, item.getBounds().width(), 0.01);
        assertEquals(100, item.getBounds().height(), 0.01);
        assertEquals(150, item.getBounds().centerX(), 0.01);
        assertEquals(125, item.getBounds().centerY(), 0.01);
        // The old top-left offset (-50,-25), doubled to (-100,-50) and turned, becomes (50,-100),
        // giving 200,25.
        float[] c = item.getCorners(); // turned a quarter clockwise: top left is now top right
        assertEquals(150 + 50, c[0], 0.01);
        assertEquals(125 - 100, c[1], 0.01);
    }

    @Test
    public void moveKeepsSize() {
        EditItem item = item();
        // move adds an offset: 100 - 30 = 70, 100 + 10 = 110, size unchanged.
        item.move(-30, 10);
        assertEquals(70, item.getBounds().left, 0);
        assertEquals(110, item.getBounds().top, 0);
        assertEquals(100, item.getBounds().width(), 0);
    }
}

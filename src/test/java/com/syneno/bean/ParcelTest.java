/*
 * Round-trips beans through an Android Parcel with their own CREATOR and compares each field,
 * checking that writer and reader agree on field order and on which fields travel.
 */
package com.syneno.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /**
     * Writes the bean, then rewinds to position 0 so that createFromParcel reads from the start
     * and not from the end of the data.
     */
    private static Parcel marshal(android.os.Parcelable p) {
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void thumbnailBeanKeepsItsFieldsInOrder() {
        ThumbnailBean bean = new ThumbnailBean();
        bean.setTitle("/sdcard/DCIM/clip.mp4");
        bean.setPath("/files/thumbs/clip.mp4");
        bean.setTimestamp(1234L);
        bean.setSelected(true);
        bean.setUri(Uri.parse("content://media/external/video/7"));
        bean.setWidth(640);
        // Each field gets its own value, so a reader that takes two fields in swapped order fails
        // an assertion and does not match by chance.
        bean.setHeight(4);
        bean.setOrientation(1);
        bean.setTempPath("/files/tmp/clip.mp4");
        bean.setDuration(30001L);
        bean.setOriginalPath("/sdcard/DCIM/clip.mp4");
        bean.setIndex(3);
        bean.setSize(99L);

        Parcel parcel = marshal(bean);
        ThumbnailBean copy = ThumbnailBean.CREATOR.createFromParcel(parcel);
        // Nothing left unread proves that the reader consumed exactly what the writer wrote.
        assertEquals(0, parcel.dataAvail());
        parcel.recycle();

        assertEquals("/sdcard/DCIM/clip.mp4", copy.getTitle());
        assertEquals("/files/thumbs/clip.mp4", copy.getPath());
        assertEquals(1234L, copy.getTimestamp());
        assertTrue(copy.isSelected());
        assertEquals("content://media/external/video/7", copy.getUri().toString());
        assertEquals(640, copy.getWidth());
        assertEquals(4, copy.getHeight());
        assertEquals(1, copy.getOrientation());
        assertEquals("/files/tmp/clip.mp4", copy.getTempPath());
        assertEquals(30001L, copy.getDuration());
        assertEquals("/sdcard/DCIM/clip.mp4", copy.getOriginalPath());
        // index and size are not parcelled
        assertEquals(0, copy.getIndex());
        assertEquals(0L, copy.getSize());
    }

    @Test
    public void bitmapBeanKeepsTheVaultSource() {
        BitmapBean bean = new BitmapBean();
        bean.path = "/files/thumbs/a.jpg";
        // Plain public fields are set directly; sourceType 1 is the value the collage tests use
        // for vault items.
        bean.type = 4;
        bean.duration = 45000L;
        bean.sourceType = 1;
        Parcel parcel = marshal(bean);
        BitmapBean copy = BitmapBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("/files/thumbs/a.jpg", copy.path);
        assertEquals(4, copy.type);
        assertEquals(45000L, copy.duration);
        assertEquals(1, copy.getSourceType());
        // uri was never set, and it comes back null.
        assertNull(copy.uri);
    }
}

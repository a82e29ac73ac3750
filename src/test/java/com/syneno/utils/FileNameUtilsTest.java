/*
 * Checks that FileNameUtils reduces a path to its last segment with the extension kept, so a
 * file's original path and a copy of it under another folder both give the same name. It also
 * checks that a null path, or one ending in a slash, yields null instead of a name, and that md5
 * returns a lowercase hex digest with null for null input.
 */
package com.syneno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FileNameUtilsTest {

    @Test
    public void originalAndPlainCopyGetTheSameVaultName() {
        String original = "/storage/emulated/0/DCIM/Camera/IMG_0001.jpg";
        String fileName = FileNameUtils.getFileName(original);
        // CollageActivity stores the record under getFileName(original) and keeps the plain copy
        // at thumbnailDir/that name; ShowActivity names the hidden file from the copy's path,
        // ImageLoader from the original's.
        String copy = "/data/app/files/thumbnails/" + fileName;
        assertEquals("IMG_0001.jpg", fileName);
        // The copy sits in another folder, yet it must give the very name the record was stored
        // under, or the two lookups above would name different hidden files.
        assertEquals(fileName, FileNameUtils.toFileName(copy));
        assertEquals(fileName, FileNameUtils.formatFileName(original));
        // On the original path, toFileName and formatFileName agree as well.
        assertEquals(FileNameUtils.toFileName(original), FileNameUtils.formatFileName(original));
    }

    @Test
    public void namesKeepTheExtension() {
        assertEquals("clip.mp4", FileNameUtils.toFileName("/a/b/clip.mp4"));
        assertEquals("noext", FileNameUtils.formatFileName("/a/noext"));
    }

    @Test
    public void pathWithoutNameGivesNull() {
        assertNull(FileNameUtils.getFileName(null));
        // A trailing slash leaves an empty last segment, which counts as no name here.
        assertNull(FileNameUtils.getFileName("/a/dir/"));
        assertNull(FileNameUtils.formatFileName(null));
    }

    @Test
    public void md5IsLowerHexOfTheText() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", FileNameUtils.md5(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileNameUtils.md5("abc"));
        assertNull(FileNameUtils.md5(null));
    }
}

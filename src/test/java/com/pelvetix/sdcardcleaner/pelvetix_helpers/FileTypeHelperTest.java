/*
 * Checks that FileTypeHelper maps a file name to an icon drawable, a tag background drawable and a
 * category name. assertType places each name under /sdcard and compares all three fields of the
 * returned bundle.
 */
package com.pelvetix.sdcardcleaner.pelvetix_helpers;

import static org.junit.Assert.assertEquals;

import com.pelvetix.sdcardcleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileTypeHelperTest {

    /**
     * The file name is the assertion message, so a failure shows which case broke.
     */
    private static void assertType(String fileName, int icon, int tagBackground, String category) {
        FileTypeHelper.FileTypeBundle bundle = FileTypeHelper.getFileTypeBundle(new File("/sdcard", fileName));
        assertEquals(fileName, icon, bundle.iconDrawable);
        assertEquals(fileName, tagBackground, bundle.tagBackgroundDrawable);
        assertEquals(fileName, category, bundle.categoryName);
    }

    @Test
    public void extensionsGiveTheirIconTagAndCategory() {
        // An upper-case JPG still gives the picture type, so extension matching ignores case.
        assertType("PHOTO.JPG", R.drawable.ic_camera, R.drawable.bg_tag_green, "picture file");
        assertType("sheet.xlsx", R.drawable.ic_text_file, R.drawable.bg_tag_pink, "spreadsheet file");
        assertType("backup.tar", R.drawable.ic_archive_file, R.drawable.bg_tag_brown, "compressed file");
        // thumbnails.20 is a cache file while thumbnails.21 falls back to unknown, so not every
        // numeric suffix counts as cache.
        assertType("thumbnails.20", R.drawable.ic_cache_file, R.drawable.bg_tag_red, "cache file");
        assertType("thumbnails.21", R.drawable.ic_regular_file, R.drawable.bg_tag_gray, "unknown file");
        // An unlisted extension gets the gray tag and the regular-file icon.
        assertType("notes.xyz", R.drawable.ic_regular_file, R.drawable.bg_tag_gray, "unknown file");
        // A name with no dot at all also falls back to the unknown type.
        assertType("Makefile", R.drawable.ic_regular_file, R.drawable.bg_tag_gray, "unknown file");
    }
}

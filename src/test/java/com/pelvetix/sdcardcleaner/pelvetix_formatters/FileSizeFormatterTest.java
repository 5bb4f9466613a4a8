/*
 * Checks that readableFileSize moves to the next unit at each power of 1024, groups digits with a
 * comma and drops a zero fraction.
 */
package com.pelvetix.sdcardcleaner.pelvetix_formatters;

import static com.pelvetix.sdcardcleaner.pelvetix_formatters.FileSizeFormatter.readableFileSize;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FileSizeFormatterTest {

    @Test
    public void eachUnitStartsAt1024OfThePreviousOne() {
        assertEquals("1,023 B", readableFileSize(1023));
        assertEquals("1 KB", readableFileSize(1024));
        // 1536 / 1024 = 1.5, so one decimal is shown.
        assertEquals("1.5 KB", readableFileSize(1536));
        assertEquals("1 MB", readableFileSize(1L << 20));
        assertEquals("1 GB", readableFileSize(1L << 30));
        assertEquals("1 TB", readableFileSize(1L << 40));
        // TB is the top unit, so 2^50 bytes stays at 1,024 TB.
        assertEquals("1,024 TB", readableFileSize(1L << 50));
    }
}

package com.pelvetix.sdcardcleaner.pelvetix_formatters;

import java.text.DecimalFormat;

public class FileSizeFormatter {

    private static final String[] UNITS = new String[]{"B", "KB", "MB", "GB", "TB"};

    /**
     * A size in bytes as short text with its unit, one decimal at most: 1536 gives "1.5 KB".
     */
    public static String readableFileSize(long size) {
        double value = size;
        int unit = 0;
        // Stops at TB so the index stays inside UNITS; a larger size shows as a large TB count.
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Rounds to one decimal and groups thousands. For example, 5000 bytes is 5000 / 1024 =
        // 4.88, shown as "4.9 KB".
        return new DecimalFormat("#,##0.#").format(value) + " " + UNITS[unit];
    }
}

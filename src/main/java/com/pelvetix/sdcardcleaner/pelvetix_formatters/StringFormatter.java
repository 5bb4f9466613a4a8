package com.pelvetix.sdcardcleaner.pelvetix_formatters;

import android.content.res.Resources;

import com.pelvetix.sdcardcleaner.R;

public class StringFormatter {

    /**
     * The text of the number-of-files button, such as "100 files".
     */
    public static String constructNumberOfFilesString(int numberOfFiles, Resources resources) {
        // The count is passed twice: once to pick the plural form and once as the format argument.
        return resources.getQuantityString(R.plurals.number_of_files, numberOfFiles, numberOfFiles);
    }
}

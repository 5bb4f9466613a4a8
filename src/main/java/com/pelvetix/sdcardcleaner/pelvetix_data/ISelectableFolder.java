package com.pelvetix.sdcardcleaner.pelvetix_data;

/**
 * A folder that can be chosen for a search.
 */
public interface ISelectableFolder {

    /**
     * The path the folder was built with; SelectableFolder returns its constructor value
     * unchanged.
     */
    String getPath();
}

/*
 * Immutable folder record: its name, path and selected flag are fixed in the constructor, and the
 * path is what ISelectableFolder hands out.
 */
package com.pelvetix.sdcardcleaner.pelvetix_data;

public class SelectableFolder implements ISelectableFolder {

    private final String name;
    private final String path;
    private final boolean selected;

    public SelectableFolder(String name, String path, boolean selected) {
        this.name = name;
        this.path = path;
        this.selected = selected;
    }

    @Override
    public String getPath() {
        return path;
    }
}

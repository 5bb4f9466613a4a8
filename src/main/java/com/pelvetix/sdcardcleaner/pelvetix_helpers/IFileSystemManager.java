package com.pelvetix.sdcardcleaner.pelvetix_helpers;

import com.pelvetix.sdcardcleaner.pelvetix_data.ISelectableFolder;
import com.pelvetix.sdcardcleaner.pelvetix_dataproviders.IFolderDataProvider;

import java.util.List;

/*
Navigates the file system folder by folder and keeps track of the selected folders.
*/
public interface IFileSystemManager extends IFolderDataProvider{

    /**
     * Marks one folder selected or unselected.
     */
    void setSelected(ISelectableFolder folder, boolean isSelected);

    /**
     * Replaces or extends the selection with the given folders.
     */
    void setSelected(List<ISelectableFolder> folders);

    List<ISelectableFolder> getAllSelectedFolders();

    /**
     * Moves to the parent folder and returns a path; callers should check hasParent first.
     */
    String goUp();

    boolean hasParent();

    String getCurrentFolderPath();

    void navigateToFolder(ISelectableFolder folder);
}

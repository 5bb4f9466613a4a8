package com.pelvetix.sdcardcleaner.pelvetix_helpers;

import com.pelvetix.sdcardcleaner.pelvetix_data.ISelectableFolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/*
Static helpers for paths and folder lists:
    1) getFileAbsolutePathWithoutFileName(): returns the full absolute path of the folder containing the file passed as a parameter
    2) filterSubfolders(): takes as argument a list of folders and goes through that filtering out all folders that are subfolders of other folders in that list
    3) filterMeaninglessFolders(): removes from the list of folders passed as parameter some folders known a priori to be dead ends
    4) isSubfolder(): returns true if and only if the second supplied string of path is a subfolder of the first.
    5) isSymlink(): returns true if the file represented by the parameter is a symbolic link and false otherwise
    6) divideFoldersAccordingToTheMedia(): returns a list of lists, one for each media root, each containing the folders lying under that root; folders under no root go into a last list
*/
public class FilesHelper {

    /**
     * Keeps the trailing slash: "/sdcard/a/b.txt" gives "/sdcard/a/". Splits on '/' only, and
     * returns an empty string if the absolute path holds no '/'.
     */
    public static String getFileAbsolutePathWithoutFileName(File f) {
        String fullPath = f.getAbsolutePath();
        return fullPath.substring(0,fullPath.lastIndexOf("/") + 1);
    }

    /**
     * Lists of fewer than two are returned as the same instance; otherwise the result is a new
     * sorted list and the input is left untouched.
     */
    public static List<ISelectableFolder> filterSubfolders(List<ISelectableFolder> folders) {
        if (folders.size() < 2)
            return folders;

        List<ISelectableFolder> sortedList = new ArrayList<>(folders);
        // Sorting, with the separator taken as the lowest character, puts each parent right before
        // its descendants, so comparing only against the last kept folder suffices: "/a", "/a/b",
        // "/a/b/c", "/a-b", "/ab" keeps "/a", "/a-b" and "/ab". The sort ignores case while
        // isSubfolder is case-sensitive.
        Collections.sort(sortedList, alphabethicalComparator);
        Iterator<ISelectableFolder> iterator = sortedList.iterator();
        ISelectableFolder currentFolder = iterator.next();
        while (iterator.hasNext()) {
            ISelectableFolder folder = iterator.next();
            if (isSubfolder(currentFolder.getPath(),folder.getPath()))
                iterator.remove();
            else
                currentFolder = folder;
        }
        return sortedList;
    }

    private static final Comparator<ISelectableFolder> alphabethicalComparator = new Comparator<ISelectableFolder>() {
        public int compare(ISelectableFolder folder1, ISelectableFolder folder2) {
            return String.CASE_INSENSITIVE_ORDER.compare(folder1.getPath().replace(File.separatorChar, '\0'),folder2.getPath().replace(File.separatorChar, '\0'));
        }
    };

    /**
     * Removes in place through the iterator, so the caller's list is modified and must support
     * remove; the same list is returned.
     */
    public static List<ISelectableFolder> filterMeaninglessFolders(List<ISelectableFolder> folders) {
        String[] unwantedPaths = new String[]{
                File.separator + "proc"//add any meaningless folder here
        };

        Iterator<ISelectableFolder> iterator = folders.iterator();
        while (iterator.hasNext()) {
            ISelectableFolder folder = iterator.next();
            for(String unwantedPath : unwantedPaths) {
                // With more than one unwanted path, a folder under two of them would make remove
                // be called twice for one next, which the iterator rejects.
                if (isSubfolder(unwantedPath,folder.getPath()))
                    iterator.remove();
            }
        }
        return folders;
    }

    /**
     * Plain string comparison, case-sensitive, with no normalisation; a folder counts as a
     * subfolder of itself. "/a" contains "/a/b" but not "/ab". A parent written with a trailing
     * separator, such as "/", passes the prefix check and then needs the next character to be
     * another separator.
     */
    public static boolean isSubfolder(String possibleParentPath, // example: /
                                      String possibleSubfolderPath //example: /root
    ) {
        if (possibleParentPath.length() > possibleSubfolderPath.length())
            return false;

        String subFolderPathOfSameLength = possibleSubfolderPath.substring(0,possibleParentPath.length());
        if (!subFolderPathOfSameLength.equals(possibleParentPath))
            return false;

        if (possibleSubfolderPath.length() == possibleParentPath.length())
            return true;

        if (possibleSubfolderPath.charAt(possibleParentPath.length()) == File.separatorChar) //the common prefix must end at a path separator, not in the middle of a folder name
            return true;

        return false;
    }

    /**
     * Resolves the parent first so that only the last path element decides; a link higher in the
     * path does not make this file count as a link. Throws IOException if canonicalisation fails.
     */
    public static boolean isSymlink(File f) throws IOException {
        File canon;
        if (f.getParent() == null) {
            canon = f;
        } else {
            File canonDir = f.getParentFile().getCanonicalFile();
            canon = new File(canonDir, f.getName());
        }
        return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
    }

    /**
     * Each folder goes to the first media root that contains it, in mediaFiles order, and is then
     * removed from the working copy so it is never counted twice. Roots with no folders add no
     * list, and the last list holds leftovers only when there are any; the input list is not
     * changed.
     */
    public static List<List<ISelectableFolder>> divideFoldersAccordingToTheMedia(List<ISelectableFolder> folders, List<File> mediaFiles) {

        List<ISelectableFolder> folderListCopy = new ArrayList<>(folders);
        List<List<ISelectableFolder>> ret = new ArrayList<>();
        // in the following for loop, we identify which folders correspond to each media file and group them in new lists
        for(File mediaFile : mediaFiles) {
            List<ISelectableFolder> foldersBelongingToMediaFile = new ArrayList<>();
            Iterator<ISelectableFolder> folderIterator = folderListCopy.iterator();
            while(folderIterator.hasNext()) {
                ISelectableFolder folder = folderIterator.next();
                if (isSubfolder(mediaFile.getAbsolutePath(),folder.getPath())) {
                    foldersBelongingToMediaFile.add(folder);
                    folderIterator.remove();//remove the folder from the folder list
                }
            }
            if(foldersBelongingToMediaFile.size()!=0)
                ret.add(foldersBelongingToMediaFile);
        }

        if (folderListCopy.size()!= 0)
            ret.add(folderListCopy);

        return ret;
    }
}

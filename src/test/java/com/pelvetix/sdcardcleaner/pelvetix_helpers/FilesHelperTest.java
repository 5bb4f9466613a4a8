/*
 * Checks the static path helpers in FilesHelper: parent-folder tests on path strings, dropping
 * nested and system folders, grouping folders by storage root, and parent-path and symlink
 * detection. folders wraps each path as a selected folder that uses the path as its name too, and
 * paths reads the paths back, so results compare as plain string lists in order.
 */
package com.pelvetix.sdcardcleaner.pelvetix_helpers;

import static com.pelvetix.sdcardcleaner.pelvetix_helpers.FilesHelper.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvetix.sdcardcleaner.pelvetix_data.ISelectableFolder;
import com.pelvetix.sdcardcleaner.pelvetix_data.SelectableFolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilesHelperTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static List<ISelectableFolder> folders(String... paths) {
        List<ISelectableFolder> folders = new ArrayList<>();
        for (String path : paths) {
            folders.add(new SelectableFolder(path, path, true));
        }
        return folders;
    }

    private static List<String> paths(List<ISelectableFolder> folders) {
        List<String> paths = new ArrayList<>();
        for (ISelectableFolder folder : folders) {
            paths.add(folder.getPath());
        }
        return paths;
    }

    @Test
    public void isSubfolderNeedsTheWholeParentFolderName() {
        // A folder counts as its own subfolder, but /ab is not under /a, so a bare string prefix
        // is not enough to match.
        assertTrue(isSubfolder("/a", "/a"));
        assertTrue(isSubfolder("/a", "/a/b"));
        assertFalse(isSubfolder("/a", "/ab"));
        assertFalse(isSubfolder("/a/b", "/a"));
    }

    @Test
    public void filtersDropSubfoldersAndMeaninglessFolders() {
        // Of /a/b/c, /ab, /a, /a-b and /a/b only the three top folders survive, and they come back
        // as /a, /a-b, /ab rather than in input order.
        assertEquals(Arrays.asList("/a", "/a-b", "/ab"), paths(filterSubfolders(folders("/a/b/c", "/ab", "/a", "/a-b", "/a/b"))));
        // /proc and the folder beneath it are both dropped, leaving only /sdcard.
        assertEquals(Arrays.asList("/sdcard"), paths(filterMeaninglessFolders(folders("/proc", "/sdcard", "/proc/1"))));
    }

    @Test
    public void foldersAreDividedByTheirMediaWithLeftoversLast() {
        // Groups follow the order of the root list. /empty holds none of the folders and gets no
        // group, so three groups come back: /sd, then /card, then the leftover /other.
        List<List<ISelectableFolder>> divided = divideFoldersAccordingToTheMedia(folders("/card/x", "/sd/a", "/other", "/sd/b"),
                Arrays.asList(new File("/sd"), new File("/empty"), new File("/card")));
        assertEquals(3, divided.size());
        assertEquals(Arrays.asList("/sd/a", "/sd/b"), paths(divided.get(0)));
        assertEquals(Arrays.asList("/card/x"), paths(divided.get(1)));
        assertEquals(Arrays.asList("/other"), paths(divided.get(2)));
    }

    @Test
    public void folderOfAFileAndSymlinks() throws Exception {
        // The returned parent path keeps its trailing slash.
        assertEquals("/sdcard/a/", getFileAbsolutePathWithoutFileName(new File("/sdcard/a/b.txt")));
        File real = temp.newFolder("real");
        // The link points at the real folder, so isSymlink must tell the link from its target.
        File link = Files.createSymbolicLink(new File(temp.getRoot(), "link").toPath(), real.toPath()).toFile();
        assertTrue(isSymlink(link));
        assertFalse(isSymlink(real));
    }
}

/*
 * Checks the single-folder big-file search by calling doInBackground directly on the test thread
 * over a temporary tree. The cases cover size order across nested subfolders, which file wins a
 * tie for the smallest kept size, and skipping a symbolic link that leads back into the selected
 * folder.
 */
package com.pelvetix.sdcardcleaner.pelvetix_asynctasks;

import static org.junit.Assert.assertEquals;

import com.pelvetix.sdcardcleaner.FileTree;
import com.pelvetix.sdcardcleaner.pelvetix_data.ISelectableFolder;
import com.pelvetix.sdcardcleaner.pelvetix_data.SelectableFolder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchForBigFilesAsyncTaskTest {

    @Rule
    public FileTree temp = new FileTree();


    private List<File> search(int numberOfFiles) {
        List<ISelectableFolder> selected = Collections.<ISelectableFolder>singletonList(
                new SelectableFolder("root", temp.getRoot().getPath(), true));
        // doInBackground is called directly with the one selected folder, so the list comes back
        // synchronously with no executor or looper involved.
        return new SearchForBigFilesAsyncTask(numberOfFiles, null, 0, 100, selected).doInBackground(selected.get(0));
    }

    @Test
    public void keepsTheBiggestFilesInOrderAcrossSubfolders() throws Exception {
        temp.write("small.txt", 10);
        File biggest = temp.write("a/biggest.mp4", 50);
        File third = temp.write("a/b/third.mp3", 30);
        File second = temp.write("c/second.zip", 40);
        temp.write("c/fourth.dat", 20);

        // Sizes 50, 40 and 30 fill the three slots, taken from three different depths; 20 and 10
        // are left out.
        assertEquals(Arrays.asList(biggest, second, third), search(3));
    }

    @Test
    public void aFullListKeepsTheFirstOfEqualSmallestFiles() throws Exception {
        File biggest = temp.write("a/b/biggest.mp4", 30);
        File firstSeen = temp.write("a/first.mp3", 20);
        temp.write("later.mp3", 20);

        // Two 20-byte files compete for the second slot, and the expected list keeps a/first.mp3,
        // so later.mp3 does not replace an equal-sized entry.
        assertEquals(Arrays.asList(biggest, firstSeen), search(2));
    }

    @Test
    public void aSymlinkIntoTheSelectedFolderIsSkipped() throws Exception {
        File big = temp.write("a/big.mp4", 50);
        // The link at the root points back at folder a, so walking it would report big.mp4 a
        // second time; the single expected entry shows the link is not followed.
        Files.createSymbolicLink(new File(temp.getRoot(), "link").toPath(), big.getParentFile().toPath());

        assertEquals(Collections.singletonList(big), search(10));
    }
}

/*
 * Checks that the task manager searches two sibling folders of a temporary tree and reports,
 * through its callback, one merged list of the biggest files, largest first and cut to the
 * requested count. The search helper builds the two folder entries, runs the manager, drains the
 * main looper and demands exactly one report. The test first makes background tasks run inline, so
 * both searches finish before the looper is drained.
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsyncTasksManagerTest {

    @Rule
    public FileTree temp = new FileTree();

    /**
     * Collects each onAllTasksFinished result, so the helper can check that the callback fired
     * once per search.
     */
    private final List<List<File>> reported = new ArrayList<>();


    private List<File> search(int numberOfFiles) {
        // Cleared on every call because the test searches twice with the same instance.
        reported.clear();
        List<ISelectableFolder> folders = Arrays.<ISelectableFolder>asList(
                new SelectableFolder("a", temp.getRoot() + "/a", true), new SelectableFolder("b", temp.getRoot() + "/b", true));
        new AsyncTasksManager(new AsyncTasksManager.AsyncTaskManagerCallback() {
            @Override
            public void onProgress(int currentProgress, int oldProgress) {
            }

            @Override
            public void onAllTasksFinished(List<File> result) {
                reported.add(result);
            }
        }, 100).runAsyncTasks(folders, numberOfFiles);
        // Runs work posted to the main looper, so the finishing callback has fired before the size
        // check.
        ShadowLooper.idleMainLooper();
        assertEquals(1, reported.size());
        return reported.get(0);
    }

    @Test
    public void bothFoldersAreMergedBiggestFirstOnceTheLastTaskEnds() throws Exception {
        // AsyncTask bodies now run synchronously on the calling thread, so both folder searches
        // complete inside runAsyncTasks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        File a50 = temp.write("a/50.mp4", 50);
        File a30 = temp.write("a/30.mp4", 30);
        File a10 = temp.write("a/10.mp4", 10);
        File b40 = temp.write("b/40.mp4", 40);
        File b20 = temp.write("b/20.mp4", 20);

        // With a limit of 3, sizes 50, 40 and 30 are kept and 20 and 10 drop out; with 10, all
        // five files come back because only five exist.
        assertEquals(Arrays.asList(a50, b40, a30), search(3));
        assertEquals(Arrays.asList(a50, b40, a30, b20, a10), search(10));
    }
}

/*
 * Robolectric tests of the results list. Each test builds the results activity from an intent
 * carrying a list of files, taps rows to pick an action from the dialog that appears, and checks
 * started intents, alerts, toasts and what the list holds. The main looper is idled around taps so
 * posted work has run before anything is read.
 */
package com.pelvetix.sdcardcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ResultsActivityTest {

    /**
     * Positions of the items in the per-file action dialog: Open first, Delete second.
     */
    private static final int OPEN = 0;
    private static final int DELETE = 1;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The files travel as an ArrayList, which is Serializable, under RESULT_KEY.
     */
    private static ActivityController<pelvetix_ResultsActivity> showResults(File... files) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), pelvetix_ResultsActivity.class)
                .putExtra(pelvetix_ResultsActivity.RESULT_KEY, new ArrayList<>(Arrays.asList(files)));
        return Robolectric.buildActivity(pelvetix_ResultsActivity.class, intent).setup();
    }

    private static ListView list(pelvetix_ResultsActivity results) {
        return (ListView) results.findViewById(R.id.list_results);
    }

    /**
     * Idling first lets the list lay out its rows so the click lands; idling afterwards runs
     * whatever the chosen action posted.
     */
    private static void tapRowThen(pelvetix_ResultsActivity results, int row, int action) {
        ShadowLooper.idleMainLooper();
        shadowOf(list(results)).performItemClick(row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns null when the latest dialog has already closed, so an old message is not read as
     * new.
     */
    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : null;
    }

    @Test
    public void openChoosesTheViewerByTheFileExtension() {
        // Rows 0 to 2 end in txt in either case, one of them followed by a query-like suffix, and
        // must open as text/plain; rows 3 and 4 have no extension or an unknown one.
        File[] files = {new File("/sdcard/a.txt"), new File("/sdcard/A.TXT"), new File("/sdcard/b.txt?x=1"),
                new File("/sdcard/README"), new File("/sdcard/c.unknownext")};
        pelvetix_ResultsActivity results = showResults(files).get();

        for (int row = 0; row < 3; row++) {
            tapRowThen(results, row, OPEN);
            Intent view = shadowOf(results).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("text/plain", view.getType());
            assertEquals(Uri.fromFile(files[row]), view.getData());
        }
        for (int row = 3; row < 5; row++) {
            tapRowThen(results, row, OPEN);
            assertNull(shadowOf(results).getNextStartedActivity());
            assertEquals("No application can open this file.", latestMessage());
        }
        // Only one ad log line appears over the whole test, even though five files were tapped.
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void deleteRemovesOnlyWhatWasDeleted() throws Exception {
        // This file is never created, so deleting it fails: a toast appears and both rows stay.
        File kept = new File(temp.getRoot(), "missing.mp4");
        File deleted = temp.newFile("big.mp4");
        pelvetix_ResultsActivity results = showResults(kept, deleted).get();

        tapRowThen(results, 0, DELETE);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("The file cannot be deleted.", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list(results).getAdapter().getCount());

        tapRowThen(results, 1, DELETE);
        // The existing file asks for confirmation before the delete.
        assertEquals("Are you sure you want to delete this file?", latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(deleted.exists());
        // The file is gone at once, but the row count is checked only after the clock advances one
        // second, giving a delayed list update time to run.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, list(results).getAdapter().getCount());
        assertEquals(kept, list(results).getAdapter().getItem(0));
    }

    /**
     * Sixty rows make position 30 reachable; resume must undo the move to 0 made while paused and
     * put row 30 back at the top.
     */
    @Test
    public void scrollPositionIsKeptAcrossPauseAndResume() {
        File[] files = new File[60];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File("/sdcard/file" + i + ".txt");
        }
        ActivityController<pelvetix_ResultsActivity> controller = showResults(files);
        ListView list = list(controller.get());
        list.setSelection(30);
        ShadowLooper.idleMainLooper();

        controller.pause();
        list.setSelection(0);
        ShadowLooper.idleMainLooper();
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertEquals(30, list.getFirstVisiblePosition());
    }
}

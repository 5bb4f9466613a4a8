/*
 * End-to-end tests of a search. The home screen's button binds and starts the real scan service,
 * the service's AsyncTask work is queued instead of run, and the test drains the main looper step
 * by step while watching the static IS_SCANNING flag, the progress bar and the ongoing
 * notification. Files of known sizes are written under a temporary root that is set as the mounted
 * storage, so the expected results and their order are fixed.
 */
package com.pelvetix.sdcardcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import com.pelvetix.sdcardcleaner.pelvetix_helpers.NotificationsHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

/**
 * A search from the home screen to the results, with the real service. The test plays Android's
 * part: it creates the service, hands over its binder, destroys it once stopped and unbound, and
 * runs the search's background work when it chooses.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public FileTree temp = new FileTree();

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Holds each AsyncTask body handed to the executor, so background work runs only when
     * runBackgroundWork is called.
     */
    private final List<Runnable> backgroundWork = new ArrayList<>();
    private ServiceController<pelvetix_ScanFoldersService> service;

    @Before
    public void setUp() {
        // IS_SCANNING is static and outlives a test, so it is cleared before each one.
        pelvetix_ScanFoldersService.IS_SCANNING = false;
        ShadowPausedAsyncTask.overrideExecutor(backgroundWork::add);
        // The temporary root is the mounted storage, so a search sees the files each test writes.
        ShadowEnvironment.setExternalStorageDirectory(temp.getRoot().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Created before any activity so that the home screen's bind is answered by this
        // instance's binder.
        service = Robolectric.buildService(pelvetix_ScanFoldersService.class).create();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, pelvetix_ScanFoldersService.class), service.get().onBind(null));
    }


    /**
     * Runs main-looper tasks one at a time until the service reports scanning, and loops forever
     * if scanning never starts.
     */
    private void tapSearchUntilScanning(pelvetix_HomeActivity home) {
        home.findViewById(R.id.btn_search).performClick();
        while (!pelvetix_ScanFoldersService.IS_SCANNING) {
            shadowMainLooper().runOneTask();
        }
    }

    /**
     * Runs the queued work in submission order on the test thread; the list is not cleared
     * afterwards.
     */
    private void runBackgroundWork() {
        for (Runnable work : backgroundWork) {
            work.run();
        }
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void searchShowsTheChosenNumberOfBiggestFiles() throws Exception {
        // Five files of 5000 down to 1000 bytes; with three chosen, the three largest come back
        // largest first.
        List<File> biggest = Arrays.asList(temp.write("a/movie.mp4", 5000), temp.write("a/b/notes.txt", 4000), temp.write("c/photos.zip", 3000));
        temp.write("song.mp3", 2000);
        temp.write("c/data.dat", 1000);
        pelvetix_HomeActivity home = Robolectric.buildActivity(pelvetix_HomeActivity.class).setup().get();

        home.findViewById(R.id.btn_number_of_files).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) shadowOf(picker).getView()).setValue(3);
        // OK reads whatever value the picker holds, here 3.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertEquals("3 files", text(home.getWindow().getDecorView(), R.id.btn_number_of_files));

        tapSearchUntilScanning(home);
        NotificationManager notifications = application.getSystemService(NotificationManager.class);
        // The search runs as a foreground service under the helper's notification id.
        assertEquals(NotificationsHelper.NOTIFICATION_ID, shadowOf(service.get()).getLastForegroundNotificationId());
        runBackgroundWork();
        ProgressBar progressBar = (ProgressBar) home.findViewById(R.id.pg_bar_search_progress);
        int progress = 0;
        // Each step runs one main-looper task. While still scanning, the notification's progress
        // must never drop and must equal the progress bar; once scanning ends the notification is
        // not checked here, since it then holds the finished state.
        while (pelvetix_ScanFoldersService.IS_SCANNING) {
            shadowMainLooper().runOneTask();
            Notification ongoing = shadowOf(notifications).getNotification(NotificationsHelper.NOTIFICATION_ID);
            if (pelvetix_ScanFoldersService.IS_SCANNING) {
                assertTrue(ongoing.extras.getInt(Notification.EXTRA_PROGRESS) >= progress);
                progress = ongoing.extras.getInt(Notification.EXTRA_PROGRESS);
                assertEquals(progressBar.getProgress(), progress);
            }
        }
        // Progress must have risen above zero at least once.
        assertTrue(progress > 0);

        // The same result list reaches the results screen both directly and through the finished
        // notification's tap intent.
        Intent shown = shadowOf(home).getNextStartedActivity();
        assertEquals(biggest, shown.getSerializableExtra(pelvetix_ResultsActivity.RESULT_KEY));
        Notification finished = shadowOf(notifications).getNotification(NotificationsHelper.NOTIFICATION_ID);
        Intent tap = shadowOf(finished.contentIntent).getSavedIntent();
        assertEquals(pelvetix_ResultsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(biggest, tap.getSerializableExtra(pelvetix_ResultsActivity.RESULT_KEY));

        ListView list = (ListView) Robolectric.buildActivity(pelvetix_ResultsActivity.class, shown).setup().get().findViewById(R.id.list_results);
        idleMainLooper();
        // Opening the results screen removes the notification.
        assertNull(shadowOf(notifications).getNotification(NotificationsHelper.NOTIFICATION_ID));
        // Sizes follow FileSizeFormatter's one-decimal KB format: 5000 / 1024 = 4.88 gives 4.9 KB,
        // 4000 gives 3.91 and 3.9 KB, 3000 gives 2.93 and 2.9 KB; the path column is the parent
        // folder with a trailing slash.
        String[][] rows = {{"movie.mp4", "a/", "4.9 KB", "video file"}, {"notes.txt", "a/b/", "3.9 KB", "text file"},
                {"photos.zip", "c/", "2.9 KB", "compressed file"}};
        int[] icons = {R.drawable.ic_video, R.drawable.ic_text_file, R.drawable.ic_archive_file};
        for (int i = 0; i < rows.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(rows[i][0], text(row, R.id.text_file_name));
            assertEquals(temp.getRoot() + "/" + rows[i][1], text(row, R.id.text_full_path));
            assertEquals(rows[i][2], text(row, R.id.text_file_size));
            assertEquals(rows[i][3], text(row, R.id.text_tag));
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.image_file_icon)).getDrawable()).getCreatedFromResId());
        }
        // The three chosen files are listed and nothing more.
        assertEquals(3, list.getCount());
    }

    @Test
    public void tappingTheToggleDuringASearchStopsIt() throws Exception {
        temp.write("movie.mp4", 5000);
        pelvetix_HomeActivity home = Robolectric.buildActivity(pelvetix_HomeActivity.class).setup().get();
        tapSearchUntilScanning(home);
        ToggleButton toggle = (ToggleButton) home.findViewById(R.id.btn_search);
        assertTrue(toggle.isChecked());

        // Unchecking the toggle must both stop and unbind the service, after which the test
        // destroys it.
        toggle.performClick();
        assertEquals(pelvetix_ScanFoldersService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, shadowOf(application).getUnboundServiceConnections().size());
        service.destroy();
        idleMainLooper();

        // AsyncTask hands its FutureTask to the executor, so the queued item is the task's Future,
        // and it must have been cancelled without ever running.
        assertTrue(((Future<?>) backgroundWork.get(0)).isCancelled());
        assertFalse(pelvetix_ScanFoldersService.IS_SCANNING || toggle.isChecked());
        assertEquals(View.GONE, home.findViewById(R.id.layout_progress_bar_box).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_number_of_files).getVisibility());
        // A stopped search opens no results.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void comingBackDuringASearchRebindsAndTheProgressGoesOn() throws Exception {
        temp.write("a/movie.mp4", 5000);
        temp.write("b/song.mp3", 2000);
        ActivityController<pelvetix_HomeActivity> left = Robolectric.buildActivity(pelvetix_HomeActivity.class).setup();
        tapSearchUntilScanning(left.get());
        // The first home screen is torn down while the service keeps scanning.
        left.pause().stop().destroy();

        pelvetix_HomeActivity back = Robolectric.buildActivity(pelvetix_HomeActivity.class).setup().get();
        idleMainLooper();
        // The new screen rebinds and sees the running scan, so the toggle starts checked.
        assertTrue(((ToggleButton) back.findViewById(R.id.btn_search)).isChecked());
        // Background work runs only now, so its progress reaches the second screen, which then
        // opens the results.
        runBackgroundWork();
        idleMainLooper();

        assertTrue(((ProgressBar) back.findViewById(R.id.pg_bar_search_progress)).getProgress() > 0);
        assertEquals(pelvetix_ResultsActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
        // Two home screens were built in this test, and two InterstitialAd log lines are expected.
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
    }
}

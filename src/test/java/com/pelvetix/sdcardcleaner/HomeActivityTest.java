/*
 * Robolectric tests of the home screen as opened from the launcher. Each test shapes the storage
 * that Environment reports through ShadowEnvironment, builds the activity from the package's
 * launch intent, and checks the views, alerts, log lines and started intents that result. The
 * rating test launches several times within one test and relies on preferences lasting across
 * those launches.
 */
package com.pelvetix.sdcardcleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * A fresh folder for each test, removed afterwards, that serves as the storage root and the
     * card.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Makes Environment report a mounted primary shared storage at a new folder, and returns that
     * folder so tests can compare its space figures.
     */
    private File mountInternalStorage() throws Exception {
        File root = temp.newFolder("internal");
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return root;
    }

    /**
     * Checks that the manifest's launcher entry is the home activity, then runs it through create,
     * start and resume.
     */
    private pelvetix_HomeActivity launch() {
        Intent launchIntent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        assertEquals(pelvetix_HomeActivity.class.getName(), launchIntent.getComponent().getClassName());
        return Robolectric.buildActivity(pelvetix_HomeActivity.class, launchIntent).setup().get();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static boolean shown(View screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * With storage mounted, the count button shows the default of 100, the progress box is hidden,
     * and exactly one line is logged under the InterstitialAd tag.
     */
    @Test
    public void launcherShowsHomeWithDefaultCountAndLoadsTheAd() throws Exception {
        mountInternalStorage();
        View home = launch().getWindow().getDecorView();

        assertEquals("100 files", text(home, R.id.btn_number_of_files));
        assertFalse(shown(home, R.id.layout_progress_bar_box));
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void mainActivityShowsItsLayout() {
        pelvetix_MainActivity main = Robolectric.buildActivity(pelvetix_MainActivity.class).setup().get();
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        assertEquals("SD Card Cleaner", ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void internalStorageAloneFillsTheFirstPanel() throws Exception {
        File root = mountInternalStorage();
        View home = launch().getWindow().getDecorView();

        // Used space is total minus free, and the percent is integer math with the multiply first,
        // so a total of 1000 and free of 250 give 100 * 750 / 1000 = 75 and the text "75%".
        long used = root.getTotalSpace() - root.getFreeSpace();
        assertEquals("Internal SD Card", text(home, R.id.tv_label_first_sd_card));
        assertEquals(100 * used / root.getTotalSpace() + "%", text(home, R.id.tv_percents_first_sd_card));
        assertTrue(text(home, R.id.tv_used_space_first_sd_card).startsWith("Used: "));
        assertTrue(text(home, R.id.tv_free_space_first_sd_card).startsWith("Free: "));
        assertFalse(shown(home, R.id.layout_second_sd_card_box));
        // Storage was found, so no alert was raised.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void removableCardFillsTheSecondPanel() throws Exception {
        mountInternalStorage();
        // addExternalDir adds a second storage folder, which still needs its own mounted state
        // before it counts.
        File card = ShadowEnvironment.addExternalDir(temp.newFolder("card").getAbsolutePath());
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        View home = launch().getWindow().getDecorView();

        assertTrue(shown(home, R.id.layout_first_sd_card_box) && shown(home, R.id.layout_second_sd_card_box));
        assertEquals("Internal SD Card", text(home, R.id.tv_label_first_sd_card));
        assertEquals("External SD Card", text(home, R.id.tv_label_second_sd_card));
    }

    /**
     * Nothing is mounted here, so both panels stay hidden and the alert cannot be dismissed
     * without its button.
     */
    @Test
    public void nothingMountedShowsTheNotCancelableAlert() {
        View home = launch().getWindow().getDecorView();

        assertFalse(shown(home, R.id.layout_first_sd_card_box) || shown(home, R.id.layout_second_sd_card_box));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No SD card was found.", shadowOf(alert).getMessage().toString());
        assertFalse(shadowOf(alert).isCancelable());
    }

    @Test
    public void rateDialogComesOnTheFifthLaunchUntilAnswered() throws Exception {
        mountInternalStorage();
        // Four launches store the counts 1 to 4, all below the threshold, so no dialog appears
        // yet.
        for (int launch = 1; launch <= 4; launch++) {
            launch();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        pelvetix_HomeActivity home = launch();
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this app", shadowOf(rate).getTitle().toString());
        // Pressing rate records the answer and opens the store page; idling the main looper lets
        // the click's work finish before the started intent is read.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.pelvetix.sdcardcleaner"), store.getData());

        // After the answer, a sixth launch shows nothing new, so the latest dialog is still the
        // one from the fifth launch.
        launch();
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
    }
}

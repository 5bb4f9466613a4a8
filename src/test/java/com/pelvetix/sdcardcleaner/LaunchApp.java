/*
 * Runs the app's real startup once without a device, prints what it shows, and renders the window
 * to a PNG. Storage comes from system properties. The scan service is created by hand and its
 * binder registered, so a bind from the app reaches it in-process. The launcher activity is found
 * through the manifest rather than named.
 */
package com.pelvetix.sdcardcleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone would, with Robolectric as its host:
 * mvn -q test -Dtest=LaunchApp -Dsdcard=DIR [-Dsdcard2=DIR2]
 * DIR is the mounted internal storage and DIR2 a mounted removable card. It plays only Android's
 * part, then prints the texts on screen and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Without -Dsdcard the internal storage is target/sdcard; making the path absolute and
        // creating the folder gives the shadow a real directory.
        File sdCard = new File(System.getProperty("sdcard", "target/sdcard")).getAbsoluteFile();
        sdCard.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(sdCard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String sdCard2 = System.getProperty("sdcard2");
        // The second card is mounted and marked removable only when -Dsdcard2 is given.
        if (sdCard2 != null) {
            File card = ShadowEnvironment.addExternalDir(new File(sdCard2).getAbsolutePath());
            ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
            ShadowEnvironment.setExternalStorageRemovable(card, true);
        }

        Application application = RuntimeEnvironment.getApplication();
        // The service is built here and its binder handed over, so the app's bind call is answered
        // by this instance.
        pelvetix_ScanFoldersService service = Robolectric.buildService(pelvetix_ScanFoldersService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, pelvetix_ScanFoldersService.class), service.onBind(null));

        Intent launchIntent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launchIntent.getComponent().getClassName()).asSubclass(Activity.class);
        // Window focus is given after setup so the activity acts as one the user is looking at;
        // idling the main looper then runs work posted during startup before anything is read.
        Activity activity = Robolectric.buildActivity(launcher, launchIntent).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        printTexts(window);
        // A dialog raised at startup, such as an alert, is printed after the screen's texts, but
        // only while it is still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog --");
            printTexts(dialog.getWindow().getDecorView());
        }

        // The bitmap matches the laid-out window, and under native graphics mode drawing produces
        // real pixels; PNG ignores the quality value of 100.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screenshot.png");
    }

    /**
     * Walks the view tree depth-first, skipping any subtree that is not shown and any empty text,
     * so the output lists the visible texts in child order.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

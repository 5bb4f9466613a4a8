/*
 * Decides on each launch whether to show the rating prompt. It keeps a launch counter and an
 * answered flag in the app-private "app_rater" preferences, and each call must come from an
 * activity that can host a dialog.
 */
package com.pelvetix.sdcardcleaner.pelvetix_helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.pelvetix.sdcardcleaner.R;

/*
Counts the app's launches and, from the fifth on, asks the user to rate the app until an answer is given.
*/
public class AppRater {

    private static final String PREFERENCES_NAME = "app_rater";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_ANSWERED = "answered";
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void appLaunched(final Activity activity) {
        final SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
        // Once either button has been pressed, the counter is no longer touched and the dialog
        // never shows again.
        if (preferences.getBoolean(KEY_ANSWERED, false)) {
            return;
        }
        // The count is stored before the threshold test, so launches 1 to 4 save 1 to 4 and
        // return, and launch 5 saves 5 and reaches the dialog.
        int launchCount = preferences.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        preferences.edit().putInt(KEY_LAUNCH_COUNT, launchCount).apply();
        if (launchCount < LAUNCHES_UNTIL_PROMPT) {
            return;
        }
        // Dismissing with back or a touch outside records nothing, so the prompt returns on the
        // next launch.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(KEY_ANSWERED, true).apply();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.rate_no_thanks, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(KEY_ANSWERED, true).apply();
                    }
                })
                .show();
    }
}

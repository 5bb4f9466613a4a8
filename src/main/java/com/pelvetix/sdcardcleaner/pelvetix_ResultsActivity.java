/*
 * Lists the files from a finished scan, which arrive as a serializable extra under RESULT_KEY and
 * are shown through ResultsAdapter. Tapping a row opens a dialog to open or delete that file.
 * Opening works out a MIME type with fileExt and MimeTypeMap before starting a viewer. Deleting
 * removes the row only after the file is gone from disk. Scroll position is saved in onPause and
 * restored in onResume, and an interstitial ad loads on creation and shows when ready.
 */
package com.pelvetix.sdcardcleaner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelvetix.sdcardcleaner.pelvetix_adapters.ResultsAdapter;
import com.pelvetix.sdcardcleaner.pelvetix_helpers.DialogsHelper;
import com.pelvetix.sdcardcleaner.pelvetix_helpers.NotificationsHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class pelvetix_ResultsActivity extends Activity implements InterstitialAdListener {
    @SuppressWarnings("deprecation")
    ListView resultsList;
    private List<File> result;

    public static final String RESULT_KEY = "result_key";
    private ResultsAdapter resultsAdapter;

    /**
     * First visible row and that row's pixel offset from the list top, saved in onPause so
     * onResume can scroll back.
     */
    private int index, top;
    private InterstitialAd interstitialAd;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pelvetix_activity_results);
        showFbFullAd();


        resultsList = findViewById(R.id.list_results);
        // The unchecked cast relies on the sender putting an ArrayList of File under this key, as
        // pelvetix_HomeActivity does.
        result = (List<File>) getIntent().getSerializableExtra(RESULT_KEY);
        // For populating list data
        resultsAdapter = new ResultsAdapter(this, result);
        resultsList.setAdapter(resultsAdapter);
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listViewAdapterView, View view, int i, long l) {
                // The file is taken from the adapter at the tapped position and passed to the open
                // and delete callbacks.
                DialogsHelper.showSelectActionForFileDialog(pelvetix_ResultsActivity.this, (File) resultsAdapter.getItem(i), new DialogsHelper.ActionSelectedCallback() {
                    @Override
                    public void onOpenFile(File file) {
                        MimeTypeMap myMime = MimeTypeMap.getSingleton();
                        Intent newIntent = new Intent(Intent.ACTION_VIEW);
                        // No extension means no type can be found, so the dialog is shown before
                        // any lookup.
                        if (fileExt(file.toString()) == null) {
                            DialogsHelper.showAlertDialogWithText(pelvetix_ResultsActivity.this, getResources().getString(R.string.dialog_no_application_can_open_this_file));
                            return;
                        }
                        // substring(1) drops the dot, so ".pdf" is looked up as "pdf"; a name
                        // ending in a dot gives "", which finds no type and shows the dialog.
                        String mimeType = myMime.getMimeTypeFromExtension(fileExt(file.toString()).substring(1));
                        if (mimeType == null) {
                            DialogsHelper.showAlertDialogWithText(pelvetix_ResultsActivity.this, getResources().getString(R.string.dialog_no_application_can_open_this_file));
                            return;
                        }
                        newIntent.setDataAndType(Uri.fromFile(file), mimeType);
                        // NEW_TASK lets the viewer start in its own task.
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Any failure to start the viewer, such as no app for the type, shows the
                        // same dialog instead of crashing.
                        try {
                            startActivity(newIntent);
                        } catch (Exception e) {
                            DialogsHelper.showAlertDialogWithText(pelvetix_ResultsActivity.this, getResources().getString(R.string.dialog_no_application_can_open_this_file));
                        }
                    }

                    @Override
                    public void onDeleteFile(final File file) {
                        DialogsHelper.showAlertDialogWithYesNo(pelvetix_ResultsActivity.this, getResources().getString(R.string.dialog_are_you_sure_delete), new DialogsHelper.SimpleYesCallback() {
                            @Override
                            public void onYesSelected() {
                                // The row is removed only when the file is really deleted; the
                                // tapped row view goes along to the adapter.
                                if (file.delete()) {
                                    resultsAdapter.remove(file, view);
                                } else {
                                    Toast.makeText(pelvetix_ResultsActivity.this, getResources().getString(R.string.dialog_file_cannot_be_deleted), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        index = resultsList.getFirstVisiblePosition();
        View v = resultsList.getChildAt(0);
        // When no row is shown, for example in an empty list, the offset falls back to 0.
        top = (v == null) ? 0 : v.getTop();
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationsHelper notificationHelper = new NotificationsHelper(pelvetix_ResultsActivity.this);
        // Clears the helper's notification each time this screen comes to the front.
        notificationHelper.clearNotification();
        // On the first resume index and top are still 0, so the list starts at the top.
        resultsList.setSelectionFromTop(index, top);
    }

    /**
     * Returns the lowercase extension including its dot, or null when the last path element has
     * no dot. A query part is cut off first, then anything from "%" onward, so "a/b.TXT?x=1"
     * gives ".txt" and "a.b/c" gives null.
     */
    private String fileExt(String url) {
        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }
        // Also covers names with no dot: "/sd/readme" has lastIndexOf(".") -1, which is at most 4,
        // so it returns null.
        if (url.lastIndexOf(".") <= url.lastIndexOf("/")) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf("."));
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            return ext.toLowerCase(Locale.ROOT);

        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then return this newest intent, not the one the activity was
        // created with.
        setIntent(intent);
    }

    /**
     * Same setup as on the home screen: the load starts here and onAdLoaded shows the ad.
     */
    private void showFbFullAd(){
        interstitialAd = new InterstitialAd(this, getString(R.string.main_fb_int));
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }
    /**
     * Required by the listener interface; only onAdLoaded below acts.
     */
    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (interstitialAd != null && interstitialAd.isAdLoaded()){
            interstitialAd.show();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}

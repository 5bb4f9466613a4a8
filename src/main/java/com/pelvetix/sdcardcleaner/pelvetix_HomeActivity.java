/*
 * Runs the home screen, which shows used and free space for up to two storage roots, lets the user
 * choose how many files to look for, and starts or stops a scan run by
 * pelvetix_ScanFoldersService. Scan state lives in the service's static IS_SCANNING flag, which
 * onResume, the search button and updateSearchButtonAndProgressBar all read. Starting a scan takes
 * two steps: the search button binds the service and sets shouldStartScanningAfterBound, then the
 * connection callback starts the scan. Progress comes back through callback, and a finished scan
 * opens pelvetix_ResultsActivity with the found files.
 */
package com.pelvetix.sdcardcleaner;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelvetix.sdcardcleaner.pelvetix_data.ISelectableFolder;
import com.pelvetix.sdcardcleaner.pelvetix_data.SelectableFolder;
import com.pelvetix.sdcardcleaner.pelvetix_dataproviders.AdvancedExternalMediaProvider;
import com.pelvetix.sdcardcleaner.pelvetix_formatters.FileSizeFormatter;
import com.pelvetix.sdcardcleaner.pelvetix_formatters.StringFormatter;
import com.pelvetix.sdcardcleaner.pelvetix_helpers.AppRater;
import com.pelvetix.sdcardcleaner.pelvetix_helpers.DialogsHelper;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own ad listener, so the interstitial made in showFbFullAd reports back here.
 */
public class pelvetix_HomeActivity extends Activity implements InterstitialAdListener {


    /**
     * Starting value of numberOfFilesToSearch, handed to the service when a scan starts unless the
     * user picks another number.
     */
    private static final int DEFAULT_NUMBER_OF_FILES = 100;
    /**
     * Assigned in onCreate and used by every handler below, so none of them may run before
     * onCreate.
     */
    private ViewHolder view;
    private AdvancedExternalMediaProvider externalMediaProvider;
    /**
     * Rebuilt in every onResume from all media roots, each marked selected; this is the list a new
     * scan searches.
     */
    private List<ISelectableFolder> selectedFolders;
    /**
     * Set when the connection is made and cleared to null on an unexpected disconnect.
     */
    private pelvetix_ScanFoldersService scanFoldersService;
    private InterstitialAd interstitialAd;

    /**
     * Registered on the service at every connection; the service reports progress and the final
     * file list through it.
     */
    pelvetix_ScanFoldersService.ScaningCallback callback = new pelvetix_ScanFoldersService.ScaningCallback() {
        @Override
        public void onScanningFinished(List<File> result) {
            // Drops this activity's binding before leaving; doUnbindService checks isBound, so the
            // later call from onDestroy does nothing.
            doUnbindService();
            Intent intent = new Intent(pelvetix_HomeActivity.this, pelvetix_ResultsActivity.class);
            // With CLEAR_TOP and SINGLE_TOP, a results screen already on top is reused and gets
            // the new intent through onNewIntent instead of being created again.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // The cast needs the service to hand over an ArrayList, which putExtra accepts as a
            // Serializable.
            intent.putExtra(pelvetix_ResultsActivity.RESULT_KEY, (ArrayList<File>) result);
            startActivity(intent);
        }

        @Override
        public void onProgressUpdate(int progress) {
            // The same value feeds the bar and the label, so 42 sets the bar to 42 and shows
            // "42%".
            view.searchProgressBar.setProgress(progress);
            view.percentsSearchProgress.setText(String.valueOf(progress) + "%");
        }
    };

    /**
     * True from doBindService until doUnbindService or an unexpected disconnect; it stops a second
     * bind and keeps unbindService from being called when nothing is bound, which that call
     * rejects with an exception.
     */
    private boolean isBound = false;

    final View.OnClickListener numberOfFilesOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker opens preset to the current count; the callback stores the new number and
            // rewrites the button label to match.
            DialogsHelper.showNumberPickerDialog(pelvetix_HomeActivity.this, new DialogsHelper.NumberSelectedCallback() {
                @Override
                public void onNumberSelected(int number) {
                    numberOfFilesToSearch = number;
                    view.numberOfFilesButton.setText(StringFormatter.constructNumberOfFilesString(number, getResources()));
                }
            }, numberOfFilesToSearch);

        }
    };


    /**
     * Not saved in the instance state, so a recreated activity starts again at
     * DEFAULT_NUMBER_OF_FILES.
     */
    private int numberOfFilesToSearch = DEFAULT_NUMBER_OF_FILES;

    private final ServiceConnection scanFolderServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.

            scanFoldersService = ((pelvetix_ScanFoldersService.LocalBinder) service).getService();
            // Set on every connection, including the rebind in onResume during a running scan, so
            // progress goes to the current activity instance.
            scanFoldersService.setCallback(callback);
            // Starts a scan only when none is running and the search button asked for one;
            // reconnecting to a running scan just attaches the callback.
            if (!pelvetix_ScanFoldersService.IS_SCANNING && shouldStartScanningAfterBound) {
                scanFoldersService.startScanning(selectedFolders, numberOfFilesToSearch);
                // Clearing the flag keeps a later reconnect from starting a second scan.
                shouldStartScanningAfterBound = false;
            }
            // Brings the toggle and progress box in line with IS_SCANNING after any scan started
            // above.
            updateSearchButtonAndProgressBar();
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            scanFoldersService = null;
            isBound = false;
        }
    };


    final View.OnClickListener searchButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A press during a scan means stop: unbind, stop the service, then reset the progress
            // box and number button here directly.
            if (pelvetix_ScanFoldersService.IS_SCANNING) {
                doUnbindService();
                stopService(new Intent(pelvetix_HomeActivity.this, pelvetix_ScanFoldersService.class));
                view.progressBarBox.setVisibility(View.GONE);
                view.numberOfFilesButton.setVisibility(View.VISIBLE);
            } else {
                // Binding is asynchronous and the connection callback is delivered later on the
                // main thread, so setting the flag after doBindService still takes effect.
                if (!isBound) doBindService();
                shouldStartScanningAfterBound = true;

            }
        }

    };

    /**
     * Set by the search button and consumed, then cleared, by onServiceConnected.
     */
    boolean shouldStartScanningAfterBound = false;


    /**
     * The listener interface requires these callbacks; of them, only onAdLoaded does anything.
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
        // Shows the interstitial as soon as its load finishes, so it appears over this screen
        // right after launch.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the ViewHolder is built, because the holder looks up its
        // views in it.
        setContentView(R.layout.pelvetix_activity_home);
        showFbFullAd();

        // Listeners are attached only after the holder exists, since both handlers use view.
        view = new ViewHolder();
        view.numberOfFilesButton.setOnClickListener(numberOfFilesOnClickListener);
        view.searchButton.setOnClickListener(searchButtonOnClickListener);

        AppRater.appLaunched(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the count label so a number picked earlier is still shown after returning.
        view.numberOfFilesButton.setText(StringFormatter.constructNumberOfFilesString(numberOfFilesToSearch, getResources()));
        updateSearchButtonAndProgressBar();
        // During a running scan, rebinding attaches the callback again so progress keeps updating;
        // no new scan starts, because shouldStartScanningAfterBound is false unless search was
        // pressed.
        if (pelvetix_ScanFoldersService.IS_SCANNING && !isBound) doBindService();

        // Recreated on each resume, so the folder list and space figures reflect the storage
        // present now.
        externalMediaProvider = new AdvancedExternalMediaProvider(getApplicationContext());
        selectedFolders = new ArrayList<>();
        for (File media : externalMediaProvider.getAllMedias()) {
            selectedFolders.add(new SelectableFolder(media.getName(), media.getAbsolutePath(), true));
        }


        List<File> paths = new ArrayList<>();

        List<String> pathsNames = new ArrayList<>();

        // The internal root goes in first when present, so it always takes the first slot and the
        // first card.
        if (externalMediaProvider.getInternalSdCardPath() != null) {
            paths.add(new File(externalMediaProvider.getInternalSdCardPath()));
            pathsNames.add("Internal SD Card");
        }
        int index = 0;
        // Names count from the second external root: three externals give "External SD Card",
        // "External SD Card 1" and "External SD Card 2".
        for (String path : externalMediaProvider.getExternalSdCardsPaths()) {
            paths.add(new File(path));
            if (index > 0) {
                pathsNames.add("External SD Card " + String.valueOf(index));
            } else {
                pathsNames.add("External SD Card");
            }
            index++;
        }

        switch (paths.size()) {
            // No roots at all: every card is hidden and a dialog the user cannot cancel is shown.
            case 0: {
                view.delimiterSdCards.setVisibility(View.GONE);
                view.layoutFirstSdCard.setVisibility(View.GONE);
                view.layoutSecondSdCard.setVisibility(View.GONE);
                DialogsHelper.showNotCancelableAlertDialog(this, getResources().getString(R.string.dialog_no_sd_card));
                break;

            }
            // A single root is shown only if checkFsWritable passes; otherwise its card is hidden
            // and the same dialog appears.
            case 1: {
                view.delimiterSdCards.setVisibility(View.GONE);
                view.layoutSecondSdCard.setVisibility(View.GONE);

                File sdCard = paths.get(0);
                if (checkFsWritable(sdCard)) {
                    view.layoutFirstSdCard.setVisibility(View.VISIBLE);
                    view.labelFirstSdCard.setText(pathsNames.get(0));
                    long free = sdCard.getFreeSpace();
                    long total = sdCard.getTotalSpace();
                    // Used share in whole percent, using long division, which truncates: a total
                    // of 64 with 16 free gives 100*48/64 = 75, and a total of 3 with 1 free gives
                    // 200/3 = 66.
                    long percents = Math.round(100 * (total - free) / total);
                    view.percentsFirstSdCard.setText(String.valueOf(percents) + "%");
                    view.progressBarFirstSdCard.setProgress((int) percents);
                    view.usedSpaceFirstSdCard.setText(
                            "Used: " + FileSizeFormatter.readableFileSize(sdCard.getTotalSpace() - sdCard.getFreeSpace())
                    );
                    view.freeSpaceFirstSdCard.setText("Free: " + FileSizeFormatter.readableFileSize(sdCard.getFreeSpace()));
                } else {
                    view.layoutFirstSdCard.setVisibility(View.GONE);
                    DialogsHelper.showNotCancelableAlertDialog(this, getResources().getString(R.string.dialog_no_sd_card));
                }

                break;
            }
            // Two or more roots: only the first two get cards. Any exception while filling them
            // shows the no-card dialog instead.
            default: {
                try {
                    view.delimiterSdCards.setVisibility(View.VISIBLE);
                    view.layoutFirstSdCard.setVisibility(View.VISIBLE);
                    view.layoutSecondSdCard.setVisibility(View.VISIBLE);

                    File firstSdCard = paths.get(0);
                    view.labelFirstSdCard.setText(pathsNames.get(0));
                    long free = firstSdCard.getFreeSpace();
                    long total = firstSdCard.getTotalSpace();
                    long percents = Math.round(100 * (total - free) / total);
                    view.percentsFirstSdCard.setText(String.valueOf(percents) + "%");
                    view.progressBarFirstSdCard.setProgress((int) percents);
                    view.usedSpaceFirstSdCard.setText(
                            "Used: " + FileSizeFormatter.readableFileSize(firstSdCard.getTotalSpace() - firstSdCard.getFreeSpace())
                    );
                    view.freeSpaceFirstSdCard.setText("Free: " + FileSizeFormatter.readableFileSize(firstSdCard.getFreeSpace()));


                    File secondSdCard = paths.get(1);
                    view.labelSecondSdCard.setText(pathsNames.get(1));
                    long secondFree = secondSdCard.getFreeSpace();
                    long secondTotal = secondSdCard.getTotalSpace();
                    // Same percentage formula as for the first card, applied to the second root.
                    long secondPercents = Math.round(100 * (secondTotal - secondFree) / secondTotal);
                    view.percentsSecondSdCard.setText(String.valueOf(secondPercents) + "%");
                    view.progressBarSecondSdCard.setProgress((int) secondPercents);
                    view.usedSpaceSecondSdCard.setText(
                            "Used: " + FileSizeFormatter.readableFileSize(secondSdCard.getTotalSpace() - secondSdCard.getFreeSpace())
                    );
                    view.freeSpaceSecondSdCard.setText("Free: " + FileSizeFormatter.readableFileSize(secondSdCard.getFreeSpace()));
                } catch (Exception e) {
                    DialogsHelper.showNotCancelableAlertDialog(this, getResources().getString(R.string.dialog_no_sd_card));
                }
                break;
            }
        }
    }

    /**
     * Creates DCIM under the root when it is missing, so the check itself can write to the card;
     * it fails if the folder can't be made, and otherwise returns its canWrite result.
     */
    private static boolean checkFsWritable(File sdCard) {
        File dcimFolder = new File(sdCard.getAbsolutePath() + "/DCIM");
        if (!dcimFolder.isDirectory()) {
            if (!dcimFolder.mkdirs()) {
                return false;
            }
        }
        return dcimFolder.canWrite();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Before layout both sizes are 0, so width > height is false and nothing changes; once the
        // views are squared, later focus changes also leave them alone.
        int width = view.searchButtonBackground.getWidth();
        int height = view.searchButtonBackground.getHeight();
        if (width > height) {
            // Makes the background and the button squares with side equal to the height, centred
            // in the parent; for example, 300x200 becomes 200x200.
            RelativeLayout.LayoutParams backgroundLp = new RelativeLayout.LayoutParams(height, height);
            backgroundLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            view.searchButtonBackground.setLayoutParams(backgroundLp);

            RelativeLayout.LayoutParams buttonLp = new RelativeLayout.LayoutParams(height, height);
            buttonLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            view.searchButton.setLayoutParams(buttonLp);
        }
    }

    /**
     * startService keeps the service running after this activity unbinds. Because the flags are 0,
     * bindService does not create the service itself, and the service is already started.
     */
    private void doBindService() {
        // Establish a connection with the service.
        Intent in = new Intent(this, pelvetix_ScanFoldersService.class);

        startService(in);
        bindService(in, scanFolderServiceConnection, 0);
        isBound = true;
    }

    /**
     * The isBound check lets this run more than once, from the finish callback, the stop button
     * and onDestroy, without a second unbindService.
     */
    private void doUnbindService() {
        if (isBound) {
            unbindService(scanFolderServiceConnection);
            isBound = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the binding ends here; a service started in doBindService is not stopped by this.
        doUnbindService();
    }

    /**
     * Looks up every view once in its constructor, so it must be created after setContentView, or
     * the lookups find nothing.
     */
    private class ViewHolder {
        private final ToggleButton searchButton;
        private final ProgressBar searchProgressBar;
        private final Button numberOfFilesButton;
        private final RelativeLayout progressBarBox;
        private final View searchButtonBackground;
        private final TextView percentsSearchProgress;
        private final View layoutFirstSdCard;
        private final View layoutSecondSdCard;
        private final TextView labelFirstSdCard;
        private final TextView labelSecondSdCard;
        private final TextView percentsFirstSdCard;
        private final TextView percentsSecondSdCard;
        private final TextView freeSpaceFirstSdCard;
        private final TextView freeSpaceSecondSdCard;
        private final TextView usedSpaceFirstSdCard;
        private final TextView usedSpaceSecondSdCard;
        private final ProgressBar progressBarFirstSdCard;
        private final ProgressBar progressBarSecondSdCard;
        private final View delimiterSdCards;

        public ViewHolder() {
            this.searchButton = findViewById(R.id.btn_search);
            this.searchProgressBar = findViewById(R.id.pg_bar_search_progress);
            this.numberOfFilesButton = findViewById(R.id.btn_number_of_files);
            this.progressBarBox = findViewById(R.id.layout_progress_bar_box);
            this.searchButtonBackground = findViewById(R.id.bg_search_btn);
            this.percentsSearchProgress = findViewById(R.id.tv_percents_search_progress);
            this.layoutFirstSdCard = findViewById(R.id.layout_first_sd_card_box);
            this.layoutSecondSdCard = findViewById(R.id.layout_second_sd_card_box);
            this.labelFirstSdCard = findViewById(R.id.tv_label_first_sd_card);
            this.labelSecondSdCard = findViewById(R.id.tv_label_second_sd_card);
            this.percentsFirstSdCard = findViewById(R.id.tv_percents_first_sd_card);
            this.percentsSecondSdCard = findViewById(R.id.tv_percents_second_sd_card);
            this.freeSpaceFirstSdCard = findViewById(R.id.tv_free_space_first_sd_card);
            this.freeSpaceSecondSdCard = findViewById(R.id.tv_free_space_second_sd_card);
            this.usedSpaceFirstSdCard = findViewById(R.id.tv_used_space_first_sd_card);
            this.usedSpaceSecondSdCard = findViewById(R.id.tv_used_space_second_sd_card);
            this.progressBarFirstSdCard = findViewById(R.id.pb_first_sd_card);
            this.progressBarSecondSdCard = findViewById(R.id.pb_second_sd_card);
            this.delimiterSdCards = findViewById(R.id.delmiter_sd_cards);
        }


    }

    /**
     * Creates the ad, attaches the listener and loads it; onAdLoaded then shows it.
     */
    private void showFbFullAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.main_fb_int));
        interstitialAd.setAdListener(this);
        interstitialAd.loadAd();
    }

    /**
     * Pressed toggle and visible progress while scanning; otherwise unpressed toggle and the count
     * button visible again.
     */
    private void updateSearchButtonAndProgressBar() {
        if (pelvetix_ScanFoldersService.IS_SCANNING) {
            view.searchButton.setChecked(true);
            view.progressBarBox.setVisibility(View.VISIBLE);
            view.numberOfFilesButton.setVisibility(View.GONE);
        } else {
            view.searchButton.setChecked(false);
            view.progressBarBox.setVisibility(View.GONE);
            view.numberOfFilesButton.setVisibility(View.VISIBLE);
        }
    }
}

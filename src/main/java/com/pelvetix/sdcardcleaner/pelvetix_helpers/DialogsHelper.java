/*
 * Builds each dialog on the calling activity and reports the user's choice through one of three
 * small callback interfaces, called from the dialog's click listener; a button given a null
 * listener only closes its dialog.
 */
package com.pelvetix.sdcardcleaner.pelvetix_helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.NumberPicker;

import com.pelvetix.sdcardcleaner.R;

import java.io.File;

/*
The app's dialogs, each an AlertDialog shown on the activity passed in.
*/
public class DialogsHelper {

    /**
     * Bounds of the number picker: the count of files can be chosen from 1 through 1000.
     */
    private static final int MIN_NUMBER_OF_FILES = 1;
    private static final int MAX_NUMBER_OF_FILES = 1000;

    /**
     * Receives the value the picker holds when OK is pressed.
     */
    public interface NumberSelectedCallback {
        void onNumberSelected(int number);
    }

    /**
     * Receives the file the action dialog was opened for, with one method for each list item.
     */
    public interface ActionSelectedCallback {
        void onOpenFile(File file);

        void onDeleteFile(File file);
    }

    /**
     * Called only for Yes; No just closes the dialog.
     */
    public interface SimpleYesCallback {
        void onYesSelected();
    }

    /**
     * A picker from 1 to 1000 that starts at current; OK hands the picked number on, Cancel
     * changes nothing.
     */
    public static void showNumberPickerDialog(Activity activity, final NumberSelectedCallback callback, int current) {
        final NumberPicker numberPicker = new NumberPicker(activity);
        numberPicker.setMinValue(MIN_NUMBER_OF_FILES);
        numberPicker.setMaxValue(MAX_NUMBER_OF_FILES);
        numberPicker.setValue(current);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_number_of_files)
                .setView(numberPicker)
                .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The value is read at click time, so the number the user last scrolled to
                        // is the one passed on.
                        callback.onNumberSelected(numberPicker.getValue());
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .show();
    }

    /**
     * Only its OK button closes it: neither back nor a touch outside does.
     */
    public static void showNotCancelableAlertDialog(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_ok, null)
                .show();
    }

    /**
     * Lists Open and Delete under the file's name; tapping an item closes the list and calls the
     * matching callback with that same file.
     */
    public static void showSelectActionForFileDialog(Activity activity, final File file, final ActionSelectedCallback callback) {
        String[] actions = new String[]{
                activity.getString(R.string.dialog_open),
                activity.getString(R.string.dialog_delete)
        };
        new AlertDialog.Builder(activity)
                .setTitle(file.getName())
                .setItems(actions, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Item indexes follow the actions array: 0 is Open, and any other index,
                        // here only 1, is Delete, so reordering the array swaps the actions.
                        if (which == 0) {
                            callback.onOpenFile(file);
                        } else {
                            callback.onDeleteFile(file);
                        }
                    }
                })
                .show();
    }

    /**
     * Unlike showNotCancelableAlertDialog, this one can also be closed by back or a touch outside.
     */
    public static void showAlertDialogWithText(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_ok, null)
                .show();
    }

    /**
     * Yes runs the callback; No and cancelling leave it uncalled.
     */
    public static void showAlertDialogWithYesNo(Activity activity, String message, final SimpleYesCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onYesSelected();
                    }
                })
                .setNegativeButton(R.string.dialog_no, null)
                .show();
    }
}

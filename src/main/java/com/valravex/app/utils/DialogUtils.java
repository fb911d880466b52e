package com.valravex.app.utils;

import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import com.valravex.app.R;
import com.valravex.app.ui.dialog.AlertDialogBuilder;

/**
 * Shows the app's own alert dialogs (built by AlertDialogBuilder) and reports the button the user
 * pressed to a listener
 */
public class DialogUtils {

    /**
     * typeDialog as in AlertDialogBuilder.show: 0 default (two buttons side by side),
     * 1 vertical simple, 2 vertical complete (with the neutral button)
     */
    private static final int TYPE_DEFAULT = 0;

    public interface DialogListener {
        void onPositiveClicked();

        void onNegativeClicked();

        void onNeutralClicked();
    }

    /**
     * Listener for dialogs where only the positive button does something
     */
    public static abstract class SimpleDialogListener implements DialogListener {
        @Override
        public void onNegativeClicked() {
        }

        @Override
        public void onNeutralClicked() {
        }
    }

    /**
     * A button id of 0 leaves that button out
     */
    public static void showCustomAlertDialog(FragmentActivity activity, String message,
            int positiveId, int negativeId, int neutralId, DialogListener listener) {
        showCustomAlertDialog(activity, message, positiveId, negativeId, neutralId, TYPE_DEFAULT,
                listener);
    }

    public static void showCustomAlertDialog(FragmentActivity activity, String message,
            int positiveId, int negativeId, int neutralId, int typeDialog,
            final DialogListener listener) {
        new AlertDialogBuilder(activity)
                .setMessage(message)
                .setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveClicked();
                    }
                })
                .setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeClicked();
                    }
                })
                .setNeutralButton(neutralId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNeutralClicked();
                    }
                })
                .show(activity.getSupportFragmentManager(), typeDialog);
    }

    /**
     * A message with a single OK button that only closes it
     */
    public static void showSimpleAlert(FragmentActivity activity, int messageId) {
        showSimpleAlert(activity, messageId, new SimpleDialogListener() {
            @Override
            public void onPositiveClicked() {
            }
        });
    }

    public static void showSimpleAlert(FragmentActivity activity, int messageId,
            SimpleDialogListener listener) {
        showCustomAlertDialog(activity, activity.getString(messageId), android.R.string.ok, 0, 0, listener);
    }
}

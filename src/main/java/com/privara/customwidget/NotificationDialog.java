package com.privara.customwidget;

import android.app.Activity;
import android.app.AlertDialog;

import com.privara.R;

/**
 * Shows a message with an OK button. When it is dismissed, an activity that implements
 * OnDialogClickEventListener is told which message it showed.
 */
public class NotificationDialog {

    public interface OnDialogClickEventListener {
        void onDialogDismissed(String tag);
    }

    private final Activity mActivity;

    public NotificationDialog(Activity activity) {
        mActivity = activity;
    }

    public void showCustomNotificationDialog(final String message) {
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    if (mActivity instanceof OnDialogClickEventListener) {
                        ((OnDialogClickEventListener) mActivity).onDialogDismissed(message);
                    }
                })
                .show();
    }
}

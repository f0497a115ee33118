/*
 * Keeps the one progress dialog opened by showWaitDialog in a field so that dismissDialog can
 * close it later.
 */
package cn.talritix.farm.view;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The wait dialog shown over an activity while a request runs.
 */
public class AlertUtils {
    private final Activity activity;
    private ProgressDialog dialog;

    public AlertUtils(Activity activity) {
        this.activity = activity;
    }

    public void showWaitDialog(String title, String message) {
        // The true and false flags make the spinner indeterminate and stop the user from
        // cancelling it.
        dialog = ProgressDialog.show(activity, title, message, true, false);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Clearing the field makes a repeated dismissDialog call do nothing.
        dialog = null;
    }
}

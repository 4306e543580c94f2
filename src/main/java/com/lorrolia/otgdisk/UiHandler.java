/*
 * Applies UI changes that background work requests through message codes in msg.what. Code 1
 * leaves local mode and closes the progress dialog, and 2 only closes it. Code 3 replaces the
 * dialog text with the "msg" extra, 4 closes the dialog and shows that text as a long toast, and
 * 10 sends the browser to the root directory.
 */
package com.lorrolia.otgdisk;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

// Handler to change the status of the UI from a event executed in another thread
class UiHandler extends Handler {
    final MainActivity activity;

    UiHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {

        if (msg.what == 1) {
            activity.setLocalMode(false);
            // The progress dialog may not exist, so each use of it is guarded against null.
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
        }

        if (msg.what == 2) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();

            }
        }

        if (msg.what == 3) {
            String message = msg.getData().getString("msg");

            if (activity.progressDialog != null) {
                activity.progressDialog.setMessage(message);
            }
        }

        if (msg.what == 4) {
            String message = msg.getData().getString("msg");

            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
            }
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }

        if( msg.what == 10){
            MainActivity.logDebug("event to change dir /");
            activity.browser.changeDirectory("/");
        }


        // Codes not listed above are passed to the base Handler, whose default handling does
        // nothing.
        super.handleMessage(msg);
    }
}

package com.ralneza.carwashconnector;

import android.util.Log;

import java.util.TimerTask;

/**
 * Periodic check that shows or hides the host activity's network-unavailable dialog depending on
 * connectivity.
 */
class NetworkCheckTask extends TimerTask {
    private final static String TAG = "_NetworkCheckTask_";

    private BaseActivity parentActivity = null;

    public void setParentActivity(BaseActivity pa) {
        parentActivity = pa;
    }

    /**
     * Runs on the Timer thread, not the UI thread, so the dialog calls happen off the main thread.
     */
    @Override
    public void run() {
        Log.d(TAG, "NetworkCheckTask() called");
        if (parentActivity != null) {
            boolean networkAvailable = Network.isAvailable(parentActivity);
            Log.d(TAG, "networkAvailable = " + networkAvailable);
            if (networkAvailable) {
                // We have connected to the outside world - hide dialog if shown
                parentActivity.hideNetworkUnavailableDialog();
            }
            else {
                // We still cannot connect to the outside world. Display as
                // if we haven't just done so.
                parentActivity.showNetworkUnavailableDialog();
            }
        }
    }
}

/*
 * Timer task that checks whether the network is available for the given activity on each run and
 * logs the result, without acting on it. Until setParentActivity is called, a run only logs that
 * it was called.
 */
package com.ralneza.carwashconnector;

import android.app.Activity;
import android.util.Log;

import java.util.TimerTask;

class NetworkUnavailableTask extends TimerTask {
    private final static String TAG = "_NetworkUnavailable_";

    private Activity parentActivity = null;

    public void setParentActivity(Activity pa) {
        parentActivity = pa;
    }

    @Override
    public void run() {
        Log.d(TAG, "NetworkUnavailableTask() called");
        if (parentActivity != null) {
            boolean networkAvailable = Network.isAvailable(parentActivity);
            Log.d(TAG, "networkAvailable = " + networkAvailable);
        }
    }
}

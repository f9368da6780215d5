package com.ralneza.carwashconnector;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralneza.carwashconnector.onboarding.PassPurchasedQuery;
import com.ralneza.carwashconnector.onboarding.UpgradeFromWebcodeCI;

import java.util.Timer;

/**
 * Base activity from which the app's screens extend: a progress dialog, and while the activity is
 * resumed a network check that shows NetworkUnavailableDialog when there is no network.
 */
public class BaseActivity extends Activity implements DialogInterface.OnDismissListener {
    /**
     * Created on first show and reused after that.
     */
    public ProgressDialog mProgressDialog;
    private NetworkUnavailableDialog networkUnavailableDialog = null;
    private Timer networkTimer = null;

    @Override
    protected void onResume() {
        super.onResume();
        // First check at once, then every 5 s.
        networkTimer = new Timer();
        NetworkCheckTask task = new NetworkCheckTask();
        // The task needs this activity so it can show or hide the network dialog.
        task.setParentActivity(this);
        networkTimer.schedule(task, 0, 5000);
    }

    @Override
    protected void onPause() {
        // Stops further checks while paused. A check that is already running still finishes.
        networkTimer.cancel();
        super.onPause();
    }

    /**
     * Show the progress dialog.
     */
    protected void showProgressDialog() {
        // Built once and reused. It is not cancelable, so only hideProgressDialog closes it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.working));
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    /**
     * Hide the progress dialog.
     */
    protected void hideProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Called from NetworkCheckTask's timer thread, so the dialog is shown on the UI thread.
     */
    public void showNetworkUnavailableDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check stops the 5 s checks from stacking dialogs. A finishing activity
                // gets no dialog.
                if (networkUnavailableDialog == null && !isFinishing()) {
                    networkUnavailableDialog = new NetworkUnavailableDialog(BaseActivity.this);
                    networkUnavailableDialog.setOnDismissListener(BaseActivity.this);
                    networkUnavailableDialog.show();
                }
            }
        });
    }

    /**
     * Called from NetworkCheckTask's timer thread, so the dialog is hidden on the UI thread.
     */
    public void hideNetworkUnavailableDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismissing fires onDismiss, which clears the field.
                if (networkUnavailableDialog != null) {
                    networkUnavailableDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the network dialog is handled. Clearing the field lets a later failed check show a
        // new one.
        if (dialog == networkUnavailableDialog) {
            networkUnavailableDialog = null;
            // The exit button leaves the app.
            if (((NetworkUnavailableDialog) dialog).isUserExited()) {
                finishAffinity();
            }
        }
    }

    /**
     * The current screen finishes, so back does not return to it.
     */
    protected void gotoUpgradeFromWebcodeCI() {
        Intent intent = new Intent(this, UpgradeFromWebcodeCI.class);
        startActivity(intent);
        finish();
    }

    protected void gotoPassPurchasedQuery() {
        Intent intent = new Intent(this, PassPurchasedQuery.class);
        startActivity(intent);
        finish();
    }
}

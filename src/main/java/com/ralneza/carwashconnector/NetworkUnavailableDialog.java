/*
 * Shows a popup with no title and a single exit button, and while it is shown runs a network check
 * every five seconds on a background timer. show() starts the timer and onStop() cancels it. The
 * exit button records that the user left before it dismisses the dialog.
 */
package com.ralneza.carwashconnector;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.util.Timer;

public class NetworkUnavailableDialog extends Dialog implements View.OnClickListener {
    private Activity parentActivity = null;
    /**
     * Set only by the exit button, so isUserExited lets the owner tell a user exit apart from any
     * other dismissal.
     */
    private boolean userExited = false;

    // Timer that periodically runs the network check while the dialog is shown.
    private Timer   timer = null;

    public NetworkUnavailableDialog(Activity parent) {
        super(parent);
        parentActivity = parent;
    }

    public boolean isUserExited() {
        return userExited;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, so these two calls must stay in
        // this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_network_unavailable);
        Button exitButton = (Button) findViewById(R.id.exit);
        exitButton.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // Each show() starts a new Timer; onStop() cancels it when the dialog is dismissed.
        timer = new Timer();
        NetworkUnavailableTask task = new NetworkUnavailableTask();
        task.setParentActivity(parentActivity);
        // The first run comes after 5000 ms and later runs follow every 5000 ms, on the timer's
        // own thread rather than the UI thread.
        timer.scheduleAtFixedRate(task, 5000, 5000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        timer.cancel();
    }

    @Override
    public void onClick(View view) {
        userExited = true;
        dismiss();
    }
}

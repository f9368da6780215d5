package com.ralneza.carwashconnector;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * The safety warning: do not use the phone while driving. Accepting it is remembered in the
 * preferences, so it is shown only until the user accepts it once.
 */
public class DontDriveWarningDialog extends Dialog implements View.OnClickListener {

    public DontDriveWarningDialog(Activity parent) {
        super(parent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_dont_drive_warning);
        Button acceptButton = (Button) findViewById(R.id.accept);
        acceptButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Saved before dismiss, so the acceptance is recorded whatever the dismiss listener does
        // next.
        Persistence.setSafetyWarningCompleteInPreferences(getContext(), true);
        dismiss();
    }
}

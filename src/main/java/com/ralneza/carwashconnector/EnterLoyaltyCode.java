/*
 * Lets a signed-in user register a loyalty code for a store. Pressing Enter opens a dialog with
 * code and store fields, prefilled with the last entries. Confirming maps the store name to a site
 * id through the brand's map sites and fetches a fresh ID token. It then sends the code, site id
 * and client sequence to the registerLocalCode cloud function. Success sets the
 * CODE_ENTERED_AND_VALIDATED result and finishes; a server error or a failed call shows an alert
 * instead and leaves the screen open for another try.
 */
package com.ralneza.carwashconnector;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.ralneza.carwashconnector.database.BrandDataObserver;
import com.ralneza.carwashconnector.database.MapSite;

import java.util.HashMap;
import java.util.Map;

/**
 * Allows the user to enter a loyalty code
 */
public class EnterLoyaltyCode extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "_EnterLoyaltyCode_";

    /**
     * Result code handed to setResult when the server accepts the code, so the launching activity
     * can tell this outcome from a plain back press, which yields RESULT_CANCELED (0).
     */
    public final static int CODE_ENTERED_AND_VALIDATED = 100;

    // General
    private String codeNumber = "";
    private String storeNumber = "";
    /**
     * Passed unchanged to the cloud function; it stays -1 only when the activity was started with
     * no extras at all.
     */
    private int clientSequence = -1;

    protected FirebaseFunctions mFunctions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_loyalty_code);

        mFunctions = FirebaseFunctions.getInstance();

        // Get the client sequence for the brand that sent this user to this Activity,
        // but set default value to -1, just in case.
        Bundle passedExtras = getIntent().getExtras();
        if (passedExtras != null) {
            // Bundle.getInt returns 0 for a missing key, so extras without clientSequence yield 0,
            // not -1.
            clientSequence = passedExtras.getInt("clientSequence");
        }

        Button button = (Button) findViewById(R.id.enter);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();

        switch (id) {
            case R.id.enter:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(getResources().getString(R.string.loyalty_popup_title));

                builder.setMessage(getResources().getString(R.string.loyalty_popup_message));

                LinearLayout fieldsLayout= new LinearLayout(this);
                fieldsLayout.setOrientation(LinearLayout.VERTICAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels, 80 on each side and 10 above and below, and the same
                // params are shared by both fields.
                params.setMargins(80, 10, 80, 10);

                final EditText codeNumberEditText = new EditText(this);
                codeNumberEditText.setText(codeNumber);
                codeNumberEditText.setHint(getResources().getString(R.string.loyalty_code_hint));
                fieldsLayout.addView(codeNumberEditText, params);

                final EditText storeNumberEditText = new EditText(this);
                storeNumberEditText.setText(storeNumber);
                storeNumberEditText.setHint(getResources().getString(R.string.loyalty_store_hint));
                fieldsLayout.addView(storeNumberEditText, params);

                builder.setView(fieldsLayout);

                // Set up the buttons
                builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Get the data from UI
                        codeNumber = codeNumberEditText.getText().toString();
                        storeNumber = storeNumberEditText.getText().toString();

                        if (!storeNumber.toUpperCase().startsWith("")) { // We no longer enforce this rule
                            storeNumber = "" + storeNumber;
                        }

                        String siteIDforCallableFunction = "";
                        // All three levels are checked for null before iterating. When any is
                        // missing, the error popup is shown but the request is still sent with the
                        // initial site id.
                        if ((BrandDataObserver.getInstance() != null) && (BrandDataObserver.getInstance().getBrandData() != null) && (BrandDataObserver.getInstance().getBrandData().getMapSites() != null)) {
                            for (MapSite mapSite : BrandDataObserver.getInstance().getBrandData().getMapSites()) {
                                Log.d(TAG, mapSite.getName());
                                // Each site whose name matches the store entry, ignoring case,
                                // overwrites the site id, so with duplicate names the last match
                                // wins and with no match the initial value is sent.
                                if (mapSite.getName().equalsIgnoreCase(storeNumber)) {
                                    siteIDforCallableFunction = mapSite.getId();
                                }
                            }
                        } else {
                            // We have an issue, but we'll continue anyway
                            ErrorPopup.show(EnterLoyaltyCode.this, R.string.somethingWentWrong);
                        }

                        showProgressDialog();

                        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                        final FirebaseUser currentUser = firebaseAuth.getCurrentUser();

                        if (currentUser != null) {
                            // Copied into a final local so the anonymous token callback can read
                            // it.
                            final String siteID = siteIDforCallableFunction;
                            // Forces a fresh token; failing to get one hides the spinner and shows
                            // the generic error.
                            currentUser.getIdToken(true)
                                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                                            if (task.isSuccessful()) {
                                                String idToken = task.getResult().getToken();
                                                // Sends the codeNumber field as it stands when the
                                                // token arrives; the returned task is ignored
                                                // because its continuation handles the outcome.
                                                registerLocalCode(idToken, codeNumber, siteID, clientSequence);
                                            } else {
                                                hideProgressDialog();
                                                ErrorPopup.show(EnterLoyaltyCode.this, R.string.somethingWentWrong);
                                            }
                                        }
                                    });
                        } else {
                            hideProgressDialog();
                            ErrorPopup.show(EnterLoyaltyCode.this, R.string.somethingWentWrong);
                        }
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                // A new dialog is built on each press, so its fields start from the last saved
                // values.
                builder.show();
        }
    }

    private Task<String> registerLocalCode(String idToken, String codeNumber, String siteID, int clientSequence) {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("idToken", idToken);
        data.put("codeNumber", codeNumber);
        data.put("siteID", siteID);
        data.put("clientSequence", clientSequence);

        // continueWith without an executor runs the continuation on the main thread, which lets it
        // hide the spinner, show alerts and finish the activity.
        return mFunctions
                .getHttpsCallable("registerLocalCode")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // This continuation runs on either success or failure; a failed call has no
                        // result and is reported as something went wrong.
                        Map<String, Object> result = task.isSuccessful()
                                ? (Map<String, Object>) task.getResult().getData() : null;

                        // Hidden before any branch, so the spinner closes whatever the outcome.
                        hideProgressDialog();

                        // A non-null message means the code was accepted. For example, a reply
                        // holding message finishes with result 100, one holding only errorMessage
                        // shows the not-ready alert, and a failed call or a reply with neither key
                        // shows the generic error.
                        if (result != null && result.get("message") != null) {
                            // All is good

                            // Send back to the activity that a code has been entered
                            setResult(CODE_ENTERED_AND_VALIDATED);
                            finish();
                        } else if (result != null && result.get("errorMessage") != null) {
                            // Send an alert that they are not ready
                            AlertDialog.Builder builder = new AlertDialog.Builder(EnterLoyaltyCode.this);
                            builder.setTitle(getResources().getString(R.string.loyalty_register_err_title));
                            builder.setMessage(getResources().getString(R.string.loyalty_register_err_body));
                            builder.setPositiveButton(R.string.okButton, null);
                            AlertDialog alert = builder.create();
                            alert.show();


                        } else {
                            ErrorPopup.show(EnterLoyaltyCode.this, R.string.somethingWentWrong);
                        }

                        return "";
                    }
                });
    }

}

/*
 * Binds a wash card to the signed-in user in three steps. onClick validates the typed number and
 * shows the progress dialog, a fresh Firebase ID token is fetched, and bindUser calls the bindUser
 * HTTPS callable with the token, the number and the brand. The keys in the reply map decide the
 * outcome: "message" moves on to PassLoadedConfirmation, "errorMessage" shows the invalid-code
 * popup, and anything else shows a generic error. Every path that follows showing the dialog hides
 * it before reporting.
 */
package com.ralneza.carwashconnector.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.ralneza.carwashconnector.BaseActivity;
import com.ralneza.carwashconnector.ErrorPopup;
import com.ralneza.carwashconnector.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The user enters a wash card number, which is bound to the user through the bindUser function.
 * On success PassLoadedConfirmation follows, with the "tabNumberWhenDone" extra handed on.
 */
public class HowToEnterCardQuery extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "_HowToEnterCardQuery_";
    /**
     * The tab to return to after the flow; it defaults to 0 and is only forwarded, never used
     * here.
     */
    private int tabNumberWhenDone = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_enter_card_query);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            tabNumberWhenDone = extras.getInt("tabNumberWhenDone", 0);
        }

        Button button = (Button) findViewById(R.id.enterNumber);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Trimmed so a number of only spaces counts as empty; inner spaces are kept and sent as
        // typed.
        final String codeNumber = ((EditText) findViewById(R.id.codeNumber)).getText().toString().trim();
        if (codeNumber.isEmpty()) {
            ErrorPopup.show(this, R.string.cardNumberEmpty);
            return;
        }

        // Requires a signed-in user, because the result of getCurrentUser() is dereferenced
        // directly.
        showProgressDialog();
        // Passing true forces a fresh ID token for the bindUser function.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            // The brand id 420 is fixed and is the same brand the database classes
                            // read under brands/420.
                            bindUser(task.getResult().getToken(), codeNumber, 420);
                        } else {
                            // On token failure the callable is never called, so the dialog is
                            // hidden here instead of in bindUser.
                            hideProgressDialog();
                            ErrorPopup.show(HowToEnterCardQuery.this, R.string.somethingWentWrong);
                        }
                    }
                });
    }

    /**
     * Calls the bindUser callable: "message" in the reply means the card is bound,
     * "errorMessage" means the code was rejected.
     */
    private void bindUser(String idToken, final String codeNumber, int brandID) {
        // The keys must be the ones the callable reads; brandID is sent as an Integer.
        Map<String, Object> data = new HashMap<>();
        data.put("idToken", idToken);
        data.put("codeNumber", codeNumber);
        data.put("brandID", brandID);

        FirebaseFunctions.getInstance().getHttpsCallable("bindUser")
                .call(data)
                .addOnCompleteListener(new OnCompleteListener<HttpsCallableResult>() {
                    @Override
                    public void onComplete(@NonNull Task<HttpsCallableResult> task) {
                        // Hidden before the branches so the dialog is gone on every outcome,
                        // including navigation away.
                        hideProgressDialog();
                        // A failed call gives null, which falls through to the generic error at
                        // the end.
                        Map<String, Object> result = task.isSuccessful()
                                ? (Map<String, Object>) task.getResult().getData() : null;

                        // Only the presence of a key matters. "message" is checked first, so a
                        // reply carrying both keys counts as success.
                        if (result != null && result.get("message") != null) {
                            Intent intent = new Intent(HowToEnterCardQuery.this, PassLoadedConfirmation.class);
                            intent.putExtra("tabNumberWhenDone", tabNumberWhenDone);
                            startActivity(intent);
                            finish();
                        } else if (result != null && result.get("errorMessage") != null) {
                            Log.d(TAG, "errorMessage = " + result.get("errorMessage"));
                            // The typed number is put into the codeInvalid format string so the
                            // user sees which code was rejected; the server's text goes only to
                            // the log.
                            ErrorPopup.show(HowToEnterCardQuery.this, R.string.codeInvalidTitle,
                                    getString(R.string.codeInvalid, codeNumber));
                        } else {
                            // Covers a failed call, a null reply, and a map with neither key.
                            ErrorPopup.show(HowToEnterCardQuery.this, R.string.somethingWentWrong);
                        }
                    }
                });
    }
}

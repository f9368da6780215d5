/*
 * Debug dialog shown over a parent activity that lets a tester reset local state before going on.
 * onCreate wires every button to onClick and builds the Google sign-in client and Firebase
 * handles. If a user is signed in, it also reads that user's code once into the code field under a
 * progress dialog. onClick dispatches on the button id: deleting the code fetches a fresh ID token
 * and passes it to removeCodeFromUser, which calls the removeCodeFromUser cloud function with the
 * loaded code's number; the other buttons sign out or overwrite flags in Persistence. Backing out
 * finishes the parent activity as well as the dialog.
 */
package com.ralneza.carwashconnector;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.ralneza.carwashconnector.database.Code;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialog to control some app behavior on startup
 */
public class DebugStartupDialog extends Dialog implements View.OnClickListener {

    /**
     * Host activity; used as the context for preferences, the Google client and error popups, and
     * finished when back is pressed.
     */
    public Activity parentActivity;
    /**
     * Created lazily by showProgressDialog and reused for every later show.
     */
    public ProgressDialog mProgressDialog;
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    private DatabaseReference mDatabase;
    protected FirebaseFunctions mFunctions;
    /**
     * Set by the one-time read in onCreate. It stays null until that read returns, when no user is
     * signed in, or when the user has no code stored, and removeCodeFromUser does nothing while it
     * is null.
     */
    private Code code = null;

    public DebugStartupDialog(Activity a) {
        super(a);
        this.parentActivity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_debug_startup);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        mFunctions = FirebaseFunctions.getInstance();

        Button button = (Button) findViewById(R.id.continueNormally);
        button.setOnClickListener(this);

        button = (Button) findViewById(R.id.deleteCode);
        button.setOnClickListener(this);

        button = (Button) findViewById(R.id.signOut);
        button.setOnClickListener(this);

        button = (Button) findViewById(R.id.clearOnboardingComplete);
        button.setOnClickListener(this);

        button = (Button) findViewById(R.id.clearSafetyWarning);
        button.setOnClickListener(this);

        button = (Button) findViewById(R.id.upgradeFromWebCodeCI);
        button.setOnClickListener(this);

        button = (Button) findViewById(R.id.fakeOldAccount);
        button.setOnClickListener(this);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(parentActivity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(parentActivity, gso);

        mAuth = FirebaseAuth.getInstance();

        // Check if user is signed in (non-null).
        FirebaseUser currentUser = mAuth.getCurrentUser();

        // Without a signed-in user no read is made, so the code stays null and the delete button
        // later has no effect.
        if (currentUser != null) {
            // Load the user's code so it can be removed on purpose
            showProgressDialog();

            ValueEventListener codeListener;
            // Points at the path users, then the user's uid, then code, built from the
            // DatabaseTags keys.
            DatabaseReference codeRef = mDatabase.child(DatabaseTags.USERS).child(currentUser.getUid()).child(DatabaseTags.CODE);

            codeListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Get Code object
                    code = dataSnapshot.getValue(Code.class);
                    // Both callbacks hide the spinner, so it closes whichever way the read ends.
                    hideProgressDialog();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // Reading the code failed
                    hideProgressDialog();
                }
            };
            // A single-value read fires once and then detaches itself, so nothing needs removing
            // when the dialog goes away.
            codeRef.addListenerForSingleValueEvent(codeListener);
        }
    }

    @Override
    public void onBackPressed() {
        // What this means is if you hit the back button, this pop up closes too.
        parentActivity.finish();
        // The default handling then cancels the dialog itself.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Read on every click so each action sees the current sign-in state, including after a
        // sign-out made from this dialog.
        FirebaseUser currentUser = mAuth.getCurrentUser();

        switch (v.getId()) {
            case R.id.continueNormally:
                // Only dismisses the dialog; the parent activity keeps running.
                dismiss();
                break;
            case R.id.deleteCode:
                if (currentUser != null) {
                    // Passing true forces a token refresh instead of a cached token; if the
                    // request fails, nothing is shown and no call is made.
                    currentUser.getIdToken(true)
                            .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                @Override
                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                    if (task.isSuccessful()) {
                                        String idToken = task.getResult().getToken();
                                        // The returned task is ignored; success and failure are
                                        // both reported from inside its continuation.
                                        removeCodeFromUser(idToken);
                                    }
                                }
                            });
                }
                break;
            case R.id.signOut:
                if (currentUser != null) {
                    // Is this signed in from facebook, google, or email?
                    if (currentUser.getProviders().size() > 0) {
                        // Only the first provider in the list decides how to sign out, and an
                        // empty list skips sign-out entirely.
                        if (currentUser.getProviders().get(0).equals("facebook.com")) {
                            // User is signed in with Facebook
                            mAuth.signOut();
                            LoginManager.getInstance().logOut();
                        } else if (currentUser.getProviders().get(0).equals("google.com")) {
                            // User is signed in with Google
                            mAuth.signOut();
                            // The Google client is signed out as well so its session is cleared
                            // along with Firebase's; the completion callback does nothing.
                            mGoogleSignInClient.signOut()
                                    .addOnCompleteListener(parentActivity, new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                        }
                                    });
                        } else {
                            // User is signed in with Email Auth
                            mAuth.signOut();
                        }
                    }
                }
                break;
            case R.id.clearOnboardingComplete:
                Persistence.setOnboardingCompleteInPreferences(parentActivity, false);
                break;
            case R.id.clearSafetyWarning:
                Persistence.setSafetyWarningCompleteInPreferences(parentActivity, false);
                // Also resets the in-memory flag when the host is SplashActivity, because that
                // activity keeps its own copy alongside the stored preference.
                if (parentActivity instanceof SplashActivity) ((SplashActivity) parentActivity).setDontDriveMessageComplete(false);
                break;
            case R.id.upgradeFromWebCodeCI:
                Persistence.setUpgradeFromWebcodeCI(parentActivity, true);
                break;
            case R.id.fakeOldAccount:
                // Sets the upgrade flag and, in the same step, blanks the stored code, email and
                // password preferences.
                Persistence.setUpgradeFromWebcodeCI(parentActivity, true);
                Persistence.setCodeInPreferences(parentActivity, "");
                Persistence.setEmailInPreferences(parentActivity, "");
                Persistence.setPasswordInPreferences(parentActivity, "");
                break;
            default:
                break;
        }
    }

    /**
     * Remove code from user
     */
    private Task<String> removeCodeFromUser(String idToken) {

        // Without a loaded code there is nothing to remove, so the method returns null without a
        // call or a message.
        if (code != null) {
            // Create the arguments to the callable function.
            Map<String, Object> data = new HashMap<>();
            data.put("idToken", idToken);
            // The server identifies the user by the ID token and the code by its number.
            data.put("codeNumber", code.getCodeNumber());

            showProgressDialog();

            return mFunctions
                    .getHttpsCallable("removeCodeFromUser")
                    .call(data)
                    .continueWith(new Continuation<HttpsCallableResult, String>() {
                        @Override
                        public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                            // This continuation runs on either success or failure; a failed call
                            // hides the progress dialog and tells the user.
                            if (!task.isSuccessful()) {
                                hideProgressDialog();
                                ErrorPopup.show(parentActivity, R.string.somethingWentWrong);
                                return "";
                            }
                            // The callable's data is read as a map: a non-null message means
                            // success, and otherwise errorMessage is shown as the popup text.
                            Map<String, Object> result = (Map<String, Object>) task.getResult().getData();

                            if (result.get("message") != null) {
                                // All is good
                            } else {
                                // An error has occurred
                                ErrorPopup.show(parentActivity, (String) result.get("errorMessage"));
                            }

                            hideProgressDialog();
                            return "";
                        }
                    });
        }
        // Callers get null when no code is loaded; the only caller here ignores the return value.
        return null;
    }

    /**
     * Show the progress dialog.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            // Uses the dialog's own context. It cannot be cancelled by back or outside taps, so
            // only hideProgressDialog closes it.
            mProgressDialog = new ProgressDialog(getContext());
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getContext().getString(R.string.working));
            mProgressDialog.setIndeterminate(true);
        }

        mProgressDialog.show();
    }

    /**
     * Hide the progress dialog.
     */
    public void hideProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden, so every callback
        // can call it without checks.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}

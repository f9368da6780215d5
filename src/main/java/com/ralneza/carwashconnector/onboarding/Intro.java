/*
 * Signs a user in by three routes that all end at FirebaseAuth. Email and password go straight to
 * signInWithEmailAndPassword, while Facebook's LoginManager callback and Google's sign-in activity
 * result each produce a credential for signInWithCredential. Both paths finish in the listener
 * built by onSignIn, which hides the progress dialog and, on success, restarts SplashActivity and
 * finishes this screen. Facebook results reach their callback only because onActivityResult
 * forwards every non-Google request code to callbackManager.
 */
package com.ralneza.carwashconnector.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.ralneza.carwashconnector.BaseActivity;
import com.ralneza.carwashconnector.ErrorPopup;
import com.ralneza.carwashconnector.R;
import com.ralneza.carwashconnector.SplashActivity;

import java.util.Arrays;

/**
 * The first screen for a signed-out user: signs in with email and password, Facebook or Google
 * through FirebaseAuth, then starts SplashActivity again, whose routing decides where the user goes.
 */
public class Intro extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "_Intro_";
    /**
     * The request code that picks out the Google sign-in result in onActivityResult; any other
     * code goes to Facebook's callback manager.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;
    private FirebaseAuth mAuth;
    private CallbackManager callbackManager;
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        mAuth = FirebaseAuth.getInstance();

        // Kept in a field because onActivityResult must feed the Facebook result to this same
        // manager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Facebook access token string becomes a Firebase credential, and sign-in then
                // follows the same path as Google.
                signInWithCredential(FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken()));
            }

            @Override
            public void onCancel() {
                // Cancel and error show the same message; only an error is logged.
                ErrorPopup.show(Intro.this, R.string.signInFailedTitle, R.string.signInCancelled);
            }

            @Override
            public void onError(FacebookException error) {
                Log.w(TAG, "facebook sign in failed", error);
                ErrorPopup.show(Intro.this, R.string.signInFailedTitle, R.string.signInCancelled);
            }
        });

        // requestIdToken is what makes account.getIdToken() return a token later; the web client
        // id comes from a string resource.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        Button button = (Button) findViewById(R.id.signIn);
        button.setOnClickListener(this);
        findViewById(R.id.signInFacebook).setOnClickListener(this);
        findViewById(R.id.signInGoogle).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.signInFacebook:
                // The result comes back through onActivityResult and from there to the registered
                // Facebook callback.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
                break;
            case R.id.signInGoogle:
                startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_GOOGLE_SIGN_IN);
                break;
            // Any other click, the signIn button included, goes to email sign-in.
            default:
                signInWithEmail();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when the user cancels or Google sign-in fails,
                // which lands in the catch below.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                // Only the ID token is passed; the access-token argument is null.
                signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null));
            } catch (ApiException e) {
                Log.w(TAG, "google sign in failed: " + e.getStatusCode());
                ErrorPopup.show(this, R.string.signInFailedTitle, R.string.signInCancelled);
            }
        } else {
            // Without this forwarding the Facebook callback registered in onCreate would never
            // fire.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void signInWithEmail() {
        String email = ((EditText) findViewById(R.id.email)).getText().toString().trim();
        // The email is trimmed but the password is not, so leading or trailing spaces count as
        // part of the password.
        String password = ((EditText) findViewById(R.id.password)).getText().toString();

        // Empty fields are rejected locally, before any progress dialog or network call.
        if (email.isEmpty() || password.isEmpty()) {
            ErrorPopup.show(this, R.string.signInEmpty);
            return;
        }

        showProgressDialog();
        // Email failures report signInFailed and credential failures signInCancelled. Because the
        // listener is bound to this activity, it is removed if the activity stops before the task
        // completes.
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, onSignIn(R.string.signInFailed));
    }

    /** Signs in with a Facebook or Google credential. */
    private void signInWithCredential(AuthCredential credential) {
        showProgressDialog();
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, onSignIn(R.string.signInCancelled));
    }

    /** On success starts SplashActivity and finishes, else shows the failure message. */
    private OnCompleteListener<AuthResult> onSignIn(final int failedMessageId) {
        return new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                // Hidden first so the dialog is gone on both outcomes.
                hideProgressDialog();
                if (task.isSuccessful()) {
                    Log.d(TAG, "signed in");
                    Intent intent = new Intent(Intro.this, SplashActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so Back from the next
                    // screen does not return to sign-in.
                    finish();
                } else {
                    ErrorPopup.show(Intro.this, R.string.signInFailedTitle, failedMessageId);
                }
            }
        };
    }
}

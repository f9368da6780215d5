/*
 * Screen for a signed-in user whose email address is not yet verified. It refreshes the Firebase
 * user on creation and again when Next is pressed. After that refresh it either goes to the
 * upgrade flow or the pass-purchase flow, chosen by a stored flag, or shows an error. The other
 * buttons resend the verification email or, after confirmation, sign out and restart at the intro
 * screen.
 */
package com.ralneza.carwashconnector;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ralneza.carwashconnector.onboarding.Intro;

public class EmailNotVerified extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "_EmailNotVerified_";
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_not_verified);

        mAuth = FirebaseAuth.getInstance();
        // Starts refreshing the cached user so that verification done elsewhere is picked up;
        // getCurrentUser is dereferenced directly, so a signed-in user is expected here.
        mAuth.getCurrentUser().reload();

        Button button = (Button) findViewById(R.id.next);
        button.setOnClickListener(this);

        button = (Button) findViewById(R.id.reSignIn);
        button.setOnClickListener(this);

        button = (Button) findViewById(R.id.reSend);
        button.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        Log.d(TAG,"onClick");

        final FirebaseUser currentUser = mAuth.getCurrentUser();

        switch (view.getId()) {
            case R.id.next:
                showProgressDialog();

                // isEmailVerified reads cached state, so it is checked only after the reload
                // completes; the check runs whether or not the reload succeeded.
                currentUser.reload().addOnCompleteListener(new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(@NonNull Task<Void> reloadTask)
                    {
                        if ((currentUser != null) && currentUser.isEmailVerified())
                        {
                            Log.d(TAG,"User is verified");

                            // The stored upgrade flag picks which flow follows a verified email.
                            if (Persistence.isUpgradeFromWebcodeCI(EmailNotVerified.this)) {
                                gotoUpgradeFromWebcodeCI();
                            } else {
                                gotoPassPurchasedQuery();
                            }
                        }
                        else
                        {
                            hideProgressDialog();
                            ErrorPopup.show(EmailNotVerified.this, R.string.emailNotVerified);
                        }
                    }
                });
                break;
            case R.id.reSignIn:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.reSignInTitle);
                builder.setMessage(R.string.areYouSure);
                builder.setPositiveButton(R.string.okButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        signOut();
                    }
                });
                builder.setNegativeButton(R.string.cancelButton, null);
                AlertDialog alert = builder.create();
                // Skips showing when the activity is finishing, since a dialog cannot attach to a
                // window that is going away.
                if (!isFinishing())
                    alert.show();
                break;
            case R.id.reSend:
                // Success shows the email-sent title and message; any failure shows the generic
                // error.
                currentUser.sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> sendTask) {
                        if (sendTask.isSuccessful()) {
                            ErrorPopup.show(EmailNotVerified.this, R.string.emailSentTitle, R.string.emailSent);
                        } else {
                            ErrorPopup.show(EmailNotVerified.this, R.string.somethingWentWrong);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    private void signOut() {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // Nothing happens when no user is signed in or the user has no providers.
        if (currentUser != null) {
            // Is this signed in from facebook, google, or email?
            if(currentUser.getProviders().size() > 0)
            {
                mAuth.signOut();

                // Show the intro page
                Intent newActivity = new Intent(EmailNotVerified.this, Intro.class);
                // CLEAR_TOP removes any activities above an existing Intro instead of stacking a
                // new one on top of them.
                newActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Finishing this task's activities before starting Intro means back cannot return
                // to this screen or anything under it.
                ActivityCompat.finishAffinity(EmailNotVerified.this);
                startActivity(newActivity);
                EmailNotVerified.this.finish();
            }
        }
    }
}

/*
 * Shows the splash screen and holds it until four flags are all true: the signed-in user's stored
 * code has been read, the brand data observer reports its first read, the safety warning has been
 * accepted, and the debug dialog step is done. Each asynchronous callback sets its flag and then
 * calls onNextStepCheck, which schedules a CloseSplashTask for this activity once all four are
 * set, keeping the screen up for at least 500 ms from creation. close picks the next screen from
 * sign-in state, first provider, email verification, the stored code and saved preferences, then
 * finishes this activity.
 */
package com.ralneza.carwashconnector;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.WindowManager;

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
import com.ralneza.carwashconnector.database.BrandDataObserver;
import com.ralneza.carwashconnector.database.Code;
import com.ralneza.carwashconnector.database.ObserverListener;
import com.ralneza.carwashconnector.onboarding.Intro;
import com.ralneza.carwashconnector.onboarding.PassPurchasedQuery;
import com.ralneza.carwashconnector.onboarding.UpgradeFromWebcodeCI;

import java.util.Timer;

public class SplashActivity extends BaseActivity implements DialogInterface.OnDismissListener,
ObserverListener
{
    private static final String TAG = "_SplashActivity_";
    private final boolean debugMode = false;
    private DatabaseReference mDatabase;
    private FirebaseAuth mAuth;
    private Timer timer = null;
    private long startTime = 0;
    /**
     * Set once the code read ends, whether it returned data, was cancelled, or was skipped because
     * no user is signed in.
     */
    private boolean codeDBRetrieveComplete = false;
    private boolean dontDriveMessageComplete = false;
    /**
     * Set true in onCreate, so it blocks nothing unless reset; onDismiss also sets it when a
     * DebugStartupDialog closes.
     */
    private boolean debugDialogComplete = false;
    private boolean brandDataDBRetrieveComplete = false;
    /**
     * Stays null when no user is signed in, the read was cancelled, or nothing is stored under the
     * user's code node; close treats null as having no code.
     */
    private Code code = null;
    public static final boolean allowNoBlueToothDebug = false;

    /**
     * Sets the flag without calling onNextStepCheck, so the splash only moves on when a later
     * callback runs the check.
     */
    public void setDontDriveMessageComplete(boolean dontDriveMessageComplete)
    {
        this.dontDriveMessageComplete = dontDriveMessageComplete;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Settings.Secure.getString(getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Seeded from saved preferences so a user who already accepted the warning is not waiting
        // on a dialog that is never shown.
        dontDriveMessageComplete = Persistence.isSafetyWarningCompleteInPreferences(
                this);

        debugDialogComplete = true;

        // Start of the minimum display window measured in onNextStepCheck.
        startTime = System.currentTimeMillis();

        mDatabase = FirebaseDatabase.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();

        if (Build.VERSION.SDK_INT < 16)
        {
            // full screen
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_splash_screen);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null)
        {
            // Forces a token refresh before initialize runs; the listener ignores the task result,
            // so initialize runs after the refresh whether it succeeded or failed.
            user.getIdToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>()
                    {
                        public void onComplete(@NonNull Task<GetTokenResult> task)
                        {
                            initialize();
                        }
                    });
        }
        else
            initialize();
    }

    private void initialize()
    {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null)
        {
            DatabaseReference ref = mDatabase.child("users").child(user.getUid());
            ref = ref.child("code");

            // One-time read of users/<uid>/code; both outcomes mark the step done and re-run the
            // check.
            ref.addListenerForSingleValueEvent(new ValueEventListener()
            {
                @Override
                public void onDataChange(DataSnapshot snapshot)
                {
                    code = snapshot.getValue(Code.class);

                    codeDBRetrieveComplete = true;
                    onNextStepCheck();
                }

                @Override
                public void onCancelled(DatabaseError databaseError)
                {
                    // A cancelled read still counts as complete with code left null, so the splash
                    // does not wait forever on it.
                    codeDBRetrieveComplete = true;
                    onNextStepCheck();
                }
            });
        }
        else
            codeDBRetrieveComplete = true;

        BrandDataObserver.getInstance().setApplicationContext(getApplicationContext());
        // Registers this activity as the listener, so onFirstDBReadComplete below sets the brand
        // data flag.
        BrandDataObserver.getInstance().start(420, this);

        boolean isComplete = Persistence.isSafetyWarningCompleteInPreferences(
                this);
        // When the warning is not yet accepted, the dialog's dismissal reaches onDismiss, which
        // sets the flag; otherwise the check runs now in case the other reads already finished.
        if (!isComplete)
        {
            DontDriveWarningDialog dlg = new DontDriveWarningDialog(this);
            dlg.setCancelable(false);
            dlg.setOnDismissListener(this);
            dlg.show();
        }
        else
            onNextStepCheck();
    }

    @Override
    public void onFirstDBReadComplete()
    {
        brandDataDBRetrieveComplete = true;
        onNextStepCheck();
    }

    private void onNextStepCheck()
    {
        // Each callback re-runs this test, so whichever step finishes last is the one that
        // schedules the close.
        if (codeDBRetrieveComplete && debugDialogComplete && dontDriveMessageComplete && brandDataDBRetrieveComplete)
        {
            long nowTime = System.currentTimeMillis();
            long dif = nowTime - startTime;

            // keep the splash screen up for at least this many milliseconds
            long min = 500;

            // Example: if 320 ms have passed, the close is delayed 180 ms; if 900 ms have passed,
            // min - dif is -400 and the max clamps it to 0, so it runs at once.
            long duration = Math.max(min - dif, 0);

            timer = new Timer();
            CloseSplashTask splashTask = new CloseSplashTask();
            splashTask.setSplashActivity(this);
            timer.schedule(splashTask, duration);
        }
    }

    public void close()
    {
        // Navigation only happens while the activity is still live; if it is finishing or
        // destroyed, nothing is started.
        timer.cancel();
        if (!isFinishing() && !isDestroyed())
        {
            boolean onboardingComplete = Persistence.isOnboardingCompleteInPreferences(this);

            // if logged in
            FirebaseUser user = mAuth.getCurrentUser();
            if (user == null)
            {
                Intent introIntent = new Intent(this,
                        Intro.class);
                startActivity(introIntent);
            }
            else
            {
                for (String s : user.getProviders())
                {
                    Log.d(TAG, "provider = " + s);
                }

                // Only the first provider in the list decides the Facebook branch.
                if (user.getProviders().get(0).equals("facebook.com"))
                {
                    // we are logged in with facebook as sign in method

                    // if no code in database
                    if (code == null && !onboardingComplete)
                    {
                        Intent intent = new Intent(this,
                                PassPurchasedQuery.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else
                    {
                        Intent intent = new Intent(this,
                                MainTabs.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
                else if (user.isEmailVerified())
                {
                    // A verified email user flagged for the web-code upgrade goes there before the
                    // code check is made.
                    if (Persistence.isUpgradeFromWebcodeCI(this))
                    {
                        Intent intent = new Intent(this,
                                UpgradeFromWebcodeCI.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    else
                    {
                        // if no code in database
                        if (code == null && !onboardingComplete)
                        {
                            Intent intent = new Intent(this,
                                    PassPurchasedQuery.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent = new Intent(this,
                                    MainTabs.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                }
                else
                {
                    // user has def be unverified..

                    Intent intent = new Intent(this,
                            EmailNotVerified.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }

            // Runs for every route, including the Intro one, so back navigation does not return to
            // the splash screen.
            finish();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Exact class match, so a subclass of either dialog sets no flag and only triggers the
        // check below.
        if (dialog.getClass() == DebugStartupDialog.class)
        {
            boolean isComplete = Persistence.isSafetyWarningCompleteInPreferences(
                    this);
            if (!isComplete)
            {
                // After the debug dialog, the safety warning follows if it is still unaccepted;
                // its own dismissal comes back through this method.
                DontDriveWarningDialog dlg = new DontDriveWarningDialog(this);
                dlg.setCancelable(false);
                dlg.setOnDismissListener(this);
                dlg.show();
            }
            debugDialogComplete = true;
        }
        else if (dialog.getClass() == DontDriveWarningDialog.class)
        {
            dontDriveMessageComplete = true;
        }

        // Runs for any dismissed dialog, so a newly set flag can complete the set.
        onNextStepCheck();
    }
}

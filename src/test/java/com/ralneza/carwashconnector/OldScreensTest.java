/*
 * Exercises MainActivity, which shows a DebugStartupDialog on start, and MainActivityOld, against
 * the seeded data with MobileCloudServer started before each test. The continue path checks or
 * moves the saved code in Persistence, then starts MainTabs or Intro. The server replies on
 * another thread, so awaitNextActivity polls for the started activity instead of relying on a
 * single idle. The debug buttons test checks what each button does to preferences, the database
 * and sign-in.
 */
package com.ralneza.carwashconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.zxing.integration.android.IntentIntegrator;
import com.ralneza.carwashconnector.onboarding.Intro;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.MobileCloudServer;

/**
 * The old splash (MainActivity), its debug startup dialog and the old main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {
    /**
     * The application context, the same one Persistence is given, so preferences written here are
     * the ones the screens read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        standin.Seed.load("stubs/seed-data.json");
        // Started in every test because the continue path talks to it, and its replies arrive on a
        // background thread.
        MobileCloudServer.start();
    }

    @Test
    public void continueChecksTheSavedCodeThenOpensMainTabsOnceOnboarded() throws Exception {
        // With both flags set and a saved code, continuing skips the warning and lands on MainTabs
        // once the code is checked.
        Persistence.setSafetyWarningCompleteInPreferences(context, true);
        Persistence.setOnboardingCompleteInPreferences(context, true);
        Persistence.setCodeInPreferences(context, "WC1001");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(debugDialog(), R.id.continueNormally);
        assertEquals(MainTabs.class.getName(), awaitNextActivity(activity));
    }

    @Test
    public void continueShowsTheWarningAndMigratesTheOldCodeThenOpensIntro() throws Exception {
        // A code stored only in the MainActivity preferences file under saved_code_0 has to be
        // moved into Persistence when the user continues.
        context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.saved_code_0), "WC2002").commit();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(debugDialog(), R.id.continueNormally);
        // Without the safety flag, continuing first shows DontDriveWarningDialog; accepting it
        // sets the flag and leads on to Intro.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof DontDriveWarningDialog);
        click(warning, R.id.accept);
        assertEquals(Intro.class.getName(), awaitNextActivity(activity));
        assertTrue(Persistence.isSafetyWarningCompleteInPreferences(context));
        assertEquals("WC2002", Persistence.getCodeFromPreferences(context));
    }

    @Test
    public void debugButtonsChangeWhatTheirNamesSay() {
        FirebaseAuth.getInstance().signInWithEmailAndPassword("driver@example.com", "washme123");
        Persistence.setOnboardingCompleteInPreferences(context, true);
        Persistence.setSafetyWarningCompleteInPreferences(context, true);
        Persistence.setCodeInPreferences(context, "WC1001");
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = debugDialog();

        // The first delete fails, so the progress dialog must close and the generic error appear;
        // the second delete goes through and removes user1's code.
        FirebaseFunctions.getInstance().failNextCall(new Exception("UNAVAILABLE"));
        click(dialog, R.id.deleteCode);
        assertFalse(((DebugStartupDialog) dialog).mProgressDialog.isShowing());
        assertEquals(context.getString(R.string.somethingWentWrong),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        click(dialog, R.id.deleteCode);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FirebaseDatabase.getInstance().getReference().child("users").child("user1").child("code").peek());
        // Each clear button resets only its own flag.
        click(dialog, R.id.clearOnboardingComplete);
        click(dialog, R.id.clearSafetyWarning);
        assertFalse(Persistence.isOnboardingCompleteInPreferences(context)
                || Persistence.isSafetyWarningCompleteInPreferences(context));
        // upgradeFromWebCodeCI sets its flag and keeps the saved code, while fakeOldAccount blanks
        // the code.
        click(dialog, R.id.upgradeFromWebCodeCI);
        assertTrue(Persistence.isUpgradeFromWebcodeCI(context));
        assertEquals("WC1001", Persistence.getCodeFromPreferences(context));
        click(dialog, R.id.fakeOldAccount);
        assertEquals("", Persistence.getCodeFromPreferences(context));
        // Signing out ends the Firebase session but leaves the debug dialog open for more buttons.
        click(dialog, R.id.signOut);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void oldMainScreenMigratesItsCodeAndTakesAScannedQrCode() {
        // MainActivityOld reads its own preferences file; starting it moves that code into
        // Persistence and marks onboarding complete.
        context.getSharedPreferences("MainActivityOld", Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.saved_code_0), "111222").commit();
        MainActivityOld activity = Robolectric.buildActivity(MainActivityOld.class).setup().get();
        assertEquals("111222", Persistence.getCodeFromPreferences(context));
        assertTrue(Persistence.isOnboardingCompleteInPreferences(context));

        // A result shaped like a ZXing scan (request code, SCAN_RESULT and a QR_CODE format); the
        // scanned code is shown and saved back under saved_code_0.
        activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "333444").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        assertEquals("333444", ((TextView) activity.findViewById(R.id.code)).getText().toString());
        assertEquals("333444", activity.getPreferences(Context.MODE_PRIVATE)
                .getString(context.getString(R.string.saved_code_0), ""));
    }

    /**
     * Searches all shown dialogs instead of taking the latest, so dialogs shown later do not hide
     * it; fails the test if none was shown.
     */
    private static Dialog debugDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof DebugStartupDialog) {
                return dialog;
            }
        }
        fail("no debug dialog");
        // fail throws, so this return is never reached.
        return null;
    }

    /**
     * Drains the main looper after the click so its callbacks run before the next check.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The server answers on a background thread; a quick answer is held for the splash time. */
    private static String awaitNextActivity(Activity activity) throws Exception {
        // Up to 300 rounds of 20 ms, about six seconds, each draining the looper and checking for
        // a started activity.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next.getComponent().getClassName();
            }
            Thread.sleep(20);
        }
        // Reaching this point means the splash never moved on.
        fail("still on the splash screen");
        return null;
    }
}

/*
 * Drives the launch flow under Robolectric against seeded accounts and database data: the splash
 * screen, the safety warning, sign in from the intro screen, the email-not-verified screen and the
 * offline dialog. The static helpers run pending main-looper work, pop the next started activity,
 * poll a condition while idling, and run the splash screen until it finishes. Routing tests check
 * which screen the splash screen starts, based on stored preferences, the signed-in account and
 * whether it has a code record.
 */
package com.ralneza.carwashconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.ralneza.carwashconnector.onboarding.Intro;
import com.ralneza.carwashconnector.onboarding.PassPurchasedQuery;
import com.ralneza.carwashconnector.onboarding.UpgradeFromWebcodeCI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/**
 * Launch and its routing, the safety warning, sign in, email not verified, and
 * the network dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private Application app;

    @Before
    public void setUp() {
        standin.Seed.load("stubs/seed-data.json");
        app = RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so posted callbacks and activity starts take
        // effect before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The class name of the next activity started, or null. */
    static String next() {
        // getNextStartedActivity removes the intent it returns, so after a single start a second
        // call gives null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static String alertMessage() {
        // Reads the newest alert, so it fails when no alert has been shown since the last reset.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void signIn(String email) {
        // The sign-in outcome is applied only once the looper is idled.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "washme123");
        idle();
    }

    /** Idles the main looper until the condition holds (timer threads post to it), at most 5 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 50 ms give the 5 s limit. It returns quietly on timeout, so the caller's
        // next assertion is what reports the failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** Launches the splash screen and waits until its close timer (at least 500 ms) has run. */
    static SplashActivity launch() throws InterruptedException {
        // setup takes the screen through create, start and resume, which starts its close timer.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        return splash;
    }

    /** Launches with the warning accepted and returns where the splash screen routes. */
    private String route() throws InterruptedException {
        // Marks the warning as accepted, so the splash screen routes at once instead of waiting on
        // the dialog.
        Persistence.setSafetyWarningCompleteInPreferences(app, true);
        launch();
        return next();
    }

    @Test
    public void firstRunWarnsUntilAcceptedThenRemembers() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 700 ms is past the 500 ms splash minimum, so the warning must be up by now while no
        // screen has started yet.
        Thread.sleep(700);
        idle();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof DontDriveWarningDialog);
        assertNull(next());

        // Accepting stores the flag and lets the splash screen finish and route to Intro.
        warning.findViewById(R.id.accept).performClick();
        waitFor(splash::isFinishing);
        assertTrue(Persistence.isSafetyWarningCompleteInPreferences(app));
        assertEquals(Intro.class.getName(), next());

        // On the second launch no new dialog appears: the latest dialog is still the first
        // warning.
        launch();
        assertSame(warning, ShadowDialog.getLatestDialog());
        assertEquals(Intro.class.getName(), next());
    }

    /** Taps Intro's Facebook or Google button; that sign-in screen answers with this result. */
    static Intro signInWith(int button, int resultCode, Intent answer) {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        intro.findViewById(button).performClick();
        // receiveResult hands the chosen result code and data back as if the started sign-in
        // screen had answered; taking its intent also clears it from the start queue.
        shadowOf(intro).receiveResult(shadowOf(intro).getNextStartedActivity(), resultCode, answer);
        idle();
        return intro;
    }

    @Test
    public void facebookSignInRoutesFacebookUser() throws Exception {
        // A successful answer signs in the seeded account and finishes Intro, which hands control
        // back to the splash screen for routing.
        assertTrue(signInWith(R.id.signInFacebook, Activity.RESULT_OK, null).isFinishing());
        assertEquals("fb@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(SplashActivity.class.getName(), next());
        assertEquals(MainTabs.class.getName(), route());
        // Removing the code record at users/user4 sends the next launch to the pass purchase
        // question instead of the main tabs.
        FirebaseDatabase.getInstance().getReference().child("users").child("user4").child("code").setValue(null);
        assertEquals(PassPurchasedQuery.class.getName(), route());
    }

    @Test
    public void closeRoutesEmailUsers() throws Exception {
        signIn("nocode@example.com");
        // This account has no code, yet with onboarding marked complete the routing goes to the
        // main tabs.
        Persistence.setOnboardingCompleteInPreferences(app, true);
        assertEquals(MainTabs.class.getName(), route());
        // The webcode upgrade flag takes priority over the main tabs.
        Persistence.setUpgradeFromWebcodeCI(app, true);
        assertEquals(UpgradeFromWebcodeCI.class.getName(), route());
        // An unverified email account goes to the verification screen even with both flags still
        // set.
        signIn("unverified@example.com");
        assertEquals(EmailNotVerified.class.getName(), route());
    }

    /** Fills in Intro's fields and taps sign in. */
    private Intro signInThroughIntro(String email, String password) {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        ((EditText) intro.findViewById(R.id.email)).setText(email);
        ((EditText) intro.findViewById(R.id.password)).setText(password);
        intro.findViewById(R.id.signIn).performClick();
        idle();
        return intro;
    }

    @Test
    public void signInGoesBackThroughSplashRouting() throws Exception {
        Intro intro = signInThroughIntro("driver@example.com", "washme123");
        assertTrue(intro.isFinishing());
        assertEquals(SplashActivity.class.getName(), next());
        assertEquals(MainTabs.class.getName(), route());

        // The same path for an account with no code, and without onboarding marked complete, ends
        // at the pass purchase question.
        signInThroughIntro("nocode@example.com", "washme123");
        assertEquals(SplashActivity.class.getName(), next());
        assertEquals(PassPurchasedQuery.class.getName(), route());
    }

    @Test
    public void googleSignInRoutesLikeVerifiedEmailUser() throws Exception {
        // This answer carries an empty intent as its data rather than null.
        signInWith(R.id.signInGoogle, Activity.RESULT_OK, new Intent());
        assertEquals("google@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(SplashActivity.class.getName(), next());
        assertEquals(PassPurchasedQuery.class.getName(), route());
        // The upgrade flag overrides the pass question for this account too.
        Persistence.setUpgradeFromWebcodeCI(app, true);
        assertEquals(UpgradeFromWebcodeCI.class.getName(), route());
    }

    @Test
    public void cancelledFacebookOrGoogleSignInShowsPopup() {
        for (int button : new int[] {R.id.signInFacebook, R.id.signInGoogle}) {
            // Resetting the alert shadow means each button's popup is checked on its own.
            ShadowAlertDialog.reset();
            assertFalse(signInWith(button, Activity.RESULT_CANCELED, null).isFinishing());
            assertEquals(app.getString(R.string.signInCancelled), alertMessage());
        }
        // After both cancels nobody is signed in and no screen was started.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(next());
    }

    @Test
    public void signInErrorsShowPopup() {
        signInThroughIntro("driver@example.com", "wrong");
        assertEquals(app.getString(R.string.signInFailed), alertMessage());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // An empty password gives a different message from a wrong one, and starts nothing.
        signInThroughIntro("driver@example.com", "");
        assertEquals(app.getString(R.string.signInEmpty), alertMessage());
        assertNull(next());
    }

    @Test
    public void emailNotVerifiedNextAndResend() {
        signIn("unverified@example.com");
        EmailNotVerified screen = Robolectric.buildActivity(EmailNotVerified.class).setup().get();
        screen.findViewById(R.id.next).performClick();
        idle();
        // Tapping next while still unverified shows a popup and keeps the screen open.
        assertEquals(app.getString(R.string.emailNotVerified), alertMessage());

        screen.findViewById(R.id.reSend).performClick();
        idle();
        assertEquals(app.getString(R.string.emailSent), alertMessage());

        // Marks user2 verified in the auth data, so the next tap routes on and closes the screen.
        FirebaseAuth.getInstance().setEmailVerified("user2", true);
        screen.findViewById(R.id.next).performClick();
        idle();
        assertEquals(PassPurchasedQuery.class.getName(), next());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emailNotVerifiedReSignInSignsOut() {
        signIn("unverified@example.com");
        EmailNotVerified screen = Robolectric.buildActivity(EmailNotVerified.class).setup().get();
        screen.findViewById(R.id.reSignIn).performClick();
        // Re-sign-in asks first; only the positive button signs out and returns to Intro.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(Intro.class.getName(), next());
    }

    @Test
    public void networkDialogShowsWhileOffline() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Keeps the real network info so it can be restored after the offline launch.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<Intro> controller = Robolectric.buildActivity(Intro.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NetworkUnavailableDialog && dialog.isShowing());

        // Pausing and resuming makes the screen check connectivity again, now online, and that
        // dismisses the dialog.
        controller.pause();
        shadowOf(cm).setActiveNetworkInfo(online);
        controller.resume();
        waitFor(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());
        controller.pause();
        // The dialog's own check (first run 5 s after show) stops when it is dismissed.
        Thread.sleep(5500);
        // No log under the dialog's tag shows that its periodic check did not run after dismissal.
        assertTrue(ShadowLog.getLogsForTag("_NetworkUnavailable_").isEmpty());
    }
}

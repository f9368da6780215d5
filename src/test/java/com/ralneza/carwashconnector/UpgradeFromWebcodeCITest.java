/*
 * Drives the UpgradeFromWebcodeCI activity under Robolectric through each outcome of upgrading a
 * stored webcode: loading the pass, warning of a transfer, binding with or without first
 * deregistering an old account, the expired warning, the purchase query and the error popup. Each
 * test signs in and seeds preferences through start, which builds the activity. await then pumps
 * the main looper until the activity either starts a next screen, whose class name is returned, or
 * shows an alert, whose message is compared. boundCode reads back what the run wrote to user3's
 * code node in the database.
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
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.functions.FirebaseFunctions;
import com.ralneza.carwashconnector.onboarding.PassLoadedConfirmation;
import com.ralneza.carwashconnector.onboarding.PassPurchasedQuery;
import com.ralneza.carwashconnector.onboarding.UpgradeFromWebcodeCI;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.MobileCloudServer;

/**
 * The upgrade from an old webcode account, against the XML server and database stand-ins.
 * The server knows WC1001 (good, account old@example.com / oldpass) and WC2002 (not active).
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeFromWebcodeCITest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test so that the accounts and webcodes named in the class comment
        // exist before MobileCloudServer starts.
        standin.Seed.load("stubs/seed-data.json");
        MobileCloudServer.start();
        // The upgrade flag starts true in every test, so the tests can check whether a run clears
        // it or leaves it set.
        Persistence.setUpgradeFromWebcodeCI(context, true);
    }

    @Test
    public void storedCodeThatIsTheActiveFirebaseCodeIsLoaded() throws Exception {
        // user3 already holds WC1001 as codeGood, the same code as the stored webcode, so a
        // pass-loaded result is expected with no dialog in between.
        setFirebaseCode("user3", "WC1001", "codeGood");
        assertEquals(PassLoadedConfirmation.class.getName(), run("nocode@example.com", "WC1001", "", ""));
    }

    @Test
    public void differentActiveFirebaseCodeWarnsOfTransferThenLoads() throws Exception {
        // The warning text must match cardWarningTransfer filled with exactly these three
        // arguments. The positive click lets the same activity carry on, so await is called on it
        // again to get the next screen.
        Activity activity = start("driver@example.com", "WC1001", "", "");
        AlertDialog dialog = (AlertDialog) await(activity);
        assertEquals(context.getString(R.string.cardWarningTransfer, "WC1001", "1234567890", "WC1001"), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(PassLoadedConfirmation.class.getName(), await(activity));
    }

    @Test
    public void oldAccountOfTheSignedInUserBindsTheCode() throws Exception {
        // The existing Firebase code is codeNotActive and differs from WC1001. The old email
        // equals the signed-in email, so binding is expected with no deregister step.
        setFirebaseCode("user3", "OLD1", "codeNotActive");
        assertEquals(PassLoadedConfirmation.class.getName(), run("nocode@example.com", "WC1001", "nocode@example.com", "x"));
        assertEquals("WC1001", boundCode());
    }

    @Test
    public void otherOldAccountIsDeregisteredThenBound() throws Exception {
        // The old account differs from the signed-in one and its password is right, so the old
        // card is deregistered before WC1001 is bound. Success also clears the flag that setUp
        // set.
        assertEquals(PassLoadedConfirmation.class.getName(), run("nocode@example.com", "WC1001", "old@example.com", "oldpass"));
        assertEquals("WC1001", boundCode());
        assertFalse(Persistence.isUpgradeFromWebcodeCI(context));
    }

    @Test
    public void failedDeregisterWarnsAndBindsNothing() throws Exception {
        // A wrong old password makes the deregister fail, so the warning is shown and nothing is
        // written under user3.
        Dialog dialog = (Dialog) await(start("nocode@example.com", "WC1001", "old@example.com", "wrong"));
        assertEquals(context.getString(R.string.cardWarningCannotDeregister, "WC1001", "old@example.com", "WC1001"),
                message(dialog));
        assertNull(boundCode());
    }

    @Test
    public void codeNotActiveShowsTheExpiredWarning() throws Exception {
        Dialog dialog = (Dialog) await(start("nocode@example.com", "WC2002", "", ""));
        assertEquals(context.getString(R.string.cardWarningExpired, "WC2002"), message(dialog));
    }

    @Test
    public void nothingToUpgradeGoesToPassPurchasedQuery() throws Exception {
        assertEquals(PassPurchasedQuery.class.getName(), run("nocode@example.com", "", "", ""));
    }

    @Test
    public void codeWithNobodySignedInShowsTheErrorPopupAndKeepsTheUpgrade() throws Exception {
        Persistence.setCodeInPreferences(context, "WC1001");
        Persistence.setEmailInPreferences(context, "");
        // Built directly rather than through start, so this test signs nobody in and stores only
        // the code and an empty old email.
        Dialog dialog = (Dialog) await(Robolectric.buildActivity(UpgradeFromWebcodeCI.class).setup().get());
        assertEquals(context.getString(R.string.somethingWentWrong), message(dialog));
        assertTrue(Persistence.isUpgradeFromWebcodeCI(context));
    }

    @Test
    public void failedBindShowsTheErrorPopup() throws Exception {
        // Makes the next Firebase Functions call fail, so the bind fails and user3 stays without a
        // code.
        FirebaseFunctions.getInstance().failNextCall(new Exception("UNAVAILABLE"));
        Dialog dialog = (Dialog) await(start("nocode@example.com", "WC1001", "", ""));
        assertEquals(context.getString(R.string.somethingWentWrong), message(dialog));
        assertNull(boundCode());
    }

    @Test
    public void unreachableServerShowsTheErrorPopup() throws Exception {
        // With the server stopped, the request cannot connect. The finally block restarts the
        // server even when an assertion fails.
        MobileCloudServer.stop();
        try {
            UpgradeFromWebcodeCI activity = (UpgradeFromWebcodeCI) start("nocode@example.com", "WC1001", "", "");
            Dialog dialog = (Dialog) await(activity);
            assertEquals(context.getString(R.string.somethingWentWrong), message(dialog));
            // The progress dialog must be dismissed once the error shows. The test reads the
            // activity's field directly, so that field has to stay accessible from this package.
            assertFalse(activity.mProgressDialog.isShowing());
        } finally {
            MobileCloudServer.start();
        }
    }

    private Activity start(String email, String code, String oldEmail, String oldPassword) {
        // Every account signs in with the same fixed password, so the seed accounts must share it.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "washme123");
        Persistence.setCodeInPreferences(context, code);
        Persistence.setEmailInPreferences(context, oldEmail);
        // An empty oldPassword leaves any stored password untouched instead of writing an empty
        // one.
        if (!oldPassword.isEmpty()) {
            Persistence.setPasswordInPreferences(context, oldPassword);
        }
        return Robolectric.buildActivity(UpgradeFromWebcodeCI.class).setup().get();
    }

    private String run(String email, String code, String oldEmail, String oldPassword) throws Exception {
        return (String) await(start(email, code, oldEmail, oldPassword));
    }

    /** Waits for the server's answer: the next screen's class name, or a shown alert. */
    private Object await(Activity activity) throws Exception {
        // Up to 300 rounds with a 20 ms sleep each, so a test gives up after about 6 seconds plus
        // looper time.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A started activity is checked before dialogs, so if both happened, the class name is
            // what comes back.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next.getComponent().getClassName();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly; otherwise
            // the loading spinner would count as the outcome. isShowing skips alerts that were
            // already dismissed.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(20);
        }
        // fail throws, so the return below exists only to satisfy Java's rule that the method
        // returns a value.
        fail("no outcome");
        return null;
    }

    private static String message(Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    /** The card that bindUser gave nocode@example.com. */
    private static Object boundCode() {
        Object code = FirebaseDatabase.getInstance().getReference().child("users").child("user3").child("code").peek();
        // The node is read as the map that setFirebaseCode writes; a missing node gives null.
        return code == null ? null : ((Map<?, ?>) code).get("codeNumber");
    }

    private static void setFirebaseCode(String uid, String codeNumber, String status) {
        Map<String, Object> code = new HashMap<>();
        code.put("codeNumber", codeNumber);
        code.put("status", status);
        // Replaces the user's whole code node with only these two fields.
        FirebaseDatabase.getInstance().getReference().child("users").child(uid).child("code").setValue(code);
    }
}

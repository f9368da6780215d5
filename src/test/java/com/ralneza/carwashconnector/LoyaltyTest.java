/*
 * Drives the loyalty tab of MainTabs and the EnterLoyaltyCode screen under Robolectric against the
 * seeded database. It checks how the five wash slots draw the stored loyalty record, what tapping
 * a slot or Redeem shows, and how a typed code is registered. Each test starts from setUp, which
 * reloads the seed, signs in and starts the brand data observer, so no database state carries over
 * between tests. Firebase callbacks are delivered on the main looper, so every action that reaches
 * the database or a cloud function is followed by idle() before its result is read from a dialog
 * or from the database.
 */
package com.ralneza.carwashconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.functions.FirebaseFunctions;
import com.ralneza.carwashconnector.database.BrandDataObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/**
 * The loyalty tab's slots, their taps and Redeem, and entering a loyalty code.
 */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyTest {
    /**
     * Points at the seeded user1 node: tests write to it to change what the tab sees, and peek at
     * it to check what the screens wrote.
     */
    private DatabaseReference user1;
    /**
     * Set only by openLoyaltyTab, so slot() and anything reading tab views needs that call first.
     */
    private MainTabs tabs;

    @Before
    public void setUp() {
        // Reloading the seed before each test undoes writes a previous test made to user1.
        standin.Seed.load("stubs/seed-data.json");
        user1 = FirebaseDatabase.getInstance().getReference().child("users").child("user1");
        // Signs in the account whose data the assertions later read back from user1.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("driver@example.com", "washme123");
        BrandDataObserver.getInstance().start(420, null);
        // Drains the sign-in and observer callbacks so the tab opens with its data already loaded.
        idle();
    }

    /**
     * Runs every task queued on the main looper, which Robolectric does not run until asked.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void openLoyaltyTab() {
        // setup() takes the activity through create, start and resume, and the idle lets its
        // listeners load before a tab is chosen.
        tabs = Robolectric.buildActivity(MainTabs.class).setup().get();
        idle();
        // Selecting tab1 is what draws the slots and, as the first test checks, sends the bonus
        // code check.
        tabs.findViewById(R.id.tab1).performClick();
        idle();
    }

    private Button slot(int id) {
        return tabs.findViewById(id);
    }

    /**
     * Reads the latest shown AlertDialog, so it must come after the action that shows the popup.
     */
    private static String popup() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void slotsAreDrawnFromTheLoyaltyRecord() {
        openLoyaltyTab();
        // The seeded record holds two codes, so two of the five slots are filled and Redeem stays
        // hidden.
        assertEquals("2 of 5 washes collected", ((TextView) tabs.findViewById(R.id.loyaltyStatus)).getText().toString());
        assertEquals(View.INVISIBLE, tabs.findViewById(R.id.redeem).getVisibility());

        CharSequence used = slot(R.id.wash0).getText();
        assertTrue(used.toString().contains("LC1001"));
        assertTrue(used.toString().contains("2024-01-10 09:30:00"));
        // The used code in slot 0 carries exactly one StrikethroughSpan, while the unused code in
        // slot 1 is plain text.
        assertEquals(1, ((Spanned) used).getSpans(0, used.length(), StrikethroughSpan.class).length);
        assertEquals("Code: LC1002\nSold on: 2024-02-01 11:00:00", slot(R.id.wash1).getText().toString());
        // Slots 2 to 4 hold no code and show the prompt to add one.
        for (int id : new int[] {R.id.wash2, R.id.wash3, R.id.wash4}) {
            assertEquals("Add a code", slot(id).getText().toString());
        }
        // with a bonus code, selecting the tab asks the server to check it
        assertEquals("BC5555", ((Map<?, ?>) user1.child("checkBonusCodeRequest").peek()).get("codeNumber"));
    }

    @Test
    public void freeSlotOpensCodeEntryAndFilledSlotShowsItsStatus() {
        openLoyaltyTab();
        // A free slot starts EnterLoyaltyCode and passes its slot index, here 3, in the
        // clientSequence extra.
        slot(R.id.wash3).performClick();
        Intent entry = shadowOf(tabs).getNextStartedActivity();
        assertEquals(EnterLoyaltyCode.class.getName(), entry.getComponent().getClassName());
        assertEquals(3, entry.getIntExtra("clientSequence", -1));

        // A filled slot starts no screen; it shows a popup with the code's state and, for an
        // unused code, the store where it can be used.
        slot(R.id.wash1).performClick();
        assertEquals("The code LC1002 is not used yet. Use it at 200 North Rd, Calgary, AB.", popup());
        slot(R.id.wash0).performClick();
        assertEquals("The code LC1001 has been used.", popup());
    }

    @Test
    public void redeemWithABonusCodeGivesANewReplacementCodeEachTime() {
        // Setting redeem before the tab opens makes Redeem visible from the start, while the
        // seeded bonus code stays in place.
        user1.child("loyalty").child("redeem").setValue(true);
        openLoyaltyTab();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.redeem).getVisibility());
        tabs.findViewById(R.id.redeem).performClick();
        idle();
        // Each press calls the server again, so the second popup must carry a different
        // replacement code.
        String first = popup();
        assertTrue(first.startsWith("Your free wash code is RC"));
        tabs.findViewById(R.id.redeem).performClick();
        idle();
        assertNotEquals(first, popup());
    }

    @Test
    public void redeemIssuesAFreeWashCodeOnlyWhenTheRecordSaysRedeem() {
        // Without a bonus code, Redeem asks for a free wash instead of a replacement code.
        user1.child("bonusCode").setValue(null);
        openLoyaltyTab();
        tabs.findViewById(R.id.redeem).performClick();
        idle();
        // performClick still fires on the hidden button, so this shows that the record's redeem
        // flag is what refuses the free wash.
        assertEquals("Not enough washes collected yet", popup());

        user1.child("loyalty").child("redeem").setValue(true);
        // The tab listens to the record, so one idle is enough for the next press to see redeem
        // set.
        idle();
        tabs.findViewById(R.id.redeem).performClick();
        idle();
        // The popup names whatever code the server stored as the new bonusCode; after that the
        // slots are cleared and Redeem hides again.
        assertEquals("Your free wash code is " + ((Map<?, ?>) user1.child("bonusCode").peek()).get("codeNumber"), popup());
        assertEquals("Add a code", slot(R.id.wash0).getText().toString());
        assertEquals(View.INVISIBLE, tabs.findViewById(R.id.redeem).getVisibility());
    }

    @Test
    public void redeemGoesToTheUserSignedInNow() {
        user1.child("bonusCode").setValue(null);
        user1.child("loyalty").child("redeem").setValue(true);
        openLoyaltyTab();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Switches to another account after the tab has opened; the press must act for this
        // account, which has no redeem flag, and leave user1 untouched.
        auth.signOut();
        auth.signInWithCredential(FacebookAuthProvider.getCredential(auth.getProviderToken("facebook.com")));
        tabs.findViewById(R.id.redeem).performClick();
        idle();
        assertEquals("Not enough washes collected yet", popup());
        assertNull(user1.child("bonusCode").peek());
    }

    @Test
    public void failedCallsHideTheProgressAndShowAnError() {
        String wrong = RuntimeEnvironment.getApplication().getString(R.string.somethingWentWrong);
        user1.child("loyalty").child("redeem").setValue(true);
        openLoyaltyTab();
        // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, which
        // finds the loyalty page here.
        LoyaltyFragment loyalty = (LoyaltyFragment) tabs.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + MainTabs.LOYALTY_TAB);
        // with the bonus code Redeem asks for a replacement code
        FirebaseFunctions.getInstance().failNextCall(new Exception("UNAVAILABLE"));
        tabs.findViewById(R.id.redeem).performClick();
        idle();
        // A failed call must dismiss the progress dialog and show the generic error.
        assertFalse(loyalty.isProgressDialogShowing());
        assertEquals(wrong, popup());

        // without it Redeem asks for a free wash
        user1.child("bonusCode").setValue(null);
        idle();
        FirebaseFunctions.getInstance().failNextCall(new Exception("UNAVAILABLE"));
        tabs.findViewById(R.id.redeem).performClick();
        idle();
        assertFalse(loyalty.isProgressDialogShowing());
        assertEquals(wrong, popup());
        // The failed free wash request leaves the redeem flag set.
        assertEquals(Boolean.TRUE, user1.child("loyalty").child("redeem").peek());

        // The third failure hits the call EnterLoyaltyCode makes on confirm, and the screen does
        // not finish.
        FirebaseFunctions.getInstance().failNextCall(new Exception("UNAVAILABLE"));
        EnterLoyaltyCode activity = enterCode("LC2000", "102");
        assertFalse(activity.mProgressDialog.isShowing());
        assertEquals(wrong, popup());
        assertFalse(activity.isFinishing());
    }

    /** Opens code entry for slot 4 and confirms the code with the given store name. */
    private EnterLoyaltyCode enterCode(String code, String store) {
        // Builds the screen directly for slot 4 instead of through a slot tap.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterLoyaltyCode.class)
                .putExtra("clientSequence", 4);
        EnterLoyaltyCode activity = Robolectric.buildActivity(EnterLoyaltyCode.class, intent).setup().get();
        idle();
        // Tapping enter shows a dialog whose view holds two EditTexts: the code first, then the
        // store name.
        activity.findViewById(R.id.enter).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText(code);
        ((EditText) fields.getChildAt(1)).setText(store);
        // The positive button submits the pair, and idle lets the registration call and its
        // callback finish before the caller checks anything.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return activity;
    }

    @Test
    public void enteredCodeIsRegisteredWithTheStoresSiteIdAndFillsItsSlot() {
        EnterLoyaltyCode activity = enterCode("LC2000", "102");
        // A registered code finishes the screen with CODE_ENTERED_AND_VALIDATED and is stored
        // under localCodes, keyed by the code, with the store's site ID.
        assertTrue(activity.isFinishing());
        assertEquals(EnterLoyaltyCode.CODE_ENTERED_AND_VALIDATED, shadowOf(activity).getResultCode());
        assertEquals("102", ((Map<?, ?>) user1.child("loyalty").child("localCodes").child("LC2000").peek()).get("siteID"));
        openLoyaltyTab();
        // Reopening the tab shows the new code in slot 4 with its sale time filled in.
        assertTrue(slot(R.id.wash4).getText().toString().startsWith("Code: LC2000\nSold on: 20"));
    }

    @Test
    public void emptyCodeOrUnknownStoreShowsTheRegisterError() {
        // Each pair fails a different way: store 999 is unknown, and the empty code is refused
        // even with a known store.
        for (String[] input : new String[][] {{"LC2000", "999"}, {"", "101"}}) {
            EnterLoyaltyCode activity = enterCode(input[0], input[1]);
            assertEquals("This code could not be registered.", popup());
            assertFalse(activity.isFinishing());
        }
        // Neither failed attempt wrote LC2000, not even the first one, which had a real code.
        assertNull(user1.child("loyalty").child("localCodes").child("LC2000").peek());
    }
}

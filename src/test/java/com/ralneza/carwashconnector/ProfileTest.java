/*
 * Opens MainTabs on the profile tab for different seeded accounts and checks the ProfileFragment
 * rows, their dialogs and the screens they start. It also covers deleting a card, asking for a
 * replacement code, CardHistory's list, listeners stopping when screens stop,
 * ProfileItemsAdapter's view reuse, and the terms and privacy pages. Rows are tapped through the
 * ListView by their names in the fragment's buttonItems, and every tap and database write is
 * followed by draining the main looper. Cloud function failures are set up with failNextCall or
 * refuseNextCall just before the action that makes the call.
 */
package com.ralneza.carwashconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.functions.FirebaseFunctions;
import com.ralneza.carwashconnector.database.BrandDataObserver;
import com.ralneza.carwashconnector.onboarding.Intro;
import com.ralneza.carwashconnector.profile.CardHistory;
import com.ralneza.carwashconnector.profile.ShellPrivacyPolicy;
import com.ralneza.carwashconnector.profile.ShellTermsAndConditions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The profile tab, card history, terms and privacy policy.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private Application app;
    private MainTabs tabs;
    /**
     * Found among the activity's fragments by openProfile; every row helper reads from it.
     */
    private ProfileFragment profile;

    @Before
    public void setUp() {
        standin.Seed.load("stubs/seed-data.json");
        app = RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every account is signed in with the same password, and idle waits for the sign-in callback.
     */
    private void signIn(String email) {
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "washme123");
        idle();
    }

    private void openProfile(String email) {
        signIn(email);
        openProfile();
    }

    /** Opens the main tabs on the profile tab. */
    private void openProfile() {
        // Page 3 is requested through tabNumberWhenDone so the profile fragment is created with
        // the activity.
        Intent intent = new Intent(app, MainTabs.class).putExtra("tabNumberWhenDone", 3);
        tabs = Robolectric.buildActivity(MainTabs.class, intent).setup().get();
        idle();
        // Overwrites the field on each open, so after a reopen the helpers read the new fragment.
        for (android.app.Fragment f : tabs.getFragmentManager().getFragments()) {
            if (f instanceof ProfileFragment) {
                profile = (ProfileFragment) f;
            }
        }
    }

    /**
     * Row names in display order, read from the list the adapter is built on.
     */
    private List<String> rows() {
        List<String> names = new ArrayList<>();
        for (ButtonItem item : profile.buttonItems) {
            names.add(item.getName());
        }
        return names;
    }

    /** Taps the profile row with this name. */
    private void tap(String name) {
        ListView list = profile.listView;
        // indexOf returns -1 for a missing name, so the row must be present to be tapped.
        int position = rows().indexOf(name);
        // performItemClick calls the list's item click listener with the position and id, as a
        // real tap would, without needing a row view.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        idle();
    }

    /**
     * Returns the dialog shown after the click, such as the server's error, for the next step.
     */
    private static AlertDialog clickOk(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsFollowTheCardAndOpenTheirScreens() {
        openProfile("driver@example.com");
        View view = profile.getView();
        assertEquals("driver@example.com", text(view, R.id.email));
        // The card's details come from the seeded code record; a card holder gets eight rows,
        // while the card-less account below gets five.
        assertEquals("Code: 1234567890", text(view, R.id.codeNumber));
        assertEquals("Monthly pass, Basic wash", text(view, R.id.productName));
        assertEquals("5 washes remaining", text(view, R.id.remaining));
        assertEquals(List.of("Sign Out", "Request Replacement Code", "Code Info", "Code History and Bonuses",
                "Delete Wash Card", "Shell Help and Support", "Shell Privacy Policy", "Shell Terms and Conditions"), rows());

        tap("Code Info");
        // Code Info shows a dialog instead of a screen; each of the other four rows starts its
        // matching activity.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Card Number: 1234567890\nMonthly pass"));
        Class<?>[] screens = {CardHistory.class, ContactActivity.class, ShellPrivacyPolicy.class, ShellTermsAndConditions.class};
        String[] names = {"Code History and Bonuses", "Shell Help and Support", "Shell Privacy Policy", "Shell Terms and Conditions"};
        for (int i = 0; i < names.length; i++) {
            tap(names[i]);
            assertEquals(screens[i].getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void withoutACardAddCardIsOfferedAndSignOutGoesToIntro() {
        openProfile("nocode@example.com");
        // With no card, the code line is gone and Add a card takes the place of the card rows.
        assertEquals(View.GONE, profile.codeNumberTextView.getVisibility());
        assertEquals(List.of("Sign Out", "Add a card", "Shell Help and Support", "Shell Privacy Policy",
                "Shell Terms and Conditions"), rows());

        tap("Sign Out");
        // Sign out is confirmed in a dialog before the session ends and Intro opens.
        clickOk(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(Intro.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookAndGoogleUsersSignOutToIntro() {
        // Runs the same sign-out path for both social providers; clearing the recorded activities
        // first drops what sign-in started, so the check sees only the Intro started by sign-out.
        for (int button : new int[] {R.id.signInFacebook, R.id.signInGoogle}) {
            LaunchTest.signInWith(button, Activity.RESULT_OK, new Intent());
            shadowOf(app).clearNextStartedActivities();
            openProfile();
            tap("Sign Out");
            clickOk(ShadowAlertDialog.getLatestAlertDialog());
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            assertEquals(Intro.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void deleteShowsTheBackEndsErrorOrRemovesTheCardForGood() {
        openProfile("driver@example.com");
        // refuseNextCall makes the call answer with a message, which is shown as-is and leaves the
        // card in place, unlike the generic error that failNextCall gives.
        FirebaseFunctions.getInstance().refuseNextCall("Card is locked");
        tap("Delete Wash Card");
        AlertDialog error = clickOk(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Card is locked", shadowOf(error).getMessage().toString());
        assertTrue(rows().contains("Delete Wash Card"));

        // The second delete goes through: position 1, right after Sign Out, becomes Add a card,
        // and a freshly opened tab agrees, so the card is gone from the database too.
        tap("Delete Wash Card");
        clickOk(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Add a card", rows().get(1));
        assertEquals(View.GONE, profile.codeNumberTextView.getVisibility());
        openProfile();
        assertEquals("Add a card", rows().get(1));
    }

    @Test
    public void replacementCodeIsNewEachTimeAndNeedsRemainingUnits() {
        openProfile("driver@example.com");
        // The title carries the new code, which differs on every request.
        tap("Request Replacement Code");
        String first = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
        assertTrue(first.startsWith("Replacement code: RC"));
        tap("Request Replacement Code");
        assertNotEquals(first, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // With remainingUnits at 0, the request is refused with expiredCarReplCode.
        FirebaseDatabase.getInstance().getReference().child("users").child("user1").child("code")
                .child("remainingUnits").setValue(0);
        idle();
        tap("Request Replacement Code");
        assertEquals(app.getString(R.string.expiredCarReplCode),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void cardHistoryListsBonusesThenActivityNewestFirst() {
        signIn("driver@example.com");
        CardHistory history = Robolectric.buildActivity(CardHistory.class).setup().get();
        idle();
        // Bonuses come first, then history newest first, each section with a header: 1 header + 1
        // bonus + 1 header + 2 entries = 5 rows.
        ListAdapter adapter = ((ListView) history.findViewById(R.id.history)).getAdapter();
        // A parent for inflating rows outside a real list.
        FrameLayout parent = new FrameLayout(history);
        assertEquals(5, adapter.getCount());
        assertEquals("Eligible Bonuses", text(adapter.getView(0, null, parent), R.id.card_activity_title));
        assertEquals("Free tire shine", text(adapter.getView(1, null, parent), R.id.bonus_description));
        assertEquals("Card Activity History", text(adapter.getView(2, null, parent), R.id.card_activity_title));
        View newest = adapter.getView(3, null, parent);
        assertEquals("Basic wash", text(newest, R.id.card_history_description));
        assertEquals("Store 101, 1 Main St", text(newest, R.id.card_history_location));
        assertEquals("2024-02-01 08:15", text(newest, R.id.card_history_date));
        assertEquals("Monthly pass loaded", text(adapter.getView(4, null, parent), R.id.card_history_description));

        // An entry without a timestamp is listed after the dated ones.
        Map<String, Object> undated = new HashMap<>();
        undated.put("action", "wash");
        undated.put("actionDescription", "Undated wash");
        // Key 2 adds a third history entry; the listener grows the adapter to 6 rows, and the
        // dated entries keep their order ahead of it.
        FirebaseDatabase.getInstance().getReference().child("users").child("user1").child("history").child("2").setValue(undated);
        idle();
        assertEquals(6, adapter.getCount());
        assertEquals("Basic wash", text(adapter.getView(3, null, parent), R.id.card_history_description));
        assertEquals("Undated wash", text(adapter.getView(5, null, parent), R.id.card_history_description));
    }

    @Test
    public void failedCallsHideTheProgressAndShowAnError() {
        openProfile("driver@example.com");
        FirebaseFunctions.getInstance().failNextCall(new Exception("UNAVAILABLE"));
        tap("Request Replacement Code");
        assertFalse(profile.isProgressDialogShowing());
        assertEquals(app.getString(R.string.somethingWentWrong),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        FirebaseFunctions.getInstance().failNextCall(new Exception("UNAVAILABLE"));
        tap("Delete Wash Card");
        AlertDialog error = clickOk(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(profile.isProgressDialogShowing());
        assertEquals(app.getString(R.string.somethingWentWrong), shadowOf(error).getMessage().toString());
        assertTrue(rows().contains("Delete Wash Card"));
    }

    @Test
    public void databaseListenersStopWithTheirScreens() {
        openProfile("driver@example.com");
        // Keeps the old TextView to show that no listener writes into it once the fragment's view
        // is gone.
        TextView staleRemaining = profile.remainingTextView;
        // Detaching destroys the fragment's view; the write below must not reach the old view, and
        // reattaching builds a new view that shows the current value.
        tabs.getFragmentManager().beginTransaction().detach(profile).commit();
        tabs.getFragmentManager().executePendingTransactions();
        FirebaseDatabase.getInstance().getReference().child("users").child("user1").child("code")
                .child("remainingUnits").setValue(3);
        idle();
        assertEquals("5 washes remaining", staleRemaining.getText().toString());
        tabs.getFragmentManager().beginTransaction().attach(profile).commit();
        tabs.getFragmentManager().executePendingTransactions();
        idle();
        assertEquals("3 washes remaining", text(profile.getView(), R.id.remaining));

        ActivityController<CardHistory> controller = Robolectric.buildActivity(CardHistory.class).setup();
        idle();
        ListAdapter adapter = ((ListView) controller.get().findViewById(R.id.history)).getAdapter();
        assertEquals(5, adapter.getCount());
        // After pause, stop and destroy, a new history entry must not reach the old adapter, which
        // keeps its 5 rows.
        controller.pause().stop().destroy();
        Map<String, Object> wash = new HashMap<>();
        wash.put("action", "wash");
        wash.put("actionDescription", "Deluxe wash");
        wash.put("timestamp", "2024-03-01 09:00:00");
        FirebaseDatabase.getInstance().getReference().child("users").child("user1").child("history").child("2").setValue(wash);
        idle();
        assertEquals(5, adapter.getCount());
    }

    @Test
    public void recycledRowShowsItsIconAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ButtonItem plain = new ButtonItem();
        plain.setName("Plain");
        ButtonItem withIcon = new ButtonItem();
        withIcon.setName("Sign Out");
        // The first row hides its image; passing that same view back for the icon row checks that
        // the adapter sets visibility again instead of keeping it GONE.
        withIcon.setImage(0);
        ArrayList<ButtonItem> items = new ArrayList<>(List.of(plain, withIcon));
        ProfileItemsAdapter adapter = new ProfileItemsAdapter(items, activity);
        FrameLayout parent = new FrameLayout(activity);
        View row = adapter.getView(0, null, parent);
        assertEquals(View.GONE, row.findViewById(R.id.image).getVisibility());
        row = adapter.getView(1, row, parent);
        assertEquals(View.VISIBLE, ((ImageView) row.findViewById(R.id.image)).getVisibility());
    }

    @Test
    public void termsAndPrivacyPolicyShowTheirPagesAndGoBack() {
        ShellTermsAndConditions terms = Robolectric.buildActivity(ShellTermsAndConditions.class).setup().get();
        terms.findViewById(R.id.backBtn).performClick();
        assertTrue(terms.isFinishing());

        // Brand data is loaded before the privacy screen opens, and the URL its WebView last
        // loaded is then checked.
        BrandDataObserver.getInstance().start(420, null);
        idle();
        ShellPrivacyPolicy policy = Robolectric.buildActivity(ShellPrivacyPolicy.class).setup().get();
        assertEquals("https://example.com/privacy", shadowOf((WebView) policy.findViewById(R.id.webView)).getLastLoadedUrl());
        // Both pages close through backBtn.
        policy.findViewById(R.id.backBtn).performClick();
        assertTrue(policy.isFinishing());
    }
}

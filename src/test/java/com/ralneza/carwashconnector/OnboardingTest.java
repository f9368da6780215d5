/*
 * Walks the onboarding screens in order. PassPurchasedQuery branches to HowToEnterCardQuery or
 * MainTabs. HowToEnterCardQuery binds a typed card number to the account signed in by setUp, and
 * PassLoadedConfirmation reads the bound card back and returns to MainTabs on the tab it was
 * given. The sign-in, idle and alert helpers come from LaunchTest.
 */
package com.ralneza.carwashconnector;

import static com.ralneza.carwashconnector.LaunchTest.alertMessage;
import static com.ralneza.carwashconnector.LaunchTest.idle;
import static com.ralneza.carwashconnector.LaunchTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralneza.carwashconnector.onboarding.HowToEnterCardQuery;
import com.ralneza.carwashconnector.onboarding.PassLoadedConfirmation;
import com.ralneza.carwashconnector.onboarding.PassPurchasedQuery;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/**
 * Onboarding: PassPurchasedQuery, HowToEnterCardQuery (bindUser) and PassLoadedConfirmation.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Before
    public void setUp() {
        standin.Seed.load("stubs/seed-data.json");
        // This seeded account starts with no card, so binding has something to add.
        signIn("nocode@example.com");
    }

    /**
     * Activities started from any screen are recorded on the application shadow, so one queue
     * serves every screen here.
     */
    private static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the card screen as the profile tab does, enters a number and taps the button. */
    private HowToEnterCardQuery enterCard(String number) {
        // Tab 2 is carried through the card and confirmation screens and must come back on the
        // MainTabs intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HowToEnterCardQuery.class)
                .putExtra("tabNumberWhenDone", 2);
        HowToEnterCardQuery screen = Robolectric.buildActivity(HowToEnterCardQuery.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.codeNumber)).setText(number);
        // The bind call answers through a callback, so idle runs before the next screen or alert
        // is checked.
        screen.findViewById(R.id.enterNumber).performClick();
        idle();
        return screen;
    }

    @Test
    public void passPurchasedQueryYesAndNo() {
        PassPurchasedQuery query = Robolectric.buildActivity(PassPurchasedQuery.class).setup().get();
        query.findViewById(R.id.yes).performClick();
        assertEquals(HowToEnterCardQuery.class.getName(), nextIntent().getComponent().getClassName());

        query = Robolectric.buildActivity(PassPurchasedQuery.class).setup().get();
        query.findViewById(R.id.no).performClick();
        // No skips card entry and goes straight to the tabs.
        assertEquals(MainTabs.class.getName(), nextIntent().getComponent().getClassName());
    }

    @Test
    public void boundCardIsConfirmedThenMainTabsOnGivenTab() {
        enterCard("4000123498761234");
        Intent loaded = nextIntent();
        assertEquals(PassLoadedConfirmation.class.getName(), loaded.getComponent().getClassName());

        // bindUser wrote the issued card to the user; the confirmation reads it back
        PassLoadedConfirmation confirmation = Robolectric.buildActivity(PassLoadedConfirmation.class, loaded).setup().get();
        idle();
        assertEquals("4000123498761234", ((TextView) confirmation.findViewById(R.id.codeNumber)).getText().toString());

        confirmation.findViewById(R.id.next).performClick();
        Intent tabs = nextIntent();
        assertEquals(MainTabs.class.getName(), tabs.getComponent().getClassName());
        // The tab number given to the card screen, 2, reaches MainTabs; 0 is only the fallback if
        // the extra were missing.
        assertEquals(2, tabs.getIntExtra("tabNumberWhenDone", 0));
    }

    @Test
    public void bindUserErrorMessageShowsCodeInvalid() {
        HowToEnterCardQuery screen = enterCard("999");
        // A refused number shows codeInvalid with that number filled in, and no next screen is
        // started.
        assertEquals(screen.getString(R.string.codeInvalid, "999"), alertMessage());
        assertNull(nextIntent());
    }
}

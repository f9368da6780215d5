/*
 * Checks MainTabs under Robolectric: which ViewPager page shows after tab taps or a
 * tabNumberWhenDone extra, the Bluetooth enable prompt on start, and how a location permission
 * answer reaches the locate tab after the activity is recreated. setUp reloads the seed and signs
 * in before each test. Each step that sets off database or system callbacks is followed by
 * draining the main looper.
 */
package com.ralneza.carwashconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main tabs switch pages, open on the requested tab, and check Bluetooth on start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Before
    public void setUp() {
        standin.Seed.load("stubs/seed-data.json");
        FirebaseAuth.getInstance().signInWithEmailAndPassword("driver@example.com", "washme123");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabButtonsSwitchPagesAndRecolourTheBar() {
        // With no extra, the activity opens on START_WASH_TAB.
        MainTabs tabs = Robolectric.buildActivity(MainTabs.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = tabs.findViewById(R.id.container);
        assertEquals(MainTabs.START_WASH_TAB, pager.getCurrentItem());

        // grey_800 is the text colour of the selected tab button.
        int dark = tabs.getResources().getColor(R.color.grey_800);
        int[] ids = {R.id.tab0, R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4};
        // Each tap must move the pager to that index and leave only the tapped button in the dark
        // colour, every other button in some other colour.
        for (int tab = 4; tab >= 0; tab--) {
            tabs.findViewById(ids[tab]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, pager.getCurrentItem());
            for (int other = 0; other < 5; other++) {
                assertEquals(other == tab, ((Button) tabs.findViewById(ids[other])).getCurrentTextColor() == dark);
            }
        }
    }

    @Test
    public void opensOnTheTabTheCallerAsksFor() {
        // tabNumberWhenDone picks the page to open on; other screens in these tests pass it when
        // they return to the tabs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabs.class)
                .putExtra("tabNumberWhenDone", MainTabs.PROFILE_TAB);
        MainTabs tabs = Robolectric.buildActivity(MainTabs.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainTabs.PROFILE_TAB, ((ViewPager) tabs.findViewById(R.id.container)).getCurrentItem());
    }

    @Test
    public void bluetoothOffAsksToEnableItThenExplains() {
        Application app = RuntimeEnvironment.getApplication();
        // Reporting Bluetooth LE support and granting location permission set up the path to the
        // enable request, and the adapter is switched off so the request is made.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        MainTabs tabs = Robolectric.buildActivity(MainTabs.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The prompt is started for a result with ACTION_REQUEST_ENABLE; answering RESULT_CANCELED
        // leads to the "Bluetooth not enabled" dialog.
        Intent prompt = shadowOf(tabs).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        shadowOf(tabs).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        // closing this dialog ends the process, so it is left open
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Bluetooth not enabled", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void locationPermissionAnswerReachesTheLocateTab() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Enabling the GPS provider lets the shadow LocationManager deliver the simulated fix
        // below.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Intent intent = new Intent(app, MainTabs.class).putExtra("tabNumberWhenDone", MainTabs.LOCATE_TAB);
        ActivityController<MainTabs> controller = Robolectric.buildActivity(MainTabs.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // a rotation first: the answer must reach the tabs that the fragment manager restored
        MainTabs tabs = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The sites list is looked up after recreation, so it belongs to the restored locate tab.
        ListView sites = tabs.findViewById(R.id.sites);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The answer is handed straight to the activity with FINE_LOCATION_PERMISSION, as the
        // system would do after its own dialog.
        tabs.onRequestPermissionsResult(MainTabs.FINE_LOCATION_PERMISSION,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(51.07);
        location.setLongitude(-114.12);
        // The fix goes to listeners registered for GPS, and after idle the restored tab has listed
        // two sites.
        shadowOf(lm).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sites.getAdapter().getCount());
    }
}

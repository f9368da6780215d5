/*
 * Drives the start-wash tab of MainTabs under Robolectric with the seeded user. setUp loads the
 * seed, grants location, reports BLE support, makes beacon distance a plain function of rssi and
 * signs in. Each test builds MainTabs through open() or a controller and then applies database and
 * view updates by idling the main looper. range() feeds the application one beacon range the way a
 * scan would and returns the instruction text. After each test, endWashTimers interrupts the
 * threads left behind by StartWashFragment.
 */
package com.ralneza.carwashconnector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.functions.FirebaseFunctions;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The start-wash tab: the code, the states from beacon ranges, the BLE exchange with the
 * car wash, and the wash type switch.
 */
@RunWith(RobolectricTestRunner.class)
public class StartWashTest {
    /**
     * The beacon id1 that tests range as the car wash; a beacon with another UUID is expected to
     * count as no car wash.
     */
    private static final String CARWASH_BEACON = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";

    private Application app;
    /**
     * Set by open() or by a controller; text() and startWashFragment() read from it, so it must be
     * set before they are called.
     */
    private MainTabs tabs;

    @Before
    public void setUp() {
        standin.Seed.load("stubs/seed-data.json");
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // BLE is reported as present so that the fragment's Bluetooth paths run.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // the device's distance model; here a beacon's rssi of -21 means 2.1 m
        Beacon.setDistanceCalculator((txPower, rssi) -> -rssi / 10.0);
        FirebaseAuth.getInstance().signInWithEmailAndPassword("driver@example.com", "washme123");
        idle();
    }

    @After
    public void endWashTimers() {
        // Start leaves its 10 s advertising timeout running; end it so it cannot reach later tests
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matching on the class name prefix also catches nested and anonymous Thread
            // subclasses, whose names begin with StartWashFragment's name followed by $.
            if (thread.getClass().getName().startsWith(StartWashFragment.class.getName())) {
                thread.interrupt();
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open() {
        tabs = Robolectric.buildActivity(MainTabs.class).setup().get();
        idle();
    }

    private StartWashFragment startWashFragment() {
        // Fragment pager adapters tag their pages android:switcher:<container id>:<position>;
        // position 0 holds the start-wash tab.
        return (StartWashFragment) tabs.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":0");
    }

    private String text(int id) {
        return ((TextView) tabs.findViewById(id)).getText().toString();
    }

    /** Hands one range to the application's range callback, as the device would. */
    private String range(String uuid, double metres) {
        List<Beacon> beacons = new ArrayList<>();
        // With a null uuid the list stays empty, a range in which no beacon was seen.
        if (uuid != null) {
            // The rssi is -metres*10, rounded, which the calculator from setUp turns back into
            // metres: 2.3 m gives -23, which gives 2.3 m.
            beacons.add(new Beacon.Builder().setId1(uuid).setId2("1").setId3("1")
                    .setRssi((int) Math.round(-metres * 10)).build());
        }
        ((BeaconReferenceApplication) app).didRangeBeaconsInRegion(beacons, new Region("all", null, null, null));
        // Idles before reading, so each call returns the state that this range produced.
        idle();
        return text(R.id.instructions);
    }

    @Test
    public void codeIsShownAndBeaconRangesMoveTheState() {
        open();
        // The code is masked to its last four digits, while the checkCodeRequest written when the
        // tab opens carries the full number.
        assertEquals("Monthly pass (****7890)", text(R.id.code));
        assertEquals("5 washes remaining", text(R.id.remaining));
        assertEquals("You are not at a car wash", text(R.id.instructions));
        Map<?, ?> request = (Map<?, ?>) FirebaseDatabase.getInstance().getReference()
                .child("users").child("user1").child("checkCodeRequest").peek();
        assertEquals("1234567890", request.get("codeNumber"));

        // At 2.1 m the car is still approaching; 2.0 m is the first value here that reaches the
        // keypad.
        assertEquals("Drive up to the keypad", range(CARWASH_BEACON, 3.0));
        assertEquals("Drive up to the keypad", range(CARWASH_BEACON, 2.1));
        assertEquals("You are at the keypad: press Start", range(CARWASH_BEACON, 2.0));
        // once at the keypad it stays there up to 2.3 m
        assertEquals("You are at the keypad: press Start", range(CARWASH_BEACON, 2.3));
        // At 2.4 m the car leaves the keypad and is back to approaching.
        assertEquals("Drive up to the keypad", range(CARWASH_BEACON, 2.4));
        // A beacon with another UUID counts as no car wash even at 1 m.
        assertEquals("You are not at a car wash", range(UUID.randomUUID().toString(), 1.0));
        assertEquals("You are not at a car wash", range(null, 0));
    }

    @Test
    public void expiredCodeStaysIdleAtTheKeypad() {
        // The code is set to codeNotActive before the tab opens, so the switch is GONE and even 1
        // m from the car wash beacon the instructions stay idle.
        FirebaseDatabase.getInstance().getReference().child("users").child("user1").child("code")
                .child("status").setValue("codeNotActive");
        open();
        assertEquals("Expired (****7890)", text(R.id.code));
        assertEquals("0 washes/days remaining", text(R.id.remaining));
        assertEquals(View.GONE, tabs.findViewById(R.id.washType).getVisibility());
        assertEquals("You are not at a car wash", range(CARWASH_BEACON, 1.0));
    }

    @Test
    public void startAtTheKeypadServesTheCodeUntilTheCarWashSaysOk() {
        open();
        // At 1.5 m the tab is in the keypad state, which Start needs.
        range(CARWASH_BEACON, 1.5);
        tabs.findViewById(R.id.startWashButton).performClick();
        idle();
        assertEquals("Drive in to the car wash", text(R.id.instructions));

        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        ShadowBluetoothLeAdvertiser advertiser = shadowOf(adapter.getBluetoothLeAdvertiser());
        // After Start there is one advertisement running and the first pending job has id 123.
        assertEquals(1, advertiser.getAdvertisementRequestCount());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(123, jobs.getAllPendingJobs().get(0).getId());

        StartWashFragment fragment = (StartWashFragment) tabs.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":0");
        // The field is private, so it is read by reflection to drive the server's callback
        // directly.
        BluetoothGattServer server = ReflectionHelpers.getField(fragment, "gattServer");
        // Any valid address serves here; it only identifies the requesting device in the
        // callbacks.
        BluetoothDevice carwash = adapter.getRemoteDevice("00:11:22:33:44:55");
        UUID service = UUID.fromString("00002be6-0000-1000-8000-00805f9b34fb");
        // These UUIDs must match the ones the fragment registers; otherwise getService or
        // getCharacteristic returns null and the test fails with a NullPointerException.
        BluetoothGattCharacteristic code = server.getService(service)
                .getCharacteristic(UUID.fromString("00007327-0000-1000-8000-00805f9b34fb"));
        shadowOf(server).getGattServerCallback().onCharacteristicReadRequest(carwash, 1, 0, code);
        // A read with request id 1 at offset 0 must be answered with the whole encrypted code
        // value.
        assertEquals(Encryptor.encrypt("2a1234567890"), new String(shadowOf(server).getResponses().get(0)));
        // a long read goes on at an offset and gets the rest of the same value
        byte[] value = shadowOf(server).getResponses().get(0);
        shadowOf(server).getGattServerCallback().onCharacteristicReadRequest(carwash, 4, 5, code);
        assertArrayEquals(Arrays.copyOfRange(value, 5, value.length), shadowOf(server).getResponses().get(1));

        BluetoothGattCharacteristic reply = server.getService(service)
                .getCharacteristic(UUID.fromString("0000089a-0000-1000-8000-00805f9b34fb"));
        // The arguments are preparedWrite false, responseNeeded true and offset 0. The NO reply
        // leaves the server open; only the OK reply below closes it and stops advertising, which
        // drops the request count to 0.
        shadowOf(server).getGattServerCallback().onCharacteristicWriteRequest(carwash, 2, reply, false, true, 0,
                Encryptor.encrypt("123NO").getBytes());
        idle();
        assertFalse(shadowOf(server).isClosed());
        shadowOf(server).getGattServerCallback().onCharacteristicWriteRequest(carwash, 3, reply, false, true, 0,
                Encryptor.encrypt("123OK").getBytes());
        idle();
        assertTrue(shadowOf(server).isClosed());
        assertEquals(0, advertiser.getAdvertisementRequestCount());
    }

    @Test
    public void washTypeSwitchChangesTheCardsProductOrShowsTheRefusal() {
        open();
        Switch washType = tabs.findViewById(R.id.washType);
        assertEquals(View.VISIBLE, washType.getVisibility());
        assertEquals("Basic wash", washType.getText().toString());
        assertFalse(washType.isChecked());

        // The first tap checks the switch and writes Deluxe wash as the card's productName.
        washType.performClick();
        idle();
        assertTrue(washType.isChecked());
        assertEquals("Deluxe wash", washType.getText().toString());
        DatabaseReference card = FirebaseDatabase.getInstance().getReference().child("users").child("user1").child("code");
        assertEquals("Deluxe wash", card.child("productName").peek());
        // the next tap asks for the other product
        washType.performClick();
        idle();
        // The value is compared as a Long (1L); the tap that unchecks the switch writes product 1
        // back to the card.
        assertEquals(1L, card.child("productId").peek());

        // the brand renumbers the deluxe wash, so the product the switch offers is refused
        FirebaseDatabase.getInstance().getReference().child("brands").child("420").child("data").child("codeTypes")
                .child("1").child("allowedProducts").child("1").child("id").setValue(3);
        washType.performClick();
        idle();
        assertEquals("That wash is not allowed for this code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal leaves the card's productId unchanged.
        assertEquals(1L, card.child("productId").peek());

        // a call that fails, as without a network, is told and the switch shows the card's product
        FirebaseFunctions.getInstance().failNextCall(new Exception("UNAVAILABLE"));
        washType.performClick();
        idle();
        assertEquals(tabs.getString(R.string.somethingWentWrong),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failed call the progress dialog is closed and the switch returns to the card's
        // basic product, unchecked.
        assertFalse(startWashFragment().isProgressDialogShowing());
        assertFalse(washType.isChecked());
        assertEquals("Basic wash", washType.getText().toString());
    }

    @Test
    public void recreatedTabsLeaveNoCodeListenerOnTheOldStartWashTab() {
        ActivityController<MainTabs> controller = Robolectric.buildActivity(MainTabs.class).setup();
        tabs = controller.get();
        idle();
        // The old fragment and its code field are kept, so they can be checked after the activity
        // is recreated.
        StartWashFragment old = startWashFragment();
        Object oldCode = ReflectionHelpers.getField(old, "code");
        // Recreating builds a new start-wash fragment; the remainingUnits write below must reach
        // the new tab's text.
        tabs = controller.recreate().get();
        idle();
        FirebaseDatabase.getInstance().getReference().child("users").child("user1").child("code")
                .child("remainingUnits").setValue(4);
        idle();
        assertEquals("4 washes remaining", text(R.id.remaining));
        // assertSame shows that the update did not replace the old fragment's code field.
        assertSame(oldCode, ReflectionHelpers.getField(old, "code"));
    }
}

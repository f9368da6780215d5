/*
 * Starts beacon ranging once per process: onCreate registers an iBeacon parser and this object as
 * range notifier, then binds to the AltBeacon service. When the service connects,
 * onBeaconServiceConnect starts ranging, and each batch of ranged beacons is forwarded to
 * whichever BeaconListener is set at that moment. Nothing here stops ranging or unbinds, so it
 * lasts for the process's lifetime.
 */
package com.ralneza.carwashconnector;

import android.app.Application;
import android.os.RemoteException;
import android.util.Log;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

import java.util.Collection;

/**
 * The application: sets up AltBeacon ranging for iBeacons and hands each range to the
 * BeaconListener set through setBeaconListener. Without Bluetooth LE, AltBeacon ignores the bind
 * and no range arrives.
 */
public class BeaconReferenceApplication extends Application implements BeaconConsumer, RangeNotifier {
    private static final String TAG = "_BeaconRefApplication_";
    /**
     * Layout in AltBeacon's syntax, giving byte offsets for the matcher, the three identifier
     * fields and the power byte.
     */
    private static final String IBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24";

    private BeaconManager beaconManager = null;
    private BeaconListener beaconListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        beaconManager = BeaconManager.getInstanceForApplication(this);
        // The parser and notifier are added before bind so they are in place by the time the
        // service connects and ranging begins.
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(IBEACON_LAYOUT));
        beaconManager.addRangeNotifier(this);
        beaconManager.bind(this);
    }

    public void setBeaconListener(BeaconListener listener) {
        this.beaconListener = listener;
    }

    @Override
    public void onBeaconServiceConnect() {
        try {
            // A region whose identifiers are all null matches every beacon the parsers decode. If
            // the remote call fails, ranging stays off and only the log records it.
            beaconManager.startRangingBeaconsInRegion(new Region("carwashRegion", null, null, null));
        } catch (RemoteException e) {
            Log.e(TAG, "ranging not started", e);
        }
    }

    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        // Ranges that arrive while no listener is set are dropped, not queued; setting a null
        // listener stops delivery.
        if (beaconListener != null) {
            beaconListener.didRangeBeaconsInRegion(beacons, region);
        }
    }
}

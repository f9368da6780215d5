/*
 * Callback that receives the beacons found in a region during one ranging pass.
 */
package com.ralneza.carwashconnector;

import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

public interface BeaconListener {
    void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}

/*
 * Static helpers for acting as a Bluetooth LE peripheral: a feature check against the package
 * manager, the BluetoothManager system service, and the settings and data an advertiser needs.
 * createAdvSettings and createRalnezaAdvertiseData are built independently and are the two inputs
 * a BluetoothLeAdvertiser start call takes together.
 */
package com.ralneza.ble.util;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;

import java.util.UUID;

/**
 * Bluetooth LE helpers: the BLE feature check, the Bluetooth manager, and the advertise settings
 * and data that announce the Ralneza service of KeeseltronicsService.
 */
public class BleUtil {

    /**
     * Parsed by UUID.fromString on every createRalnezaAdvertiseData call.
     */
    private static final String RALNEZA_SERVICE_UUID = "00002be6-0000-1000-8000-00805f9b34fb";

    public static boolean isBLESupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public static BluetoothManager getManager(Context context) {
        return (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    /**
     * Low-latency mode and high transmit power are fixed; only connectability and timeout vary.
     * setTimeout throws IllegalArgumentException for values below 0 or above 180000 ms, and 0
     * means advertise until stopped.
     */
    public static AdvertiseSettings createAdvSettings(boolean connectable, int timeoutMillis) {
        AdvertiseSettings.Builder builder = new AdvertiseSettings.Builder();
        builder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        builder.setConnectable(connectable);
        builder.setTimeout(timeoutMillis);
        return builder.build();
    }

    /**
     * The packet carries only this one service UUID, with no device name or TX power level added.
     */
    public static AdvertiseData createRalnezaAdvertiseData() {
        AdvertiseData.Builder builder = new AdvertiseData.Builder();
        builder.addServiceUuid(new ParcelUuid(UUID.fromString(RALNEZA_SERVICE_UUID)));
        return builder.build();
    }
}

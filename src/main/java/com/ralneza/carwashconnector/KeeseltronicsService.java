/*
 * Publishes a code to a Bluetooth LE client through a GATT server and listens for the client's
 * confirmation. setupServices stores the server and adds one primary service with two
 * characteristics. The read and write callbacks later reply through that stored server, so
 * setupServices must run before any request arrives. A read of the first characteristic returns
 * the current code after Encryptor.encrypt. A write to the second is passed through
 * Encryptor.decrypt and, when it reads OK, reported to the listener given to setCallback.
 */
package com.ralneza.carwashconnector;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.UUID;

public class KeeseltronicsService extends BluetoothGattServerCallback {

    private static final String TAG = KeeseltronicsService.class.getSimpleName();

    private BluetoothGattServer mGattServer;

    /**
     * Plain value that onCharacteristicReadRequest runs through Encryptor.encrypt before serving
     * it; setCode may replace it at any time between reads.
     */
    private String code = "";

    /**
     * While null, an OK written by the client is still acknowledged but nobody is notified.
     */
    RalnezaServiceListener myListener = null;

    public KeeseltronicsService() {
    }

    public void setCallback(RalnezaServiceListener callback) {
        myListener = callback;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Keeps the server for later sendResponse calls, so this must run before any read or write
     * request is handled.
     */
    public void setupServices(BluetoothGattServer gattServer) {
        mGattServer = gattServer;

// service ************************************************************************
        BluetoothGattService ralnezaService =
                new BluetoothGattService(UUID.fromString("00002be6-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);

        // Created without a value; the read handler fills it in at the moment a client reads it.
        BluetoothGattCharacteristic readCodeCharacteristic =
            new BluetoothGattCharacteristic(UUID.fromString("00007327-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);

        // Marked with read and write-no-response properties but only write permission; its
        // incoming writes are handled in onCharacteristicWriteRequest.
        BluetoothGattCharacteristic isCodeValidCharacteristic =
            new BluetoothGattCharacteristic(UUID.fromString("0000089a-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);

        ralnezaService.addCharacteristic(readCodeCharacteristic);
        ralnezaService.addCharacteristic(isCodeValidCharacteristic);
// the carwash writes its response to the second characteristic
// service *******************************************************************
        mGattServer.addService(ralnezaService);
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, final int status, int newState) {

    }

    @Override
    public void onServiceAdded(int status, BluetoothGattService service) {
    }

    @Override
    public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
        // 00007327-0000-1000-8000-00805f9b34fb - ralneza code being sent
        if (characteristic.getUuid().equals(UUID.fromString("00007327-0000-1000-8000-00805f9b34fb"))) {
            // The value is encrypted again on every read that starts at offset 0, so a later
            // setCode takes effect on the next read.
            if (offset == 0) {
                String encrypted = Encryptor.encrypt(code);
                characteristic.setValue(encrypted);
            }
            // A long read continued at a non-zero offset gets the rest of that same value.
            byte[] value = characteristic.getValue();
            // With a 30-byte encrypted value, a read at offset 0 is answered with all 30 bytes; if
            // the client continues at offset 22, copyOfRange(value, 22, 30) returns the last 8
            // bytes of the value stored by the earlier read.
            mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS,
                    offset,
                    Arrays.copyOfRange(value, offset, value.length));
        }
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        if (characteristic.getUuid().equals(UUID.fromString("0000089a-0000-1000-8000-00805f9b34fb"))) {

            // the carwash answers with an encrypted "OK" once it has taken the code
            String response = null;
            // A null or empty write skips decryption and the listener but is still answered with
            // success below.
            if (value != null && value.length > 0) {
                response = new String(value);

                String decrypted = Encryptor.decrypt(response);

                if (myListener != null) {
                    // The comparison ignores case, so a reply that decrypts to "ok" also triggers
                    // the listener.
                    if (decrypted.equalsIgnoreCase("OK")) {
                        myListener.onOkFromRalnezaConnector();
                    }
                }
            }
            // Acknowledges every write to this characteristic with success and no payload,
            // whatever the decrypted text was.
            mGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null);

        }
    }

}

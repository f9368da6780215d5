/*
 * Keeps a wash code in this activity's private preferences and on screen, lets the user type it or
 * scan it as a QR code, and turns beacon ranging results into one of four UI states that decide
 * whether the start button works. onCreate first copies any saved code into Persistence, marks
 * onboarding complete and calls finish(). Beacon callbacks arrive after onResume registers with
 * the application object; they set uiState and call setUI. A start-button click opens a GATT
 * server holding the displayed code and starts BLE advertising. Advertising ends either through
 * onOkFromRalnezaConnector or through the 10-second timeout, which also re-enables the button that
 * the advertise callback disabled.
 */
package com.ralneza.carwashconnector;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ralneza.ble.util.BleUtil;

import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

public class MainActivityOld extends Activity implements BeaconListener, OnClickListener, RalnezaServiceListener
{
    private static final int REQUEST_ENABLE_BT = 1;
    private BluetoothAdapter btAdapter = null;
    private BluetoothLeAdvertiser btAdvertiser = null;
    private BluetoothGattServer gattServer = null;

    /**
     * Compared with Beacon.getDistance(), the library's distance estimate in meters; at or below
     * this the user counts as at the keypad.
     */
    public final static double BEACON_MIN_RANGE = 2.0;

    private final static int ENTER_CODE = 0;
    private final static int IDLE = 1;
    private final static int DRIVE_UP = 2; // Not in range
    private final static int AT_THE_KEYPAD= 3;

    /**
     * Starts at DRIVE_UP, while oldUIState starts at -1, so the first setUI call always sees a
     * change and paints the screen.
     */
    private int uiState = DRIVE_UP;
    private int oldUIState = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        Button myButton = (Button)findViewById(R.id.StartWashButton);
        myButton.setClickable(false);
        myButton.setOnClickListener(this);
        myButton.setTextColor(Color.WHITE);

        ProgressBar progress = (ProgressBar)findViewById(R.id.progressBar);
        progress.setVisibility(View.INVISIBLE);

        ImageButton enterCodeButton = (ImageButton)findViewById(R.id.EnterCodeButton);
        enterCodeButton.setClickable(true);
        enterCodeButton.setOnClickListener(this);
        enterCodeButton.setVisibility(View.VISIBLE);

        ImageButton scanCodeButton = (ImageButton)findViewById(R.id.ScanQRCode);
        scanCodeButton.setClickable(true);
        scanCodeButton.setOnClickListener(this);
        scanCodeButton.setVisibility(View.VISIBLE);

        // The old key saved_code_0 is read twice below from the same preferences: once to display
        // the code and once to copy it into Persistence.
        SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
        String defaultValue = "";
        String code = sharedPref.getString(getString(R.string.saved_code_0), defaultValue);
        // On the UI thread runOnUiThread runs the Runnable at once, so the TextView already holds
        // the code when it is checked a few lines below.
        setCodeTextView(code);

        // if there is a saved code we are migration from the old data model.  
        String savedCode = sharedPref.getString(getString(R.string.saved_code_0), "");
        if (!savedCode.isEmpty())
            Persistence.setCodeInPreferences(this, savedCode);

        // migration from old data model to new data model: assume on boarding process is complete and leave OLD data model.
        this.finish();
        
        // set the UI. If there is no code display the enter code screen.
        if ((( TextView ) findViewById( R.id.code )).getText().toString().isEmpty())
            this.uiState =ENTER_CODE;
        else
            this.uiState =IDLE;
       
        // On onboarding to new data model.  
        Persistence.setOnboardingCompleteInPreferences(this, true);
                
        setUI();
}

    @Override
    protected void onStart() {
        super.onStart();

        verifyBluetooth();
    }

    /**
     * Returns after finish() when BLE is unsupported; when the adapter is missing or off, it asks
     * the system to enable Bluetooth and onActivityResult handles the answer.
     */
    private void verifyBluetooth() {

        if (!BleUtil.isBLESupported(this)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        BluetoothManager manager = BleUtil.getManager(this);
        if (manager != null) {
            btAdapter = manager.getAdapter();
        }

        // Checks if Bluetooth is available and enabled.
        if (btAdapter == null || !btAdapter.isEnabled()) {
            Toast.makeText(this, "Blue tooth unavailable", Toast.LENGTH_SHORT).show();
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            // Finish will be called in the onActivityResult method.
            // The app will close if the user doesn't enable
            // Bluetooth
            return;
        }
    }

    /**
     * Picks the state: an empty code gives ENTER_CODE, otherwise IDLE unless a beacon with the
     * fixed UUID is ranged. With several such beacons the last one iterated decides; for example
     * 1.5 gives AT_THE_KEYPAD and 3.0 gives DRIVE_UP.
     */
    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        // Determine the state

        if ((( TextView ) findViewById( R.id.code )).getText().toString().isEmpty())
        {
            uiState = this.ENTER_CODE;
        }
        else
        {
            uiState = this.IDLE;
            for (Beacon beacon: beacons)
            {
                if (beacon.getId1().toString().equalsIgnoreCase("e2c56db5-dffb-48d2-b060-d0f5a71096e0"))
                {
                    if (beacon.getDistance() <= BEACON_MIN_RANGE)
                    {
                        uiState = this.AT_THE_KEYPAD;
                    }
                    else
                    {
                        uiState = this.DRIVE_UP;
                    }

                }

            }
        }

        setUI();
    }


    /**
     * runs the line runOnUiThread from non-UI thread and updates the text.
     *
     * @param code code to display on screen.
     */
    private void setCodeTextView (final String code)
    {
        runOnUiThread(new Runnable() {
            public void run() {
              TextView et = ( TextView ) findViewById( R.id.code );
              et.setText( code );
            }
          });
    }

    // Set the UI for states

    private void setUI()
    {
        // Skips when the state is unchanged or the start button is disabled, which is the case
        // while advertising runs. oldUIState is not updated on a skip, so the state is applied
        // once the button is enabled again.
        if (oldUIState == uiState || !((Button)findViewById(R.id.StartWashButton)).isEnabled())
            return;
        oldUIState = uiState;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tv = (TextView)findViewById(R.id.instructions);
                Button myButton = (Button)findViewById(R.id.StartWashButton);

                // Only AT_THE_KEYPAD makes the start button clickable and tints it light blue;
                // every other state clears the tint.
                switch (uiState)
                {
                    case ENTER_CODE:
                        tv.setText(R.string.instructionsPlsSenterACode);
                        myButton.setClickable(false);
                        myButton.getBackground().clearColorFilter();
                        break;
                    case IDLE:
                        tv.setText(R.string.instructionsNotAtACarwash);
                        myButton.setClickable(false);
                        myButton.getBackground().clearColorFilter();

                        break;
                    case DRIVE_UP:
                        tv.setText(R.string.instructionsNotInRange);
                        myButton.setClickable(false);
                        myButton.getBackground().clearColorFilter();

                        break;
                    case AT_THE_KEYPAD:
                        tv.setText(R.string.instructionsInRange);
                        myButton.setClickable(true);
                        myButton.getBackground().setColorFilter(getResources().getColor(R.color.lightBlue), PorterDuff.Mode.MULTIPLY);
                        break;
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((BeaconReferenceApplication)getApplication()).setBeaconListener(this);

    }

    /**
     * Writes only the old saved_code_0 key in this activity's preferences, not Persistence;
     * commit() writes synchronously before returning.
     */
    private void setCode(String code)
    {
        setCodeTextView(code);

        // Get a reference to the preferences.
        SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(getString(R.string.saved_code_0), code);
        editor.commit();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.EnterCodeButton:
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Enter Your Code");

                // Set an EditText view to get user input
                final EditText editCode = new EditText(this);
                editCode.setSingleLine();
                editCode.requestFocus();
                // Digits-only listener and number input type limit the code to numeric characters.
                editCode.setKeyListener(new DigitsKeyListener());
                editCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                // The dialog is prefilled from Persistence, while Save writes through setCode to
                // the old key.
                editCode.setText(Persistence.getCodeFromPreferences(this));

                builder.setView(editCode);

                builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        setCode(editCode.getText().toString());

                    }
                });

                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
                break;
            }
            case R.id.ScanQRCode:
            {
                IntentIntegrator integrator = new IntentIntegrator(this);
                // Starts the external scanner; its result comes back to onActivityResult under
                // IntentIntegrator.REQUEST_CODE.
                integrator.initiateScan();
                break;

            }

            case R.id.StartWashButton:
                BluetoothAdapter mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                // Advertising starts only on adapters that report multiple-advertisement support;
                // otherwise the click does nothing.
                if (mBluetoothAdapter.isMultipleAdvertisementSupported())
                {
                    startAdvertisingAsPeripheral();
                }

                break;


            default:
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // Checks btAdapter again after the enable request. If it is still null or off,
                // dismissing the dialog finishes the activity and ends the process.
                if (btAdapter == null || !btAdapter.isEnabled()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("Bluetooth not enabled");
                    alertDialogBuilder.setMessage("Please enable bluetooth in settings and restart this application.");
                    alertDialogBuilder.setPositiveButton(android.R.string.ok, null);
                    alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                            System.exit(0);
                        }
                    });
                    alertDialogBuilder.show();
                }
                break;
            case IntentIntegrator.REQUEST_CODE:
                IntentResult scanResult = IntentIntegrator.parseActivityResult(
                         requestCode, resultCode, intent);
                if (scanResult != null && scanResult.getContents() != null) {
                    String activityResultContents = scanResult.getContents();
                    String activityResultFormat = scanResult.getFormatName();
                    // if code is an qr code we set it.
                    if (activityResultFormat.equalsIgnoreCase("QR_CODE"))
                        setCode(activityResultContents);
                }
                else {
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "No scan data received!", Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
        }
    }

    public void onStartWash(View v)
    {

    }

    /**
     * Returns without advertising when verifyBluetooth found no adapter. The advertiser is fetched
     * once and reused.
     */
    private void startAdvertisingAsPeripheral() {
        if (btAdapter == null) {
            return;
        }
        if (btAdvertiser == null) {
            btAdvertiser = btAdapter.getBluetoothLeAdvertiser();
        }

        if (btAdvertiser != null) {
            // The GATT server carries the currently shown code; its callback reaches
            // onOkFromRalnezaConnector.
            KeeseltronicsService service = new KeeseltronicsService();
            // The code comes from the displayed TextView, so a code entered or scanned before the
            // click is the one that is served.
            service.setCode(((TextView)findViewById(R.id.code)).getText().toString());
            gattServer = BleUtil.getManager(this)
                    .openGattServer(this, service);
            // Services are set up on the opened server before the callback is attached and before
            // advertising begins.
            service.setupServices(gattServer);
            service.setCallback(this);
            btAdvertiser.startAdvertising(BleUtil.createAdvSettings(true, 0),
                    BleUtil.createRalnezaAdvertiseData(), mAdvCallback);
            // Background timer: after 10 seconds timeoutAdvertise runs, whether or not the
            // connector has already answered.
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(10000);
                        timeoutAdvertise();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Runs on the UI thread. If the server or advertiser is still non-null,
     * onOkFromRalnezaConnector has not stopped them, so an error toast is shown. Either way
     * advertising stops and the button is re-enabled with its tint.
     */
    private void timeoutAdvertise()
    {
        runOnUiThread(new Runnable() {
            public void run() {
                if (gattServer != null || btAdvertiser != null) {
                    Toast.makeText(getApplicationContext(), "Oops, looks like somehting went wrong.", Toast.LENGTH_LONG).show();
                }
                stopAdvertise();
                Button btn = (Button)findViewById(R.id.StartWashButton);
                btn.setEnabled(true);

                Drawable drawable  = btn.getBackground();
                drawable.setColorFilter(MainActivityOld.this.getResources().getColor(R.color.lightBlue), PorterDuff.Mode.MULTIPLY);

            }
        });

    }

    /**
     * Each resource is released only if non-null and then nulled, so a second call, for example
     * from the timeout after a success, does nothing.
     */
    private void stopAdvertise() {
        if (gattServer != null) {
            gattServer.clearServices();
            gattServer.close();
            gattServer = null;
        }
        if (btAdvertiser != null) {
            btAdvertiser.stopAdvertising(mAdvCallback);
            btAdvertiser = null;
        }
    }

    /**
     * On a successful start the button is disabled and untinted; this makes setUI skip updates
     * until timeoutAdvertise enables it again.
     */
    private AdvertiseCallback mAdvCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            Button btn = (Button)findViewById(R.id.StartWashButton);
            btn.setEnabled(false);
            btn.getBackground().clearColorFilter();
        }

        @Override
        public void onStartFailure(int errorCode) {
        }
    };

    /**
     * Posted to the UI thread, like timeoutAdvertise, so the two stopAdvertise calls never
     * interleave. Clearing the fields here is what stops the timeout from showing its error toast.
     */
    @Override
    public void onOkFromRalnezaConnector() {
        runOnUiThread(new Runnable() {
            public void run() {

                stopAdvertise();
            }
        });

    }

}

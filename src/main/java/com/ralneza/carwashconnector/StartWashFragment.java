/*
 * Runs the screen that starts a car wash for the signed-in user. It listens to the user's code
 * record in Firebase Realtime Database, loads the products allowed for that code's type, and draws
 * one of five UI states. Beacon ranging callbacks move that state between idle, driving up and at
 * the keypad. At the keypad, the start button opens a GATT server and starts BLE advertising,
 * which a 10-second thread times out. The wash-type switch asks a callable cloud function to
 * change the code's product. Every path ends in setUI, which posts the drawing to the UI thread,
 * so the shared fields are read there.
 */
package com.ralneza.carwashconnector;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.ralneza.ble.util.BleUtil;
import com.ralneza.carwashconnector.database.AllowedProduct;
import com.ralneza.carwashconnector.database.CheckCodeRequest;
import com.ralneza.carwashconnector.database.Code;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

/**
 * Receives button and switch clicks, beacon ranging results and the BLE service's acknowledgement,
 * and feeds all of them into the same uiState machine.
 */
public class StartWashFragment extends BaseFragment
    implements View.OnClickListener, BeaconListener, RalnezaServiceListener, Switch.OnCheckedChangeListener {
  // the fragment initialization parameters
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";
  private static final String TAG = "_StartWashFragment_";

  /**
   * Set in onAttach or through setBtAdapter; startAdvertisingAsPeripheral returns at once while
   * this is null.
   */
  private BluetoothAdapter btAdapter = null;
  /**
   * btAdvertiser and gattServer are non-null only while advertising. stopAdvertise nulls both, and
   * timeoutAdvertise reads "both null" as a sign that advertising has already been stopped.
   */
  private BluetoothLeAdvertiser btAdvertiser = null;
  private BluetoothGattServer gattServer = null;

  /**
   * The screen states. NO_CODE is kept by setUI whenever there is no card number. Beacon ranging
   * chooses between IDLE, DRIVE_UP and AT_THE_KEYPAD. STARTING_THE_WASH is set only by the start
   * button.
   */
  private static final int NO_CODE = 0;
  private static final int IDLE = 1;
  private static final int DRIVE_UP = 2;
  private static final int AT_THE_KEYPAD = 3;
  private static final int STARTING_THE_WASH = 4;

  private int uiState = NO_CODE;
  /**
   * -1 matches no state, so the first setUI run always redraws. uiRefresh forces a redraw even
   * when the state is unchanged, and each setUI run clears it.
   */
  private int oldUIState = -1;
  private boolean uiRefresh = false;
  /**
   * Rebuilt from code on every setUI run. The value stored there is what
   * startAdvertisingAsPeripheral puts into the service.
   */
  private String cardNumber = "";
  private Activity parentActivity = null;
  private Button startWashButton = null;
  private TextView instructionsView = null;
  private TextView codeView = null;
  private TextView remainingView = null;
  private Switch washTypeSwitch = null;
  /**
   * Tells the next setUI run to set the switch back to the code's current product. It is raised
   * after the product list loads and after the server rejects a change.
   */
  private boolean updateWashType = false;
  /**
   * Only the first non-null snapshot from the code listener triggers a server sync; later
   * snapshots only redraw.
   */
  private boolean firstPass = true;

  protected FirebaseFunctions mFunctions;
  protected DatabaseReference mDatabase;
  private FusedLocationProviderClient mFusedLocationClient;
  private OnFragmentInteractionListener mListener;
  private Code code = null;
  /**
   * Replaced in full on each load. The switch shows the checked position when the product equals
   * the element at index 1.
   */
  private ArrayList<AllowedProduct> allowedProducts = new ArrayList<>();

  private String mParam1;
  private String mParam2;

  /**
   * Compared with beacon.getDistance(). Entering the keypad state needs 2.0 or less; staying in it
   * allows up to 2.3.
   */
  public static final double BEACON_MIN_RANGE = 2.0;

  public void setUiRefresh(boolean uiRefresh) {
    this.uiRefresh = uiRefresh;
  }

  public void setBtAdapter(BluetoothAdapter btAdapter) {
    this.btAdapter = btAdapter;
  }

  /**
   * Use this factory method to create a new instance of this fragment using the provided
   * parameters.
   *
   * @param param1 Parameter 1.
   * @param param2 Parameter 2.
   * @return A new instance of fragment StartWashFragment.
   */
  public static StartWashFragment newInstance(String param1, String param2) {
    StartWashFragment fragment = new StartWashFragment();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM1, param1);
    args.putString(ARG_PARAM2, param2);
    fragment.setArguments(args);
    return fragment;
  }

  public StartWashFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments are null when the fragment is built with the empty constructor rather than
    // newInstance.
    if (getArguments() != null) {
      mParam1 = getArguments().getString(ARG_PARAM1);
      mParam2 = getArguments().getString(ARG_PARAM2);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    Log.d("StartWashFragment", "onCreateView()");
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_start_wash, container, false);
    // Created here, so onPermissionDecided can only run after onCreateView has run.
    mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

    washTypeSwitch = view.findViewById(R.id.washType);
    instructionsView = view.findViewById(R.id.instructions);
    startWashButton = view.findViewById(R.id.startWashButton);
    codeView = view.findViewById(R.id.code);
    remainingView = view.findViewById(R.id.remaining);
    startWashButton.setOnClickListener(this);
    washTypeSwitch.setOnCheckedChangeListener(this);
    // The click listener does the product change. The checked-change listener is empty, so calling
    // setChecked from code has no effect of its own.
    washTypeSwitch.setOnClickListener(this);


    mDatabase = FirebaseDatabase.getInstance().getReference();
    mFunctions = FirebaseFunctions.getInstance();
    FirebaseUser mUser  = FirebaseAuth.getInstance().getCurrentUser();
    if (mUser != null) {
      // Registered only when a user is signed in. With no user, code stays null and the screen
      // stays in NO_CODE.
      addViewValueEventListener(mDatabase.child("users").child(mUser.getUid()).child("code"),
              new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                  // Read the user's code and use it to update the UI
                  code = dataSnapshot.getValue(Code.class);
                    if (code != null) {
                        if (firstPass) {
                            firstPass = false;
                            // onStart already ran with code still null, so this first snapshot is
                            // what sends the first sync request.
                            triggerServerCodeSync(code);
                        }
                        Log.d(TAG, "Incoming, code.getRemainingUnits() = " + code.getRemainingUnits());
                        // The products are reloaded on every code change, so a change of code type
                        // picks up its own list.
                        getAllowedProducts();
                        setUI();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
              });
    }
      // Asks for location permission, or, if it is already granted, goes straight to the granted
      // path.
      onThisTabSelected();
      return view;
  }

    /**
     * Reads brands/420/data/codeTypes/<codeTypeId>/allowedProducts once. For example, codeTypeId 7
     * becomes the key "7" by string concatenation.
     */
    private void getAllowedProducts() {
        if (FirebaseAuth.getInstance().getCurrentUser() == null || code == null) {
            return;
        }
        (mDatabase.child("brands").child("420").child("data")
                .child("codeTypes").child(code.getCodeTypeId()+"").child("allowedProducts"))
                .addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // Clearing first keeps repeated loads from adding the same
                                // products twice.
                                allowedProducts.clear();
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                AllowedProduct ap = snapshot.getValue(AllowedProduct.class);
                                allowedProducts.add(ap);
                                }
                                // With the flag set, setUI sets the switch to the code's product
                                // and makes it visible.
                                updateWashType = true;
                                setUI();
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                                // The list is emptied but setUI is not called, so the switch is
                                // hidden on the next redraw from elsewhere.
                                allowedProducts.clear();
                            }
                        });
    }


  public void onButtonPressed(Uri uri) {
    if (mListener != null) {
      mListener.onFragmentInteraction(uri);
    }
  }

  /**
   * Stores the activity that setUI, advertising and job scheduling all use. This also gives
   * btAdapter its first value.
   */
  @Override
  public void onAttach(Activity context) {
    super.onAttach(context);
    parentActivity = context;
    BluetoothManager bluetoothManager = BleUtil.getManager(context);
    if (bluetoothManager != null) {
      btAdapter = bluetoothManager.getAdapter();
    }

    // mListener stays null when the activity does not implement the interface, and onButtonPressed
    // then does nothing.
    if (context instanceof OnFragmentInteractionListener) {
      mListener = (OnFragmentInteractionListener) context;
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    mListener = null;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Sends the sync request again on every start. While code is still null this does nothing.
    triggerServerCodeSync(code);
  }

  /**
   * The argument is not read; the permission is checked again here. The last known location may be
   * null and is passed on as is.
   */
  public void onPermissionDecided(int grantResult) {
    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED) {
      mFusedLocationClient.getLastLocation()
              .addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                  // Got last known location. In some rare situations this can be null.
                  PromotionsManager.filterPromotions(location);
                }
              });
    }
    // Redraws the screen so the instruction text matches the permission state.
    setUI();
  }

  /**
   * Writes a CheckCodeRequest with the code number and brand 420 under
   * users/<uid>/checkCodeRequest. Each write replaces the one before it. The method only writes
   * and does not wait for a reply.
   */
  private void triggerServerCodeSync(Code code) {
    if (code != null) {
      CheckCodeRequest ccr = new CheckCodeRequest();
      ccr.setCodeNumber(code.getCodeNumber());
      ccr.setBrandID(420);
      FirebaseUser mUser  = FirebaseAuth.getInstance().getCurrentUser();
      if (mUser != null) {
        mDatabase.child("users").child(mUser.getUid()).child("checkCodeRequest").setValue(ccr);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d("StartWashFragment", "onResume()");
    if (parentActivity != null) {
      ((BeaconReferenceApplication) (parentActivity.getApplication())).setBeaconListener(this);
    }
    // Forces a redraw even though uiState may be the same as before the pause.
    uiRefresh = true;
    setUI();
  }

  public void onThisTabSelected() {
  if (this.getActivity() == null)  { // not attached yet, nothing to check permissions against
     return;
  }
    if (ContextCompat.checkSelfPermission(this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_GRANTED) {
      // The permission result does not come back to this method. Only the already-granted branch
      // calls onPermissionDecided directly.
      ActivityCompat.requestPermissions(this.getActivity(),
          new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MainTabs.FINE_LOCATION_PERMISSION);
    } else {
      // The same path is used once permission is granted.
      onPermissionDecided(PackageManager.PERMISSION_GRANTED);
    }
  }

  @Override
  public void setMenuVisibility(boolean visible) {
    super.setMenuVisibility(visible);
  }

  @Override
  public void onClick(View view) { // button clicked
    switch (view.getId()) {
      case R.id.startWashButton:
        // Without BLE support the button stays clickable but the press does nothing.
        if (!BleUtil.isBLESupported(parentActivity)) {
          return;
        }
        // A press does something only at the keypad; presses in any other state are ignored.
        if (uiState == AT_THE_KEYPAD) {
          BluetoothManager bluetoothManager =
                  (BluetoothManager) parentActivity.getSystemService(Context.BLUETOOTH_SERVICE);
          // This local adapter is used only for the multiple-advertisement check;
          // startAdvertisingAsPeripheral uses the field.
          BluetoothAdapter btAdapter = bluetoothManager.getAdapter();
          if (btAdapter.isMultipleAdvertisementSupported()) {
            startAdvertisingAsPeripheral();
          } else {
            Log.d("StartWashFragment", "advertisement NOT supported on this chipset!");
          }
          // didRangeBeaconsInRegion leaves STARTING_THE_WASH alone, so ranging cannot move the
          // screen out of this state.
          uiState = STARTING_THE_WASH;
          setUI();
        }
        return;
      case R.id.washType:
        // Picks the first allowed product whose id differs from the code's current one. For
        // example, current 5 with list [5, 9] gives 9, and with [9, 5] also gives 9. If every id
        // equals the current one, the same id is sent again.
        if (code == null) {
          return;
        }
          // switch to the first allowed product that differs from the current one
          int productID = code.getProductId();
          for (AllowedProduct ap: allowedProducts) {
              if (ap.getId() != productID) {
                  productID = ap.getId();
                  break;
              }
          }
          // A final copy is needed for the anonymous callback.
          final int newProductId = productID;
          showProgressDialog();
          // The switch changes before the server answers. If the change fails, updateWashType and
          // setUI put it back to the code's product. With list [5, 9] and new id 9, the switch is
          // checked.
          washTypeSwitch.setChecked(productID == allowedProducts.get(1).getId());
          for (AllowedProduct ap: allowedProducts) {
              if (ap.getId() == productID) {
                  washTypeSwitch.setText(ap.getFriendlyName());
                  break;
              }
          }
          // Passing true forces a fresh ID token, which is sent along to the cloud function.
          FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                  .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                      @Override
                      public void onComplete(@NonNull Task<GetTokenResult> task) {
                          if (task.isSuccessful()) {
                              String idToken = task.getResult().getToken();
                              updatePermittedProducts(idToken, newProductId, code.getCodeNumber());

                          } else {
                              hideProgressDialog();
                              ErrorPopup.show(getActivity(), R.string.somethingWentWrong);
                          }
                      }
                  });
    }
  }


  /**
   * Puts "2a" plus the shown card number into the service and opens a GATT server with that
   * service as its callback. Advertising starts only if the server opened. The 10-second timeout
   * thread starts whenever an advertiser exists, even if the GATT server failed to open.
   */
  private void startAdvertisingAsPeripheral() {

    if (btAdapter == null) {
      return;
    }
    if (btAdvertiser == null) {
      btAdvertiser = btAdapter.getBluetoothLeAdvertiser();
    }
    if (btAdvertiser != null) {
        KeeseltronicsService kService = new KeeseltronicsService();
        kService.setCode("2a" + cardNumber);

        gattServer = BleUtil.getManager(parentActivity).openGattServer(parentActivity, kService);

        if (gattServer != null) {
            kService.setupServices(gattServer);
        kService.setCallback(this);
        btAdvertiser.startAdvertising(BleUtil.createAdvSettings(true, 0), BleUtil.createRalnezaAdvertiseData(),
            mAdvCallback);
      }
      // advertise for 10 seconds, then time out
        Thread t = new Thread() {
            public void run() {
                try
                {
                sleep(10000);
                  timeoutAdvertise();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

  }


  //
  //  BLE advertiser boiler plate.
  //

  private AdvertiseCallback mAdvCallback = new AdvertiseCallback() {
    @Override
    public void onStartSuccess(AdvertiseSettings settingsInEffect) {
      Log.d("StartWashFragment", "onStartSuccess");
        // Hands the activity to PromotionsManager before the job is scheduled.
        PromotionsManager.setParentContext(parentActivity);
        ComponentName component = new ComponentName(parentActivity, PromotionsManager.class);

        JobInfo jobInfo = new JobInfo.Builder(123, component)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setOverrideDeadline(120000)
                    .setMinimumLatency(118000)
                    .build();
                JobScheduler jobScheduler = (JobScheduler)parentActivity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(jobInfo);
    }

    @Override
    public void onStartFailure(int errorCode) {
    }

  };

  // Each ranging pass decides the UI state from the distance to the carwash beacon:
  // within range means at the keypad, otherwise driving up.
    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
        if (uiState != STARTING_THE_WASH && uiState != NO_CODE) {
            double thresholdDistance = BEACON_MIN_RANGE;
            if (uiState == AT_THE_KEYPAD) // Add 300 mm once in range to avoid repeated state changes.
            {
                thresholdDistance = BEACON_MIN_RANGE + 0.3;
            }
            uiState = IDLE;
            if (code != null && code.isCodeActive() && beacons != null) {
                for (Beacon beacon : beacons) {
                    // only the carwash beacon counts
                    if (beacon.getId1().toString().equalsIgnoreCase("e2c56db5-dffb-48d2-b060-d0f5a71096e0")) {
                        if (beacon.getDistance() <= thresholdDistance) {
                            uiState = AT_THE_KEYPAD;
                        } else {
                            uiState = DRIVE_UP;
                        }
                    }
                }
            }
        }
        setUI();
    }

  /**
   * Returns when the fragment is detached, because parentActivity and the views are needed. The
   * run rebuilds the card text, the remaining units, the state and the switch, then redraws the
   * instructions only when the state has changed or a refresh was asked for.
   */
  public void setUI() {
    if (!this.isAdded()) return;
    parentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        cardNumber = "";
        if (code != null) {
          cardNumber = code.getCodeNumber();
        }
        if (cardNumber.length() > 4) {
          // Numbers longer than four characters are masked. For example, "1234567890" is shown as
          // "(****7890)". Numbers of four characters or fewer, such as "1234", are shown in full.
          String lastFour = "(****" + cardNumber.substring(cardNumber.length() - 4) + ")";
          if(code.isCodeActive()) {
            codeView.setText(code.getCodeTypeName() + " " + lastFour);
          } else {
            codeView.setText("Expired " + lastFour);
          }
        } else if (!cardNumber.isEmpty()) {
          codeView.setText(code.getCodeTypeName() + " " + cardNumber);
        } else {
            codeView.setText("");
        }
        if (code != null && !cardNumber.isEmpty()) {
            Log.d(TAG, "SetUI, getRemainingUnits() = " + code.getRemainingUnits());

            if(code.isCodeActive()) {
                remainingView.setText(code.getRemainingUnitsAsString());
            } else {
                remainingView.setText("0 washes/days remaining");
            }
          } else {
            remainingView.setText("");
          }

        // Nulling code here makes every later read see no code until the listener supplies a new
        // one.
        if (cardNumber.isEmpty()) {
          uiState = NO_CODE;
          code = null;
        } else {
          // Leaving NO_CODE always goes to IDLE first; the next ranging pass then refines it.
          if (uiState == NO_CODE) uiState = IDLE;
        }
          if (code != null) {
              // The switch needs at least two products, because index 1 decides its checked
              // position. When updateWashType is false, the switch keeps whatever visibility it
              // already had.
              if (code.isCodeActive() && allowedProducts.size() >= 2) {
                  if (updateWashType) {
                      updateWashType = false;
                      int productID = code.getProductId();
                      washTypeSwitch.setChecked(productID == allowedProducts.get(1).getId());
                      for (AllowedProduct ap: allowedProducts) {
                          if (ap.getId() == productID) {
                              washTypeSwitch.setText(ap.getFriendlyName());
                              break;
                          }
                      }
                      washTypeSwitch.setVisibility(View.VISIBLE);
                  }
              } else {
                  washTypeSwitch.setVisibility(View.GONE);
              }
          } else {
              washTypeSwitch.setVisibility(View.GONE);
          }

        // Without BLE the instructions do not follow the state machine; they depend only on
        // whether there is a code.
        if (!BleUtil.isBLESupported(parentActivity)) {
          startWashButton.getBackground().clearColorFilter();
          if (uiState != NO_CODE) {           // Leave the button enabled in this case
            startWashButton.setClickable(true);
            instructionsView.setText(R.string.instructionsNoBLE);
          } else {
            startWashButton.setClickable(false);
            instructionsView.setText(R.string.instructionsNoCode);
          }
        } else {
          // Redrawing only on a change stops every ranging pass from resetting the same text and
          // tint.
          if (oldUIState != uiState || uiRefresh) {
            if (startWashButton == null) {
              return;
            }
            // The new state is recorded before drawing, so the same state is not drawn twice.
            oldUIState = uiState;
            switch (uiState) {
            case NO_CODE:
              instructionsView.setText(R.string.instructionsNoCode);
              startWashButton.setClickable(false);
              startWashButton.getBackground().clearColorFilter();
              washTypeSwitch.setClickable(false);
              break;
            case IDLE:
              instructionsView.setText(R.string.instructionsNotAtACarwash);
              startWashButton.setClickable(true);
              startWashButton.getBackground().clearColorFilter();
              washTypeSwitch.setClickable(true);
              break;
            case DRIVE_UP:
              instructionsView.setText(R.string.instructionsNotInRange);
              startWashButton.setClickable(true);
              startWashButton.getBackground().clearColorFilter();
              washTypeSwitch.setClickable(true);
              break;
            case AT_THE_KEYPAD:
              instructionsView.setText(R.string.instructionsInRange);
              startWashButton.setClickable(true);
              // The keypad state tints the button with a multiply filter; every other state clears
              // the tint.
              startWashButton.getBackground().setColorFilter(getResources().getColor(R.color.shellYellow), PorterDuff.Mode.MULTIPLY);
              washTypeSwitch.setClickable(true);
              break;
            case STARTING_THE_WASH:
              instructionsView.setText(R.string.instructionsDriveIn);
              startWashButton.setClickable(false);
              startWashButton.getBackground().clearColorFilter();
              washTypeSwitch.setClickable(false);
              break;
            }
            // Without location permission, every state except NO_CODE replaces its text with the
            // location prompt.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
              // Location permission not granted
              switch (uiState) {
              case IDLE:
              case DRIVE_UP:
              case AT_THE_KEYPAD:
              case STARTING_THE_WASH:
                instructionsView.setText(R.string.instructionsLocationNotOn);

              }
            }
          }
        }
        // Runs on every path except the early return for a null button.
        uiRefresh = false;
      }        // run
    });
  }

  /**
   * Runs on the UI thread. If advertising was already stopped by the connector's acknowledgement,
   * a background thread syncs after 10 s and again after a further 10 s, and only then returns to
   * IDLE. Otherwise the state goes to IDLE at once. Neither branch calls setUI; the next ranging
   * pass or other setUI call draws the change.
   */
  private void timeoutAdvertise() {
    parentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {

        // advertising already stopped: resync the code with the server, then fall back to idle
        if (gattServer == null && btAdvertiser == null) {
            Thread t = new Thread() {
                public void run() {
                    try
                    {
                        sleep(10000);
                        triggerServerCodeSync(code);
                            sleep(10000);
                        if (uiState != NO_CODE) {
                            uiState = IDLE;
                            triggerServerCodeSync(code);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
          t.start();
        }
        else {
          if (uiState != NO_CODE) {
            uiState = IDLE;
          }
        }
        // Safe to call twice, because stopAdvertise skips the fields that are already null.
        stopAdvertise();
      }
    });
  }

  /**
   * Releases the GATT server and advertiser and nulls both fields. timeoutAdvertise relies on
   * these nulls.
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

  @Override
  public void onOkFromRalnezaConnector() {
    parentActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        stopAdvertise();
      }
    });
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
  }

    /**
     * Sends the token, the new product id and the code number to the "updatePermittedProducts"
     * callable. A "message" key means success. An "errorMessage" key puts the switch back and
     * shows that text. A response with neither shows a generic error. The returned task is not
     * used by onClick.
     */
    private Task<String> updatePermittedProducts(String idToken, int productID, String codeNumber) {

        Map<String, Object> data = new HashMap<>();
        data.put("idToken", idToken);
        data.put("productID", productID);
        data.put("codeNumber", codeNumber);

        return mFunctions
                .getHttpsCallable("updatePermittedProducts")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        if (!task.isSuccessful()) {
                            hideProgressDialog();
                            // the switch goes back to the card's product, which did not change
                            updateWashType = true;
                            setUI();
                            ErrorPopup.show(getActivity(), R.string.somethingWentWrong);
                            return "";
                        }

                        // The callable's data is read as a Map, and its keys decide the branch
                        // below.
                        Map result = (Map) task.getResult().getData();
                        if (result.get("message") != null) {
                            hideProgressDialog();
                        } else if (result.get("errorMessage") != null) {
                            hideProgressDialog();
                            updateWashType = true;
                            setUI();
                            ErrorPopup.show(getActivity(), (String)result.get("errorMessage"));
                        } else {
                            hideProgressDialog();
                            ErrorPopup.show(getActivity(), R.string.somethingWentWrong);
                        }

                        // The error code defaults to -1 and the error message to an empty string,
                        // and both are only logged.
                        int errorCode = result.get("errorCode") != null ? (int) result.get("errorCode") : -1;
                        String errorMessage = result.get("errorMessage") != null ? (String) result.get("errorMessage") : "";
                        Log.d(TAG, "errorCode = " + errorCode);
                        Log.d(TAG, "errorMessage = " + errorMessage);

                        return "";
                    }
                });
    }

  public static int pxToDp(int px) {
    // Divides by the system display density and truncates. For example, 45 px at density 2.0 gives
    // 22 dp.
    return (int) (px / Resources.getSystem().getDisplayMetrics().density);
  }
  
  public static int dpToPx(int dp) {
    // Multiplies by the system display density and truncates. For example, 10 dp at density 2.75
    // gives 27 px.
    return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
  }

  /**
   * This interface must be implemented by activities that contain this fragment to allow an
   * interaction in this fragment to be communicated to the activity and potentially other fragments
   * contained in that activity.
   */
  public interface OnFragmentInteractionListener {

    void onFragmentInteraction(Uri uri);
  }
}

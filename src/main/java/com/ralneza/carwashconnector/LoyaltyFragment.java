/*
 * Shows the signed-in user's loyalty card as five wash slot buttons plus a redeem button, backed
 * by Firebase Realtime Database and callable Cloud Functions. onCreateView wires the buttons and
 * subscribes to the user's loyalty and bonusCode nodes; every loyalty change repaints the slots
 * through setUI. Each resume fetches a fresh ID token and sync either writes a bonus code check
 * request or calls syncLocalCodes. A tap on a free slot opens EnterLoyaltyCode with its
 * clientSequence, a filled slot shows that code's status, and redeem calls getReplacementCode or
 * redeemLoyalty depending on whether a bonus code is present.
 */
package com.ralneza.carwashconnector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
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
import com.ralneza.carwashconnector.database.BonusCode;
import com.ralneza.carwashconnector.database.BrandDataObserver;
import com.ralneza.carwashconnector.database.CheckCodeRequest;
import com.ralneza.carwashconnector.database.LocalCode;
import com.ralneza.carwashconnector.database.Loyalty;
import com.ralneza.carwashconnector.database.MapSite;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Use the {@link LoyaltyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LoyaltyFragment extends BaseFragment implements View.OnClickListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Log tag for the resume and map site debug output.
     */
    private static final String TAG = "_LoyaltyFragment_";

    /**
     * Latest snapshot from the loyalty listener; null until data arrives or while the node is
     * missing, and onClick ignores every tap while it is null.
     */
    private Loyalty loyalty = null;
    /**
     * Whether this is null decides both paths: sync and redeem take the bonus code branch only
     * when it is set.
     */
    private BonusCode bonusCode = null;
    /**
     * Shows loyalty.getStatus(); setUI hides it whenever the redeem button is shown.
     */
    private TextView messageToUser = null;

    /**
     * The five slot buttons stand for clientSequence 0 through 4, the value that links a stored
     * LocalCode to a slot and that onClick passes to EnterLoyaltyCode.
     */
    private Button wash0Button = null;
    private Button wash1Button = null;
    private Button wash2Button = null;
    private Button wash3Button = null;
    private Button wash4Button = null;

    private Button redeemButton = null;

    private String mParam1;
    private String mParam2;

    // firebase
    protected DatabaseReference mDatabase;

    public LoyaltyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LoyaltyFragment.
     */
    public static LoyaltyFragment newInstance(String param1, String param2) {
        LoyaltyFragment fragment = new LoyaltyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment is built with the bare constructor instead of
        // newInstance; both parameters then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_loyalty, container, false);

        wash0Button = view.findViewById(R.id.wash0);
        wash0Button.setOnClickListener(this);
        // Each slot starts unclickable; setUI makes it clickable once the loyalty data shows it as
        // filled or free.
        wash0Button.setClickable(false);

        wash1Button = view.findViewById(R.id.wash1);
        wash1Button.setOnClickListener(this);
        wash1Button.setClickable(false);

        wash2Button = view.findViewById(R.id.wash2);
        wash2Button.setOnClickListener(this);
        wash2Button.setClickable(false);

        wash3Button = view.findViewById(R.id.wash3);
        wash3Button.setOnClickListener(this);
        wash3Button.setClickable(false);

        wash4Button = view.findViewById(R.id.wash4);
        wash4Button.setOnClickListener(this);
        wash4Button.setClickable(false);

        redeemButton = view.findViewById(R.id.redeem);
        // The redeem button's visibility, not its clickability, is what setUI switches with
        // loyalty.isRedeem().
        redeemButton.setOnClickListener(this);

        messageToUser = view.findViewById(R.id.loyaltyStatus);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        // Both listeners attach only if a user is signed in when the view is created; with none,
        // loyalty and bonusCode stay null and the layout keeps its defaults.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            addViewValueEventListener(mDatabase.child("users").child(user.getUid()).child("loyalty"), new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // getValue yields null when the node does not exist; setUI is then skipped
                        // and the buttons keep what they last showed.
                        loyalty = dataSnapshot.getValue(Loyalty.class);
                        if (loyalty != null)
                            setUI();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                }
            );
        }

        if (user != null) {
            addViewValueEventListener(mDatabase.child("users").child(user.getUid()).child("bonusCode"), new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Stored without a repaint; it only steers the next sync or redeem,
                            // and a removed node sets it back to null so those fall back to the
                            // local code path.
                            bonusCode = dataSnapshot.getValue(BonusCode.class);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    }
            );
        }

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");
        // Syncing here means the server is asked to reconcile codes each time the fragment returns
        // to the foreground.
        onThisTabSelected();
    }

    /**
     * Runs on every resume; the token is fetched with a forced refresh each time.
     */
    public void onThisTabSelected() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // The true argument forces a new token from the server instead of a cached one; a
            // failed fetch skips the sync without any message.
            user.getIdToken(true)
                    .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                            if (task.isSuccessful()) {
                                sync(task.getResult().getToken());

                            }
                        }
                    });
        }
    }

    private void setUI() {
        final Activity activity = getActivity();
        if (activity == null) {
            // the fragment may already be detached when the database listener fires
            return;
        }
        // Button and text updates are posted to the UI thread because this is called from the
        // database listener.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (loyalty != null) {
                    if (messageToUser != null)
                        messageToUser.setText(loyalty.getStatus());
                }


                // Filled slots are painted first: each stored code's clientSequence picks its
                // button, which turns yellow and clickable.
                if (loyalty.getLocalCodes() != null) {
                    Iterator<Map.Entry<String, LocalCode>> iterator = loyalty.getLocalCodes().entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, LocalCode> thisEntry = iterator.next();
                        String codeNumber = thisEntry.getKey();
                        LocalCode localCode = thisEntry.getValue();
                        // For example an entry keyed "12345" with clientSequence 2 and no used
                        // timestamp sets wash2Button to loyalty_code_button formatted with 12345
                        // and its sold timestamp.
                        int clientSequence = localCode.getClientSequence();
                        Button thisButton = null;

                        switch (clientSequence) {
                            case 0: thisButton = wash0Button; break;
                            case 1: thisButton = wash1Button; break;
                            case 2: thisButton = wash2Button; break;
                            case 3: thisButton = wash3Button; break;
                            case 4: thisButton = wash4Button; break;
                        }
                        thisButton.setClickable(true);

                        // A used code is rendered as HTML with the number struck through and a
                        // second line giving the washed-on timestamp.
                        if (localCode.getUsedTimestamp() != null && !localCode.getUsedTimestamp().isEmpty()) {
                            thisButton.setText(Html.fromHtml(
                                    getString(R.string.loyalty_code_code_number) + "&nbsp;" + "<strike>" + codeNumber + "</strike><br />"
                                    + getString(R.string.loyalty_code_washed_on) + "&nbsp;" + localCode.getUsedTimestamp()));
                        } else {
                            thisButton.setText(getString(R.string.loyalty_code_button, codeNumber, localCode.getSoldTimestamp()));
                        }
                        thisButton.setBackgroundResource(R.drawable.layout_button_yellow);

                    }
                }

                // Free slots are painted second: a sequence no stored code claims gets the empty
                // label and a grey background, so each slot ends up in exactly one of the two
                // styles.
                if (isButtonAvailable(0, loyalty)) {
                    wash0Button.setClickable(true);
                    wash0Button.setText(getString(R.string.emptyLoyaltyCode));
                    wash0Button.setBackgroundResource(R.drawable.layout_button_grey);
                }
                if (isButtonAvailable(1, loyalty)) {
                    wash1Button.setClickable(true);
                    wash1Button.setText(getString(R.string.emptyLoyaltyCode));
                    wash1Button.setBackgroundResource(R.drawable.layout_button_grey);
                }
                if (isButtonAvailable(2, loyalty)) {
                    wash2Button.setClickable(true);
                    wash2Button.setText(getString(R.string.emptyLoyaltyCode));
                    wash2Button.setBackgroundResource(R.drawable.layout_button_grey);
                }
                if (isButtonAvailable(3, loyalty)) {
                    wash3Button.setClickable(true);
                    wash3Button.setText(getString(R.string.emptyLoyaltyCode));
                    wash3Button.setBackgroundResource(R.drawable.layout_button_grey);
                }
                if (isButtonAvailable(4, loyalty)) {
                    wash4Button.setClickable(true);
                    wash4Button.setText(getString(R.string.emptyLoyaltyCode));
                    wash4Button.setBackgroundResource(R.drawable.layout_button_grey);
                }

                // The redeem button and the status message take turns: exactly one of them is
                // visible after each repaint.
                if (loyalty.isRedeem()) {
                    redeemButton.setVisibility(View.VISIBLE);
                    messageToUser.setVisibility(View.INVISIBLE);
                } else {
                    redeemButton.setVisibility(View.INVISIBLE);
                    messageToUser.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Returns false on the first code whose clientSequence matches, true if none does; with codes
     * at sequences 0 and 3, slots 1, 2 and 4 come back as available.
     */
    private boolean isButtonAvailable(int clientSequence, Loyalty loyaltyData) {
        if (loyaltyData.getLocalCodes() == null) {
            // nothing redeemed, means all buttons are available
            return true;
        }
        Iterator<Map.Entry<String, LocalCode>> iterator = loyaltyData.getLocalCodes().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LocalCode> thisEntry = iterator.next();
            LocalCode thisCode = thisEntry.getValue();
            if (thisCode.getClientSequence() == clientSequence) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same scan as isButtonAvailable but returns the first matching LocalCode, or null when the
     * map is missing or nothing matches.
     */
    private LocalCode getLocalCodeBySequenceNumber (int clientSequence, Loyalty loyaltyData) {
        if (loyaltyData.getLocalCodes() == null) {
            return null;
        }
        Iterator<Map.Entry<String, LocalCode>> iterator = loyaltyData.getLocalCodes().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LocalCode> thisEntry = iterator.next();
            LocalCode thisCode = thisEntry.getValue();
            if (thisCode.getClientSequence() == clientSequence) {
                return thisCode;
            }
        }
        return null;
    }

    /**
     * Returns the map key, which is the code number; null means there is no code map at all, while
     * an empty string means the map exists but has no code at this sequence.
     */
    private String getCodeNumberBySequenceNumber (int clientSequence, Loyalty loyaltyData) {
        if (loyaltyData.getLocalCodes() == null) {
            return null;
        }
        Iterator<Map.Entry<String, LocalCode>> iterator = loyaltyData.getLocalCodes().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, LocalCode> thisEntry = iterator.next();
            LocalCode thisCode = thisEntry.getValue();
            if (thisCode.getClientSequence() == clientSequence) {
                return thisEntry.getKey();
            }
        }
        return "";
    }


    @Override
    public void onClick(View v) {
        // A tap is ignored while the fragment is detached, its activity is finishing, or loyalty
        // data has not yet arrived.
        if (getActivity() == null)
            return;

        if (getActivity().isFinishing())
            return;

        if (loyalty == null)
            return;

        // Built up front but only started by a slot case, and only for a free slot.
        Intent enterCodesIntent = new Intent(getActivity(), EnterLoyaltyCode.class);
        Bundle extras = new Bundle();
        switch (v.getId()) {
            case R.id.wash0:
                // For example, tapping wash2 with no code at sequence 2 starts EnterLoyaltyCode
                // with clientSequence 2 in its extras and returns at once.
                if (isButtonAvailable(0, loyalty)) {
                    extras.putInt("clientSequence", 0);
                    enterCodesIntent.putExtras(extras);
                    startActivity(enterCodesIntent);
                    return;
                } else {
                    // pop up with the status of the code already entered
                    popUpMessageForCodeAlreadyEntered(0);
                }
                break;
            case R.id.wash1:
                if (isButtonAvailable(1, loyalty)) {
                    extras.putInt("clientSequence", 1);
                    enterCodesIntent.putExtras(extras);
                    startActivity(enterCodesIntent);
                    return;
                } else {
                    // pop up with the status of the code already entered
                    popUpMessageForCodeAlreadyEntered(1);
                }
                break;
            case R.id.wash2:
                if (isButtonAvailable(2, loyalty)) {
                    extras.putInt("clientSequence", 2);
                    enterCodesIntent.putExtras(extras);
                    startActivity(enterCodesIntent);
                    return;
                } else {
                    // pop up with the status of the code already entered
                    popUpMessageForCodeAlreadyEntered(2);
                }
                break;
            case R.id.wash3:
                if (isButtonAvailable(3, loyalty)) {
                    extras.putInt("clientSequence", 3);
                    enterCodesIntent.putExtras(extras);
                    startActivity(enterCodesIntent);
                    return;
                } else {
                    // pop up with the status of the code already entered
                    popUpMessageForCodeAlreadyEntered(3);
                }
                break;
            case R.id.wash4:
                if (isButtonAvailable(4, loyalty)) {
                    extras.putInt("clientSequence", 4);
                    enterCodesIntent.putExtras(extras);
                    startActivity(enterCodesIntent);
                    return;
                } else {
                    // pop up with the status of the code already entered
                    popUpMessageForCodeAlreadyEntered(4);
                }
                break;
            case R.id.redeem:
                // The dialog is shown before the token request; the callback below or the
                // continuation of the chosen cloud call hides it.
                showProgressDialog();

                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    user.getIdToken(true)
                            .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                public void onComplete(@NonNull Task<GetTokenResult> task) {
                                    if (task.isSuccessful()) {
                                        // Each redeem fetches a fresh token, as a kept one expires
                                        // and belongs to whoever was signed in then.
                                        String userIdToken = task.getResult().getToken();
                                        // A pending bonus code turns the redeem into a request for
                                        // a replacement code; otherwise the loyalty card itself is
                                        // redeemed.
                                        if (bonusCode != null) {
                                            getReplacementCode(userIdToken);
                                        } else {
                                            redeemLoyalty(userIdToken);
                                        }
                                    } else {
                                        hideProgressDialog();
                                        ErrorPopup.show(getActivity(), R.string.somethingWentWrong);
                                    }
                                }
                            });
                }
                break;
        }

    }

    /**
     * Explains a filled slot: whether its code was used and, if not, the site it was bought at.
     */
    private void popUpMessageForCodeAlreadyEntered(int clientSequence) {
        LocalCode localCode = getLocalCodeBySequenceNumber(clientSequence, loyalty);
        String codeNumber = getCodeNumberBySequenceNumber(clientSequence, loyalty);

        if (localCode != null) {
            // These stay empty when brand data or its map sites are unavailable, so the message is
            // still shown, with blank location parts.
            String address = "";
            String city = "";
            String state = "";
            if (BrandDataObserver.getInstance() != null
                    && BrandDataObserver.getInstance().getBrandData() != null
                    && BrandDataObserver.getInstance().getBrandData().getMapSites() != null
            ) {

                // Every site is compared with the code's siteID, so if several share that id the
                // last one in the list supplies the address.
                for (MapSite mapSite : BrandDataObserver.getInstance().getBrandData().getMapSites()) {
                    Log.d(TAG, mapSite.getName());
                    if (mapSite.getId().equals(localCode.getSiteID())) {
                        address = mapSite.getAddress1();
                        city = mapSite.getCity();
                        state = mapSite.getState();
                    }
                }
            }

            // An empty used timestamp means the code is still open, and the message names where it
            // was sold; otherwise only the code number is reported as used.
            if (localCode.getUsedTimestamp().isEmpty()) {
                ErrorPopup.show(getActivity(), R.string.loyalty_code_status_title, getString(R.string.loyalty_code_status_unused, codeNumber, address, city, state));
            } else {
                ErrorPopup.show(getActivity(), R.string.loyalty_code_status_title, getString(R.string.loyalty_code_status_used, codeNumber));
            }
        }
    }


    /**
     * With a bonus code, a CheckCodeRequest is written under the user's checkBonusCodeRequest node
     * and the token goes unused; the write's outcome is not awaited here.
     */
    private void sync(String userIdToken) {
        if (bonusCode != null) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                CheckCodeRequest newCheckCodeRequest = new CheckCodeRequest();
                newCheckCodeRequest.setCodeNumber(bonusCode.getCodeNumber());
                // The brand ID is a fixed number written into every request from this method.
                newCheckCodeRequest.setBrandID(420);
                mDatabase.child("users").child(user.getUid()).child("checkBonusCodeRequest").setValue(newCheckCodeRequest);
            }
        } else {
            // Without a bonus code the token is handed to the syncLocalCodes cloud function
            // instead.
            syncLocalCodes(userIdToken);
        }
    }

    /*
     * asks the cloud function to sync the local codes
     */
    public Task<String> syncLocalCodes(String idToken) {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        // The callable function receives the user's ID token in its payload under the key idToken.
        data.put("idToken", idToken);

        return FirebaseFunctions.getInstance()
                .getHttpsCallable("syncLocalCodes")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        Map result = (Map) task.getResult().getData();
                        // On success the task always completes with an empty string; the only
                        // caller in this class, sync, ignores the returned task.
                        return "";
                    }
                });
    }

    public Task<String> redeemLoyalty(String idToken) {
        // Create the arguments to Callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("idToken", idToken);

        return FirebaseFunctions.getInstance()
                .getHttpsCallable("redeemLoyalty")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // This continuation runs on either success or failure; a failed call has no
                        // result and is reported as something went wrong.
                        Map result = task.isSuccessful() ? (Map) task.getResult().getData() : null;
                        // Runs on the main thread.
                        hideProgressDialog();
                        // Success requires both message and replacementCode; for a reply with
                        // replacementCode "A1B2" the popup shows loyalty_redeemed formatted with
                        // A1B2.
                        if (result != null && result.get("message") != null && result.get("replacementCode") != null) {
                            ErrorPopup.show(getActivity(), R.string.loyalty_redeemed_title, getString(R.string.loyalty_redeemed, result.get("replacementCode")));
                        } else if (result != null && result.get("errorMessage") != null) {
                            // A server-side refusal is shown to the user word for word from
                            // errorMessage.
                            ErrorPopup.show(getActivity(), (String)result.get("errorMessage"));

                        } else {
                            ErrorPopup.show(getActivity(), R.string.somethingWentWrong);

                        }

                        return "";
                    }
                });
    }

    private Task<String> getReplacementCode(String idToken) {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("idToken", idToken);
        // The flag is sent as the string "true" rather than a boolean.
        data.put("forBonusCode", "true");

        return FirebaseFunctions.getInstance()
                .getHttpsCallable("getReplacementCode")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // This continuation runs on either success or failure; a failed call has no
                        // result and is reported as something went wrong.
                        Map result = task.isSuccessful() ? (Map) task.getResult().getData() : null;
                        hideProgressDialog();
                        // The reply is read exactly as in redeemLoyalty: replacement code first,
                        // then a server error message, then the generic failure popup.
                        if (result != null && result.get("message") != null && result.get("replacementCode") != null) {
                            ErrorPopup.show(getActivity(), R.string.loyalty_redeemed_title, getString(R.string.loyalty_redeemed, result.get("replacementCode")));
                        } else if (result != null && result.get("errorMessage") != null) {
                            hideProgressDialog();
                            ErrorPopup.show(getActivity(), (String)result.get("errorMessage"));
                        } else {
                            hideProgressDialog();
                            ErrorPopup.show(getActivity(), R.string.somethingWentWrong);
                        }

                        return "";
                    }
                });
    }
}

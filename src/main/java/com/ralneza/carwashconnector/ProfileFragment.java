/*
 * Shows the signed-in user's profile: their email, a summary of their current wash card, and a
 * list of action rows. onCreateView sets up the Firebase database, auth, functions and Google
 * sign-in clients, then subscribes to the user's code node. Each change to that node stores the
 * Code in the shared code field, loads the allowed products for its code type, and redraws through
 * setUI. setUI rebuilds the action rows from code and fills the summary labels. Taps go through
 * onItemClick, which opens screens, shows confirm dialogs, or gets a fresh ID token and calls the
 * removeCodeFromUser or getReplacementCode cloud functions, whose results update code and the UI.
 */
package com.ralneza.carwashconnector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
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
import com.ralneza.carwashconnector.database.AllowedProduct;
import com.ralneza.carwashconnector.database.Code;
import com.ralneza.carwashconnector.onboarding.HowToEnterCardQuery;
import com.ralneza.carwashconnector.onboarding.Intro;
import com.ralneza.carwashconnector.profile.CardHistory;
import com.ralneza.carwashconnector.profile.ShellPrivacyPolicy;
import com.ralneza.carwashconnector.profile.ShellTermsAndConditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ProfileFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Log tag used only by the debug output in getReplacementCode.
     */
    private static final String TAG = "_ProfileFragment_";
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Action ids stored on each ButtonItem by addButtonsToListView and matched in onItemClick, so
     * they must stay distinct; the order of rows on screen comes from addButtonsToListView, not
     * from these values.
     */
    private static final int SIGN_OUT = 0;
    private static final int CODE_HISTORY = 1;
    private static final int CODE_INFO = 2;
    private static final int TERMS_AND_CONDITIONS = 3;
    private static final int PRIVACY_POLICY = 4;
    private static final int DELETE_CARD = 5;
    private static final int ADD_CARD = 6;
    private static final int REQUEST_REPLACEMENT_CODE = 7;
    private static final int HELP_AND_SUPPORT = 8;

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    /**
     * Set in onAttach and null before that; setUI calls runOnUiThread on it, so setUI can only run
     * once the fragment is attached.
     */
    private Activity parentActivity;
    /**
     * The user's current wash card, or null when none has loaded or after a delete or sign-out; it
     * decides which rows addButtonsToListView builds.
     */
    private Code code;
    /**
     * Products allowed for the card's code type, filled by getAllowedProducts and searched for the
     * entry whose id matches the card's product id.
     */
    private ArrayList<AllowedProduct> allowedProducts;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place so the adapter keeps
     * holding the same list object.
     */
    ArrayList<ButtonItem> buttonItems = new ArrayList<>();
    /**
     * Created in onCreateView; addButtonsToListView calls notifyDataSetChanged on it, so setUI
     * must not run before the view is built.
     */
    private ProfileItemsAdapter adapter  = null;
    ListView listView;
    /**
     * Summary labels that setUI shows, hides and fills from code.
     */
    TextView codeNumberTextView, productNameTextView, remainingTextView;
    protected DatabaseReference mDatabase;
    private FirebaseAuth mAuth;
    protected FirebaseFunctions mFunctions;
    /**
     * Built in onCreateView; in this class it is used only by signOut for accounts whose first
     * provider is google.com.
     */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * The host activity when it implements OnFragmentInteractionListener; cleared in onDetach so
     * no call reaches a detached activity.
     */
    private OnFragmentInteractionListener mListener;

    public ProfileFragment() {
        // Required empty public constructor
        parentActivity = null;
        code = null;
        // Starts as an empty list rather than null, so the size checks in onItemClick and setUI
        // work before any products load.
        allowedProducts = new ArrayList<>();
        listView = null;
        codeNumberTextView = null;
        productNameTextView = null;
        remainingTextView = null;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ProfileFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static ProfileFragment newInstance(String param1, String param2) {
        // Arguments set through setArguments are kept by the framework when the fragment is
        // recreated, and onCreate reads them back.
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was made with the plain constructor rather than
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // These handles are fetched on each onCreateView, so a recreated view gets fresh
        // references.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();
        mFunctions = FirebaseFunctions.getInstance();

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // The ID token request uses the web client id from resources, and the options have to
        // match those used at sign-in so that signOut clears the same Google account.
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);

        // With no signed-in user the email keeps its layout text and no listener is added, so code
        // stays null and the list offers Add a card.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        TextView email = (TextView) view.findViewById(R.id.email);
        if (user != null) {
            email.setText(user.getEmail());
        }

        codeNumberTextView = (TextView) view.findViewById(R.id.codeNumber);
        productNameTextView = (TextView) view.findViewById(R.id.productName);
        remainingTextView = (TextView) view.findViewById(R.id.remaining);

        if (user != null) {
            // This listener stays registered until onDestroyView and fires again on every change
            // to the user's code node. A null value leaves the previous code in place, so a card
            // removed elsewhere is cleared only by removeCodeFromUser or signOut.
            addViewValueEventListener(mDatabase.child("users").child(user.getUid()).child("code"), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // getValue maps the snapshot onto Code and returns null when the node is
                    // absent.
                    code = dataSnapshot.getValue(Code.class);
                    if (code != null){
                        // getAllowedProducts is asynchronous: setUI draws now with whatever
                        // allowedProducts holds, and runs again once the product list arrives.
                        getAllowedProducts();
                        setUI();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }


        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new ProfileItemsAdapter(buttonItems, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);


        // First draw. code is usually still null here, so the list shows five rows: Sign Out, Add
        // a card and the three information rows.
        setUI();

        return view;
    }

    /**
     * The row id, not its position, is compared to the action constants, so the same action works
     * whichever rows are present.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch ((int) id) {
            case SIGN_OUT:
                // Both the stored parentActivity and the live getActivity must be present; signOut
                // later uses getActivity to finish and restart the task.
                if (parentActivity != null && getActivity() != null) {
                    // Build an alert dialog to check with the user to sign out.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.signOutInfoTitle);
                    builder.setMessage(R.string.signOutInfoText);
                    builder.setPositiveButton(R.string.okButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            //Sign the user out.
                            signOut();
                        }
                    });
                    builder.setNegativeButton(R.string.cancelButton, null);
                    AlertDialog dialog = builder.create();
                    // Showing a dialog on an activity that is finishing can fail with a window
                    // token error, so the dialog is only shown while the activity is alive.
                    if (getActivity() != null && getActivity().isFinishing() == false) {
                        dialog.show();
                    }
                }
                break;

            case ADD_CARD:
                // Open the wash card query.
                if (parentActivity != null) {
                    Intent intent = new Intent(parentActivity, HowToEnterCardQuery.class);
                    // Passes MainTabs.LOCATE_TAB under the key tabNumberWhenDone to the card query
                    // screen.
                    intent.putExtra("tabNumberWhenDone", MainTabs.LOCATE_TAB);
                    startActivity(intent);
                }
                break;

            case CODE_HISTORY:
                // Open the code history.
                Intent intent = new Intent(getActivity(), CardHistory.class);
                startActivity(intent);
                break;

            case CODE_INFO:
                // Builds a multi-line message. Example: card 1234, active, positive balance and a
                // matching product gives "Card Number: 1234", then the type name, then "Balance: "
                // plus the remaining units, then "Preference: " plus the product's friendly name.
                if (parentActivity != null && code != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                    builder.setTitle("Code Info");
                    String message = "Card Number: " + code.getCodeNumber();
                    if (code.isCodeActive()) {
                        message += "\n" + code.getCodeTypeName();
                    }
                    // The balance decides between the balance line and "Expired" on its own, apart
                    // from isCodeActive, so an inactive card with a balance still shows a balance
                    // line.
                    if (code.getBalance() > 0.0) {
                        message += "\nBalance: " + code.getRemainingUnitsAsString();
                    } else {
                        message += "\nExpired";
                    }

                    // Find the product name and add it if it is found.
                    if (allowedProducts.size() > 0) {
                        for (AllowedProduct allowedProduct : allowedProducts) {
                            // Takes the first product whose id equals the card's product id; if
                            // none matches, no Preference line is added.
                            if (allowedProduct.getId() == code.getProductId()) {
                                message += "\nPreference: " + allowedProduct.getFriendlyName();
                                break;
                            }
                        }
                    }

                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.okButton, null);
                    AlertDialog dialog = builder.create();
                    if (parentActivity != null && parentActivity.isFinishing() == false) {
                        dialog.show();
                    }
                }
                break;

            case TERMS_AND_CONDITIONS:
                // Show the Shell Terms and Conditions.
                if (parentActivity != null && parentActivity.isFinishing() == false) {
                    intent = new Intent(parentActivity, ShellTermsAndConditions.class);
                    startActivity(intent);
                }
                break;

            case PRIVACY_POLICY:
                // Show the Shell Privacy Policy.
                if (parentActivity != null && parentActivity.isFinishing() == false) {
                    intent = new Intent(parentActivity, ShellPrivacyPolicy.class);
                    startActivity(intent);
                }
                break;

            case DELETE_CARD:
                if (getActivity() != null){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // Without a card there is nothing to delete, so no dialog is built or shown.
                    if(code == null)
                    {
                        return;
                    }
                    builder.setTitle(R.string.deleteCardInfoTitle);
                    // Both messages are formatted with the card number; the one used when the
                    // balance is positive warns that washes remain.
                    if (code.getBalance() > 0.0) {
                        builder.setMessage(getString(R.string.deleteCardInfoTextWashesRemaining, code.getCodeNumber()));
                    } else {
                        builder.setMessage(getString(R.string.deleteCardInfoText, code.getCodeNumber()));
                    }
                    // Show a progress dialog.
                    builder.setPositiveButton(R.string.okButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The progress dialog is shown before the token request, and every
                            // failure path below hides it again; on success removeCodeFromUser
                            // hides it.
                            showProgressDialog();
                            // With a signed-in user, get a token and remove the card. Otherwise, just show an error message.
                            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            if (user != null) {
                                // Passing true forces Firebase to refresh the ID token instead of
                                // returning a cached one, so the cloud function receives a current
                                // token.
                                user.getIdToken(true)
                                        .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                            public void onComplete(@NonNull Task<GetTokenResult> task) {
                                                if (task.isSuccessful()) {
                                                    // Call cloud function to remove the card for the user.
                                                    String idToken = task.getResult().getToken();
                                                    removeCodeFromUser(idToken);
                                                } else {
                                                    hideProgressDialog();
                                                    ErrorPopup.show(getActivity(), R.string.somethingWentWrong);
                                                }
                                            }
                                        });
                            } else {
                                hideProgressDialog();
                                ErrorPopup.show(getActivity(), R.string.somethingWentWrong);
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.cancelButton, null);
                    AlertDialog dialog = builder.create();
                    if (getActivity() != null && getActivity().isFinishing() == false) {
                        dialog.show();
                    }
                }
                break;

            case REQUEST_REPLACEMENT_CODE:
                //show an error if the card has been used up.
                if (code != null) {
                    // This check reads the remaining units rather than the balance; at zero an
                    // informational dialog is shown and no server call is made.
                    if (code.getRemainingUnits() == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                        builder.setTitle(R.string.replacementCodeTitle);
                        builder.setMessage(R.string.expiredCarReplCode);
                        builder.setPositiveButton(R.string.okButton, null);
                        AlertDialog dialog = builder.create();
                        if (parentActivity != null && parentActivity.isFinishing() == false) {
                            dialog.show();
                        }
                    } else { //going to send information to the server to request a replacement code.
                        showProgressDialog();
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                        //If we have a token, then use it to get a new replacement code. Otherwise, just show an error message.
                        user.getIdToken(true)
                                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                                        if (task.isSuccessful()) {
                                            // Call cloud function to get replacement code.
                                            String idToken = task.getResult().getToken();
                                            // getReplacementCode hides the progress dialog on
                                            // every outcome.
                                            getReplacementCode(idToken);
                                        } else {
                                            hideProgressDialog();
                                            ErrorPopup.show(getActivity(), R.string.somethingWentWrong);
                                        }
                                    }
                                });
                    }
                }
                break;

            case HELP_AND_SUPPORT:
                // Show the Help and Support.
                if (parentActivity != null && parentActivity.isFinishing() == false) {
                    // Opens the contact screen as the help and support page.
                    intent = new Intent(parentActivity, com.ralneza.carwashconnector.ContactActivity.class);
                    startActivity(intent);
                }
                break;

        }
    }

    /**
     * Rows are always built in this order: Sign Out, then either Add a card or the four card
     * actions (replacement code, info, history, delete), then help, privacy policy and terms. That
     * gives five rows without a card and eight with one.
     */
    private void addButtonsToListView() {
        buttonItems.clear();

        // Sign Out
        ButtonItem buttonItem = new ButtonItem();
        buttonItem.setName("Sign Out");
        buttonItem.setDescription("Sign out of your account");
        buttonItem.setId(SIGN_OUT);
        // The image number is handed to ProfileItemsAdapter, which decides how to show it.
        buttonItem.setImage(0);
        buttonItems.add(buttonItem);

        // Without a card offer to add one, otherwise show the card actions.
        if (code == null) {
            // Add a card
            buttonItem = new ButtonItem();
            buttonItem.setName("Add a card");
            buttonItem.setDescription("Add your wash card to this phone");
            buttonItem.setId(ADD_CARD);
            buttonItem.setImage(7);
            buttonItems.add(buttonItem);
        } else {
            // Request Replacement Code
            buttonItem = new ButtonItem();
            buttonItem.setName("Request Replacement Code");
            buttonItem.setDescription("Get a code to use with the keypad");
            buttonItem.setId(REQUEST_REPLACEMENT_CODE);
            buttonItem.setImage(8);
            buttonItems.add(buttonItem);

            // Code Info
            buttonItem = new ButtonItem();
            buttonItem.setName("Code Info");
            buttonItem.setDescription("View your wash card's details");
            buttonItem.setId(CODE_INFO);
            buttonItem.setImage(5);
            buttonItems.add(buttonItem);

            // Code History and Bonuses
            buttonItem = new ButtonItem();
            buttonItem.setName("Code History and Bonuses");
            buttonItem.setDescription("View a history of your card usage");
            buttonItem.setId(CODE_HISTORY);
            buttonItem.setImage(4);
            buttonItems.add(buttonItem);

            // Delete Wash Card
            buttonItem = new ButtonItem();
            buttonItem.setName("Delete Wash Card");
            buttonItem.setDescription("Delete your wash card from this phone");
            buttonItem.setId(DELETE_CARD);
            buttonItem.setImage(1);
            buttonItems.add(buttonItem);
        }

        // Help and Support
        buttonItem = new ButtonItem();
        buttonItem.setName("Shell Help and Support");
        buttonItem.setDescription("View options for contacting Shell");
        buttonItem.setId(HELP_AND_SUPPORT);
        buttonItem.setImage(3);
        buttonItems.add(buttonItem);

        // Shell Privacy Policy
        buttonItem = new ButtonItem();
        buttonItem.setName("Shell Privacy Policy");
        buttonItem.setDescription("View the Shell Privacy Policy");
        buttonItem.setId(PRIVACY_POLICY);
        buttonItem.setImage(3);
        buttonItems.add(buttonItem);

        // Shell Terms and Conditions
        buttonItem = new ButtonItem();
        buttonItem.setName("Shell Terms and Conditions");
        buttonItem.setDescription("View the Shell Terms and Conditions");
        buttonItem.setId(TERMS_AND_CONDITIONS);
        buttonItem.setImage(3);
        buttonItems.add(buttonItem);

        // Must run on the UI thread; setUI ensures this by calling addButtonsToListView inside
        // runOnUiThread.
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads the products allowed for the card's code type, then redraws; it does nothing without a
     * signed-in user or a card.
     */
    private void getAllowedProducts() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            if (code != null) {
                // The same fixed brand id is sent as brandID to the removeCodeFromUser cloud
                // function.
                final int brandId = 420;
                // Reads brands/420/data/codeTypes/<codeTypeId>/allowedProducts once rather than
                // listening, so later product changes are only picked up when the code node fires
                // again.
                mDatabase.child("brands").child("" + brandId).child("data").child("codeTypes").child("" + code.getCodeTypeId()).child("allowedProducts").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Cleared before refilling so that repeated loads do not pile up duplicate
                        // entries.
                        allowedProducts.clear();
                        for (DataSnapshot productDataSnapshot : dataSnapshot.getChildren()) {
                            AllowedProduct allowedProduct = productDataSnapshot.getValue(AllowedProduct.class);
                            allowedProducts.add(allowedProduct);
                        }
                        setUI();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On cancellation the list is emptied, so the next setUI shows only the
                        // code type name with no product.
                        allowedProducts.clear();
                    }
                });
            }
        }
    }


    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        // Forwards the Uri to the host activity only when it implements the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Keeps the activity for dialogs, intents and the runOnUiThread call in setUI.
        parentActivity = context;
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
    public void onResume() {
        super.onResume();

        // Redraws each time the fragment resumes, so a change to code made while another screen
        // was in front shows up.
        setUI();
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    /**
     * Posts the redraw to the UI thread so it can be called from database and task callbacks; on
     * the UI thread runOnUiThread runs the work at once.
     */
    private void setUI() {
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                addButtonsToListView();

                // Without a card all three summary labels are removed from the layout.
                if (code == null) {
                    codeNumberTextView.setVisibility(View.GONE);
                    productNameTextView.setVisibility(View.GONE);
                    remainingTextView.setVisibility(View.GONE);
                } else {
                    codeNumberTextView.setVisibility(View.VISIBLE);
                    codeNumberTextView.setText("Code: " + code.getCodeNumber());
                    // For an active card the type name is shown with the matching product's
                    // friendly name. Example: type "Premium" with product "Wax" gives "Premium,
                    // Wax"; with no match it is just "Premium".
                    if (code.isCodeActive()) {
                        productNameTextView.setVisibility(View.VISIBLE);
                        remainingTextView.setVisibility(View.VISIBLE);

                        String productName = "";

                        // Find the product name and add it if it is found.
                        if (allowedProducts.size() > 0) {
                            for (AllowedProduct allowedProduct : allowedProducts) {
                                if (allowedProduct.getId() == code.getProductId()) {
                                    productName += allowedProduct.getFriendlyName();
                                    break;
                                }
                            }
                        }

                        if (productName.isEmpty()) {
                            productNameTextView.setText(code.getCodeTypeName());
                        } else {
                            productNameTextView.setText(code.getCodeTypeName() + ", " + productName);
                        }

                        remainingTextView.setText(code.getRemainingUnitsAsString());
                    } else {
                        // An inactive card hides the product line and shows "Expired" in the
                        // remaining label instead of a count.
                        productNameTextView.setVisibility(View.GONE);
                        remainingTextView.setVisibility(View.VISIBLE);
                        remainingTextView.setText("Expired");
                    }
                }
            }
        });
    }


    /**
     * Signs the user out of Firebase and of the identity provider, then restarts the app at Intro;
     * without a signed-in user it does nothing.
     */
    private void signOut() {

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        // The card is cleared before the provider check, so it is gone from memory whichever
        // branch runs.
        code = null;

        // Only the first provider in the list selects the branch; an empty list skips every
        // branch, so nothing further happens.
        if (user.getProviders().size() > 0) {
            if (user.getProviders().get(0).equals("facebook.com")) {
                // Facebook logout through LoginManager is synchronous, so the restart follows
                // right away.
                mAuth.signOut();
                LoginManager.getInstance().logOut();
                onSignOutComplete();
            } else if (user.getProviders().get(0).equals("google.com")) {
                // The Firebase session ends at once, but the restart waits for the Google client's
                // sign-out task; the listener is tied to the activity, so it is dropped if the
                // activity stops first.
                mAuth.signOut();
                // Google sign out
                mGoogleSignInClient.signOut().addOnCompleteListener(getActivity(),
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                onSignOutComplete();
                            }
                        });
            } else {
                mAuth.signOut();
                onSignOutComplete();
            }
        }
    }

    /**
     * Finishes every activity in the task's affinity, then starts Intro with CLEAR_TOP;
     * getActivity must still be non-null when this runs.
     */
    private void onSignOutComplete() {
        Intent intent = new Intent(getActivity(), Intro.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ActivityCompat.finishAffinity(getActivity());
        startActivity(intent);
        // Close this activity.
        getActivity().finish();
    }

    // Call the cloud function to remove the card from the user's user account.
    private Task<String> removeCodeFromUser(String token) {
        // Create the arguments for the cloud function.
        if (code != null) {
            // Arguments sent to the function: the fresh ID token, the card number and the fixed
            // brand id. The returned task only holds an empty string, and the caller ignores it.
            Map<String, Object> data = new HashMap<>();
            data.put("idToken", token);
            data.put("codeNumber", code.getCodeNumber());
            data.put("brandID", 420);

            // continueWith without an executor runs the continuation on the main thread, so the
            // dialogs and setUI calls below are made from the UI thread.
            return mFunctions.getHttpsCallable("removeCodeFromUser")
                    .call(data)
                    .continueWith(new Continuation<HttpsCallableResult, String>() {
                        @Override
                        public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                            // A network or function error fails the task; getResult would throw.
                            if (!task.isSuccessful()) {
                                hideProgressDialog();
                                ErrorPopup.show(getActivity(), R.string.somethingWentWrong);
                                return "";
                            }
                            // The function's data is read as a map; a "message" key means success
                            // and an "errorMessage" key carries text to show as is.
                            Map<String, Object> result = (Map<String, Object>) task.getResult().getData();

                            if (result.get("message") != null) {
                                // Clearing code here switches the list to the Add a card rows on
                                // the following setUI.
                                code = null;
                                hideProgressDialog();
                                setUI();
                            } else {
                                // A server error message is shown verbatim, and the card is kept.
                                if (result.get("errorMessage") != null) {
                                    ErrorPopup.show(getActivity(), (String) result.get("errorMessage"));
                                    hideProgressDialog();
                                    setUI();
                                } else {
                                    ErrorPopup.show(getActivity(), R.string.somethingWentWrong);
                                    hideProgressDialog();
                                    setUI();
                                }
                            }

                            return "";
                        }
                    });
        }
        // Returned without calling the function when there is no card.
        return null;

    }

    /**
     * Asks the getReplacementCode cloud function for a keypad code, sending only the ID token, and
     * shows the result in a dialog.
     */
    private Task<String> getReplacementCode(String token) {
        // Create the arguments for the cloud function.
        Map<String, Object> data = new HashMap<>();
        data.put("idToken", token);

        return mFunctions.getHttpsCallable("getReplacementCode")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        if (!task.isSuccessful()) {
                            hideProgressDialog();
                            ErrorPopup.show(getActivity(), R.string.somethingWentWrong);
                            return "";
                        }
                        Map<String, Object> result = (Map<String, Object>) task.getResult().getData();

                        // Success needs both keys; the dialog title is the replacement code title
                        // text, then ": ", then the code returned by the server.
                        if (result.get("message") != null && result.get("replacementCode") != null) {
                            // Got a valid response.
                            hideProgressDialog();
                            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                            builder.setTitle(getString(R.string.replacementCodeTitle) + ": " + (String) result.get("replacementCode"));
                            builder.setMessage(R.string.replacementCodeBody);
                            builder.setPositiveButton(R.string.okButton, null);
                            AlertDialog dialog = builder.create();
                            if (parentActivity != null && parentActivity.isFinishing() == false) {
                                dialog.show();
                            }
                        } else {
                            if (result.get("errorMessage") != null) {
                                hideProgressDialog();
                                ErrorPopup.show(getActivity(), (String) result.get("errorMessage"));
                            } else {
                                hideProgressDialog();
                                ErrorPopup.show(getActivity(), R.string.somethingWentWrong);
                            }
                        }

                        // Set variables to avoid an exception if the variables are null.
                        int errorCode = result.get("errorCode") != null ? ((Integer) result.get("errorCode")).intValue() : -1;
                        String errorMessage = result.get("errorMessage") != null ? (String) result.get("errorMessage") : "";

                        // Both values are logged after every outcome, success included; a response
                        // without these keys logs errorCode = -1 and an empty errorMessage.
                        Log.d(TAG, "errorCode = " + errorCode);
                        Log.d(TAG, "errorMessage = " + errorMessage);

                        return "";
                    }
                });
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the Uri it receives.
         */
        void onFragmentInteraction(Uri uri);
    }
}

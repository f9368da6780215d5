/*
 * Reconciles a card code number kept in local preferences with the code record stored under the
 * signed-in user in the Firebase Realtime Database, then opens the matching next screen. onCreate
 * starts two independent lookups: a single-value read of users/<uid>/code, and an XML check of the
 * stored number through MobileCloudCommunication. Each lookup sets its own completion flag and
 * calls checkForWebcodeCICode, which acts only once both flags are set. That decision either moves
 * on, shows a warning dialog, asks the XML service to deregister the card, or binds the number
 * through the bindUser callable function and then rereads the Firebase record. Both navigation
 * helpers clear the upgrade flag in Persistence before starting the next activity.
 */
package com.ralneza.carwashconnector.onboarding;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Button;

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
import com.ralneza.carwashconnector.BaseActivity;
import com.ralneza.carwashconnector.ErrorPopup;
import com.ralneza.carwashconnector.MobileCloudCommunication;
import com.ralneza.carwashconnector.MobileCloudListener;
import com.ralneza.carwashconnector.Persistence;
import com.ralneza.carwashconnector.R;
import com.ralneza.carwashconnector.xml.CheckCodeIncomingXMLParser;
import com.ralneza.carwashconnector.xml.CheckCodeOutgoingXML;
import com.ralneza.carwashconnector.xml.Code;
import com.ralneza.carwashconnector.xml.DeregisterCardOutgoingXML;
import com.ralneza.carwashconnector.xml.DeregisterCardIncomingXMLParser;
import com.ralneza.carwashconnector.xml.VerifyCodeOutgoingXML;

import java.util.HashMap;
import java.util.Map;

public class UpgradeFromWebcodeCI extends BaseActivity implements MobileCloudListener {
    private static final String TAG = "_UpgradeFromWebcodeCI_";
    /**
     * Request ids passed to setId so that onCommComplete can tell which XML request a reply
     * belongs to.
     */
    private static final int DEREGISTER_CODE = 1;
    private static final int CHECK_CODE = 2;

    private FirebaseFunctions mFunctions;
    private DatabaseReference mDatabase;

    /**
     * An empty string means no number is stored. In that case the XML check is skipped and its
     * completion flag is set at once.
     */
    private String webcodeCICodeNumber = "";
    /**
     * Parsed reply of the CHECK_CODE request. It stays null when no request was made or before the
     * reply arrives, and checkForWebcodeCICode treats null as nothing to upgrade.
     */
    private Code webcodeCICode = null;
    /**
     * The user's code record read in onCreate. It stays null when nobody is signed in, when the
     * read is cancelled or when no record exists, and later branches test it for an active code.
     */
    private com.ralneza.carwashconnector.database.Code code = null;


    /**
     * Join flags for the two lookups. Whichever lookup finishes second finds both flags true, so
     * the decision in checkForWebcodeCICode runs at most once per completed pair.
     */
    private boolean getCodeFromFirebaseComplete = false;
    private boolean getCodeFromWebcodeCIComplete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_upgrade_from_webcode_ci );
        mFunctions = FirebaseFunctions.getInstance();
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Read before the lookups start, because the choice at the XML branch below depends on
        // whether it is empty.
        webcodeCICodeNumber = Persistence.getCodeFromPreferences( this );

        // Stays visible while both lookups run. The warning and error paths hide it before showing
        // their dialogs.
        showProgressDialog();

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if ( user != null ) {
            // A cancelled read is counted as complete with code left null, so a database failure
            // is handled the same as having no stored record.
            mDatabase.child( "users" ).
                    child( user.getUid() ).
                    child( "code" ).
                    addListenerForSingleValueEvent(

                            new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    getCodeFromFirebaseComplete = true;
                                    code = dataSnapshot.getValue( com.ralneza.carwashconnector.database.Code.class);
                                    checkForWebcodeCICode();
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    getCodeFromFirebaseComplete = true;
                                    checkForWebcodeCICode();
                                }
                            } );
        } else {
            // Can't check firebase if no user
            getCodeFromFirebaseComplete = true;
            checkForWebcodeCICode();
        }

        // The Firebase branch above may already have called checkForWebcodeCICode, which waits
        // because this flag is still false.
        if ( !webcodeCICodeNumber.isEmpty() ) {

            String requestXML;
            // Without a stored email only the number is checked. With one, the stored email and
            // password travel with it. Both replies are parsed by the same
            // CheckCodeIncomingXMLParser in onCommComplete.
            if ( Persistence.getEmailFromPreferences( this ).isEmpty() ) {
                CheckCodeOutgoingXML checkCodeOutgoingXML = new CheckCodeOutgoingXML( webcodeCICodeNumber );
                requestXML = checkCodeOutgoingXML.toString();
            } else {
                VerifyCodeOutgoingXML verifyCodeOutgoingXML = new VerifyCodeOutgoingXML( Persistence.getEmailFromPreferences( this), Persistence.getPasswordFromPreferences( this), webcodeCICodeNumber);
                requestXML = verifyCodeOutgoingXML.toString();
            }

            MobileCloudCommunication mobileCloudCommunication = new MobileCloudCommunication();
            mobileCloudCommunication.setListener( this );
            mobileCloudCommunication.setId( CHECK_CODE );

            // Runs asynchronously. The reply comes back through onCommComplete with id CHECK_CODE,
            // which sets the second join flag.
            mobileCloudCommunication.execute( requestXML );
        } else {
            getCodeFromWebcodeCIComplete = true;
            checkForWebcodeCICode();
        }

    }

    @Override public void onStart() {
        super.onStart();
    }

    /**
     * Decides the outcome in a fixed order. An unset upgrade flag wins first, then a check reply
     * that reports an invalid code, then a missing reply. Only after those does it branch on
     * whether an email is stored.
     */
    private void checkForWebcodeCICode() {
        if ( getCodeFromFirebaseComplete && getCodeFromWebcodeCIComplete ) {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if ( !Persistence.isUpgradeFromWebcodeCI( this ) ) {
                gotoNextActivity();
                return;
            }

            // This must run before the null test below. Otherwise a reply that reports an expired
            // code would be silently skipped instead of warned about.
            if ( webcodeCICode != null && !webcodeCICode.isAValidCode() ) {
                doWebcodeCICodeNotValid();
                return;

            }

            if ( webcodeCICode == null ) {
                gotoNextActivity();
                return;
            }

            // Case example: stored number "ab12" and an active Firebase code "AB12" match ignoring
            // case, so the loaded screen opens. An active Firebase code "CD34" would instead show
            // the transfer warning.
            if ( !Persistence.getEmailFromPreferences( this).isEmpty() ) {
                // a webcode CI card and an existing user

                // is combo between existing card and existing user valid in Firebase?
                if (code != null && code.isCodeActive()) {
                    if ( webcodeCICodeNumber.equalsIgnoreCase( code.getCodeNumber() ) ) {
                        gotoPassLoadedConfirmation();
                    } else {
                        doCardTransferWarning();
                    }
                } else {
                    // no active code for this user in Firebase.
                    String webcodeCIUserName = Persistence.getEmailFromPreferences( this);
                    String webcodeCIPassword = Persistence.getPasswordFromPreferences( this);

                    // if current user = user.name then just bind the code
                    if ( user != null && webcodeCIUserName.equalsIgnoreCase( user.getEmail() ) ) {
                        bindWebcodeCICodeToUser( webcodeCICodeNumber );
                    } else {
                        // Will this combo of card & user work using existing webcode de-register process?
                        DeregisterCardOutgoingXML deregisterCardOutgoingXML = new DeregisterCardOutgoingXML( webcodeCIUserName, webcodeCIPassword, webcodeCICodeNumber );

                        MobileCloudCommunication mobileCloudCommunication = new MobileCloudCommunication();
                        mobileCloudCommunication.setListener( this );
                        mobileCloudCommunication.setId( DEREGISTER_CODE );

                        mobileCloudCommunication.execute( deregisterCardOutgoingXML.toString() );
                    }
                }
            }  else { // new user - No web code user
                // Is this a brand new user with no card?
                if ( code != null && code.isCodeActive() ) {

                    if ( webcodeCICodeNumber.equalsIgnoreCase( code.getCodeNumber()) ) {
                        // This is a cleanup situation.  We were able to complete most of the process, but not delete the
                        // webcode info from the phone.
                        gotoPassLoadedConfirmation();
                    } else {
                        doCardTransferWarning();
                    }
                } else {
                    // We have a webcodeCI Code number but no existing user and
                    // no card in our firebase database.
                    if ( !webcodeCICodeNumber.isEmpty()) {
                        // Without an active Firebase code and with a stored number, the code is
                        // bound to whichever account is currently signed in.
                        bindWebcodeCICodeToUser(webcodeCICodeNumber);
                    } else {
                        // Looks like we just need the normal flow
                        gotoNextActivity();
                    }
                }

            }

        }
    }

    /**
     * Called from the decision and from a successful deregister reply. The parameter shadows the
     * field of the same name, so the value passed in is the one that gets bound.
     */
    private void bindWebcodeCICodeToUser(String webcodeCICodeNumber ) {
        // Passing true forces a fresh ID token, so the bindUser function receives one that has not
        // expired. With nobody signed in there is no token, so the upgrade flag stays set until
        // after sign-in.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if ( user == null ) {
            hideProgressDialog();
            ErrorPopup.show( UpgradeFromWebcodeCI.this, R.string.somethingWentWrong);
            return;
        }
        user.getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(@NonNull Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();
                            // The Task that bindUser returns is not kept. Its continuation drives
                            // the next step itself.
                            bindUser(idToken, webcodeCICodeNumber, 420 ) ;

                        } else {
                            hideProgressDialog();
                            ErrorPopup.show( UpgradeFromWebcodeCI.this, R.string.somethingWentWrong);
                        }
                    }
                });
    }

    /**
     * Sends the token, code number and brand id as a map to the bindUser callable function. The
     * continuation turns the reply map into the next step: a "message" key means success and leads
     * to getCode, while an "errorMessage" key shows the invalid-code popup naming the number.
     */
    private Task<String> bindUser(String idToken, String codeNumber, int brandID ) {
        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();
        data.put("idToken", idToken );
        data.put("codeNumber", codeNumber );
        data.put("brandID", brandID );

        return mFunctions.getHttpsCallable("bindUser")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // This continuation runs on either success or failure; a failed call
                        // is told to the user like an unexpected response.
                        if ( !task.isSuccessful() ) {
                            hideProgressDialog();
                            ErrorPopup.show( UpgradeFromWebcodeCI.this, R.string.somethingWentWrong);
                            return "";
                        }
                        // Assumes the function returns a map, and a non-map reply throws here. A
                        // successful reply that has neither key falls through to the generic error
                        // popup.
                        Map<String,Object> result = (Map<String, Object>) task.getResult().getData();

                        if ( result.get("message") != null ) {
                            getCode();
                        } else if ( result.get("errorMessage") != null ) {
                            hideProgressDialog();
                            ErrorPopup.show(UpgradeFromWebcodeCI.this, R.string.codeInvalidTitle, getString( R.string.codeInvalid, codeNumber ) );
                        } else {
                            // Unexpected response
                            hideProgressDialog();
                            ErrorPopup.show( UpgradeFromWebcodeCI.this, R.string.somethingWentWrong);
                        }

                        // Missing keys are logged as -1 and as an empty string. These values only
                        // feed the debug log.
                        int errorCode = result.get("errorCode") != null ? (int) result.get("errorCode") : -1;
                        String errorMessage = result.get("errorMessage") != null ? (String) result.get("errorMessage") : "";

                        Log.d(TAG, "errorCode = " + errorCode);
                        Log.d(TAG, "errorMessage = " + errorMessage);

                        // Runs after every successful call, including the "message" path where
                        // getCode is already reading. The buttons are looked up in the current
                        // layout, so they must exist in activity_upgrade_from_webcode_ci.
                        Button scanButton = findViewById(R.id.scanQR);
                        scanButton.setEnabled(true);

                        Button enterButton = findViewById(R.id.enterNumber);
                        enterButton.setEnabled(true);

                        return "";
                    }
                });
    }



    /**
     * Rereads the record after a bind, into a local variable that shadows the field. Any stored
     * record opens the loaded screen, and a missing or cancelled read moves on. With nobody signed
     * in no read starts and no screen is opened.
     */
    private void getCode() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if ( user != null ) {
            mDatabase.child( "users" ).
                    child( user.getUid() ).
                    child( "code" ).
                    addListenerForSingleValueEvent(

                            new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    com.ralneza.carwashconnector.database.Code code = dataSnapshot.getValue( com.ralneza.carwashconnector.database.Code.class);
                                    if ( code != null ) {
                                        gotoPassLoadedConfirmation();
                                    } else {
                                        gotoNextActivity();
                                    }

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    gotoNextActivity();
                                }
                            } );
        }
    }

    /**
     * Clearing the flag first means the next run of checkForWebcodeCICode sends the user on
     * without rechecking. The branch below uses the field read in onCreate, not the record reread
     * by getCode.
     */
    private void gotoNextActivity() {
        Persistence.setUpgradeFromWebcodeCI( this, false );

        // An active code in Firebase goes straight to the loaded screen
        if ( code != null && code.isCodeActive() ) {
            gotoPassLoadedConfirmation();
        } else {
            Intent intent = new Intent(this, PassPurchasedQuery.class );
            // Clearing the task above the target and finishing this activity keeps it off the back
            // stack, so Back does not rerun the lookups.
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity( intent );
            finish();
        }
    }

    /**
     * Also clears the upgrade flag, so the stored number is not offered again once a pass counts
     * as loaded.
     */
    private void gotoPassLoadedConfirmation() {
        Persistence.setUpgradeFromWebcodeCI( this, false );

        Intent intent = new Intent(this, PassLoadedConfirmation.class );
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity( intent );
        finish();
    }

    /**
     * The dialog cannot be dismissed without its button, so the user must confirm before moving
     * on. The message changes when the account already holds an active Firebase code.
     */
    private void doWebcodeCICodeNotValid() {
        hideProgressDialog();

        AlertDialog alertDialog = new AlertDialog.Builder(UpgradeFromWebcodeCI.this).create();
        alertDialog.setTitle( R.string.cardWarningTitle );

        if ( code != null && code.isCodeActive() ) {
            alertDialog.setMessage( getString( R.string.cardWarningExpiredNewAccountHasCode, webcodeCICodeNumber ) );

        } else {
            alertDialog.setMessage( getString( R.string.cardWarningExpired, webcodeCICodeNumber ) );
        }

        alertDialog.setCancelable( false );
        alertDialog.setButton( DialogInterface.BUTTON_POSITIVE,"OK",
                new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int which) {
                        gotoNextActivity();
                    }
                });

        alertDialog.show();
    }

    private void doCannotDeregisterWarning() {
        AlertDialog alertDialog = new AlertDialog.Builder(UpgradeFromWebcodeCI.this).create();
        alertDialog.setTitle( R.string.cardTransferWarningTitle );

        // The format string receives three arguments: the stored number, the stored email and the
        // stored number again.
        String msg = getString( R.string.cardWarningCannotDeregister, webcodeCICodeNumber, Persistence.getEmailFromPreferences( this), webcodeCICodeNumber );
        alertDialog.setMessage(msg);

        alertDialog.setCancelable( false );
        alertDialog.setButton( DialogInterface.BUTTON_POSITIVE,"OK",
                new DialogInterface.OnClickListener() {
                    // Accepting leads to gotoNextActivity, which clears the upgrade flag.
                    public void onClick( DialogInterface dialog, int which) {
                        // Pretend web code CI card doesn't exist
                        gotoNextActivity();
                    }
                });

        alertDialog.show();
    }


    /**
     * Reached only from branches that have already checked that code is non-null and active, so
     * code.getCodeNumber() is safe to call here. Accepting keeps the Firebase code and opens the
     * loaded screen.
     */
    private void doCardTransferWarning() {
        hideProgressDialog();

        AlertDialog alertDialog = new AlertDialog.Builder(UpgradeFromWebcodeCI.this).create();
        alertDialog.setTitle( R.string.cardTransferWarningTitle );

        alertDialog.setMessage(
                getString( R.string.cardWarningTransfer, webcodeCICodeNumber, code.getCodeNumber(), webcodeCICodeNumber )
        );

        alertDialog.setCancelable( false );
        alertDialog.setButton( DialogInterface.BUTTON_POSITIVE,"OK",
                new DialogInterface.OnClickListener() {
                    public void onClick( DialogInterface dialog, int which) {
                        gotoPassLoadedConfirmation();
                    }
                });

        alertDialog.show();
    }


    @Override
    public void onCommComplete(int id, boolean success, String values ) {
        // On failure neither flag is set here, so for CHECK_CODE the join in checkForWebcodeCICode
        // never completes. The progress dialog is hidden and the error popup is the only outcome.
        if ( !success ) {
            hideProgressDialog();
            ErrorPopup.show(this, R.string.somethingWentWrong);
            return;
        }

        switch ( id ) {
            case DEREGISTER_CODE:
                // A successful deregister of the stored card leads to binding it to the current
                // account. A refused one shows a warning that then continues as if no stored card
                // existed.
                DeregisterCardIncomingXMLParser deregisterCardIncomingXMLParser = new DeregisterCardIncomingXMLParser(values);
                if (deregisterCardIncomingXMLParser.isSuccess()) {
                    bindWebcodeCICodeToUser(webcodeCICodeNumber);
                } else {
                    doCannotDeregisterWarning();
                }
                break;

            case CHECK_CODE:
                // Whatever getCode returns becomes webcodeCICode. A null result is treated in the
                // decision as nothing to upgrade.
                CheckCodeIncomingXMLParser checkCodeIncomingXMLParser = new CheckCodeIncomingXMLParser ( values );
                webcodeCICode = checkCodeIncomingXMLParser.getCode();
                getCodeFromWebcodeCIComplete = true;
                checkForWebcodeCICode();
                break;

        }
    }

}

// Stand-in for Firebase Cloud Functions (com.google.firebase.functions): a small working
// replacement of the app's back end. Each callable does its work on the Firebase database
// stand-in, computed from the data that the app sends, and answers "message" or "errorMessage".
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.Seed;

/**
 * The callables of brand 420. The user is the one whose ID token the auth stand-in issued; the
 * cards that the car wash system issued come from standin.Seed.
 */
public class FirebaseFunctions {
    private static final String BRAND = "420";

    private static FirebaseFunctions instance;

    /** Issued cards by number, in the shape of the app's database.Code. */
    private Map<String, Object> issuedCodes = new HashMap<>();
    private int codesMade = 0;
    private String refusal = null;
    private Exception failure = null;

    public static synchronized FirebaseFunctions getInstance() {
        if (instance == null) {
            instance = new FirebaseFunctions();
            Seed.loadOnce();
        }
        return instance;
    }

    /**
     * Replaces the issued cards (used by standin.Seed).
     */
    public synchronized void reset(Map<String, Object> issuedCodes) {
        this.issuedCodes = issuedCodes == null ? new HashMap<String, Object>() : issuedCodes;
        codesMade = 0;
        refusal = null;
        failure = null;
    }

    /**
     * Test-only: the next call is refused with this errorMessage, as the back end refuses what
     * the app cannot check.
     */
    public synchronized void refuseNextCall(String errorMessage) {
        refusal = errorMessage;
    }

    /**
     * Test-only: the next call fails with this exception, as a call does when the network or the
     * back end is down.
     */
    public synchronized void failNextCall(Exception exception) {
        failure = exception;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(this, name);
    }

    @SuppressWarnings("unchecked")
    synchronized Task<HttpsCallableResult> call(String name, Object arguments) {
        if (failure != null) {
            Exception exception = failure;
            failure = null;
            return Tasks.forException(exception);
        }
        Map<String, Object> data = (Map<String, Object>) arguments;
        String uid = FirebaseAuth.getInstance().getUidOfToken((String) data.get("idToken"));
        if (uid == null) {
            return reply("errorMessage", "Not signed in");
        }
        if (refusal != null) {
            String errorMessage = refusal;
            refusal = null;
            return reply("errorMessage", errorMessage);
        }
        DatabaseReference database = FirebaseDatabase.getInstance().getReference();
        DatabaseReference user = database.child("users").child(uid);
        DatabaseReference brand = database.child("brands").child(BRAND).child("data");
        String codeNumber = data.get("codeNumber") == null ? "" : data.get("codeNumber").toString();
        Map<String, Object> code = (Map<String, Object>) user.child("code").peek();
        boolean holdsCard = code != null && codeNumber.equals(code.get("codeNumber"));

        switch (name) {
            case "bindUser":
                if (!issuedCodes.containsKey(codeNumber)) {
                    return reply("errorMessage", "Unknown code " + codeNumber);
                }
                user.child("code").setValue(issuedCodes.get(codeNumber));
                return reply("message", "Code bound to user");

            case "removeCodeFromUser":
                if (!holdsCard) {
                    return reply("errorMessage", "You hold no code " + codeNumber);
                }
                user.child("code").setValue(null);
                return reply("message", "Code removed");

            case "updatePermittedProducts":
                if (holdsCard) {
                    List<Map<String, Object>> products = (List<Map<String, Object>>) brand.child("codeTypes")
                            .child(String.valueOf(code.get("codeTypeId"))).child("allowedProducts").peek();
                    for (Map<String, Object> product : products == null ? Collections.<Map<String, Object>>emptyList() : products) {
                        if (String.valueOf(product.get("id")).equals(String.valueOf(data.get("productID")))) {
                            user.child("code").child("productId").setValue(product.get("id"));
                            user.child("code").child("productName").setValue(product.get("friendlyName"));
                            return reply("message", "Product updated");
                        }
                    }
                }
                return reply("errorMessage", "That wash is not allowed for this code");

            case "registerLocalCode":
                List<Map<String, Object>> sites = (List<Map<String, Object>>) brand.child("sites").peek();
                boolean siteKnown = false;
                for (Map<String, Object> site : sites) {
                    siteKnown |= String.valueOf(site.get("id")).equals(data.get("siteID"));
                }
                if (codeNumber.isEmpty() || !siteKnown) {
                    return reply("errorMessage", "The code or the store number is not valid");
                }
                Map<String, Object> localCode = new HashMap<>();
                localCode.put("clientSequence", data.get("clientSequence"));
                localCode.put("siteID", data.get("siteID"));
                localCode.put("soldTimestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                localCode.put("usedTimestamp", "");
                user.child("loyalty").child("localCodes").child(codeNumber).setValue(localCode);
                return reply("message", "Code registered");

            case "redeemLoyalty":
                if (!Boolean.TRUE.equals(user.child("loyalty").child("redeem").peek())) {
                    return reply("errorMessage", "Not enough washes collected yet");
                }
                String bonusCode = makeCode("BC");
                user.child("bonusCode").child("codeNumber").setValue(bonusCode);
                user.child("loyalty").child("localCodes").setValue(null);
                user.child("loyalty").child("redeem").setValue(false);
                return reply("message", "Free wash issued", "replacementCode", bonusCode);

            case "getReplacementCode":
                boolean forBonusCode = "true".equals(String.valueOf(data.get("forBonusCode")));
                if (user.child(forBonusCode ? "bonusCode" : "code").peek() == null) {
                    return reply("errorMessage", "There is no code to replace");
                }
                return reply("message", "Replacement code issued", "replacementCode", makeCode("RC"));

            case "syncLocalCodes":
                // The used state comes from the car wash controllers, which are not here.
                return reply("message", "Local codes synced");

            default:
                // An unknown name fails with a plain Exception whose message starts with
                // NOT_FOUND, unlike Firebase, which fails with a FirebaseFunctionsException
                // carrying the NOT_FOUND code.
                return Tasks.forException(new Exception("NOT_FOUND: no function named " + name));
        }
    }

    /** A new keypad code, different on each call. */
    private String makeCode(String prefix) {
        codesMade++;
        return prefix + (100000 + codesMade);
    }

    private static Task<HttpsCallableResult> reply(String... keysAndValues) {
        Map<String, Object> result = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            result.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return Tasks.forResult(new HttpsCallableResult(result));
    }
}

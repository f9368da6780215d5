// Stand-in for Firebase Authentication (com.google.firebase.auth): a plain sign-in service whose
// accounts come from standin.Seed.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.Seed;

/**
 * Signs in by email and password, or with a Facebook or Google credential; nobody is signed in
 * after a reset.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    /** uid to account (email, password, emailVerified, providers) */
    private Map<String, Map<String, Object>> accounts = new HashMap<>();
    private FirebaseUser currentUser = null;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
            Seed.loadOnce();
        }
        return instance;
    }

    /**
     * Replaces the accounts and signs out (used by standin.Seed).
     */
    public synchronized void reset(Map<String, Map<String, Object>> accounts) {
        this.accounts = accounts == null ? new HashMap<String, Map<String, Object>>() : accounts;
        currentUser = null;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Fails on an unknown email or a wrong password.
     */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        for (Map.Entry<String, Map<String, Object>> account : accounts.entrySet()) {
            if (String.valueOf(account.getValue().get("email")).equalsIgnoreCase(email)) {
                if (!password.equals(account.getValue().get("password"))) {
                    return Tasks.forException(new Exception("The password is invalid."));
                }
                currentUser = new FirebaseUser(account.getKey(), account.getValue());
                return Tasks.forResult(new AuthResult(currentUser));
            }
        }
        return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
    }

    /**
     * Signs in the account that the credential's token was issued for; fails on any other token.
     */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        for (Map.Entry<String, Map<String, Object>> account : accounts.entrySet()) {
            if (providerToken(credential.provider, account.getKey()).equals(credential.token)) {
                currentUser = new FirebaseUser(account.getKey(), account.getValue());
                return Tasks.forResult(new AuthResult(currentUser));
            }
        }
        // The real service creates an account for a new provider user, while here only seeded
        // accounts can sign in.
        return Tasks.forException(new Exception("The supplied auth credential is malformed or has expired."));
    }

    /**
     * The token that the Facebook or Google sign-in stand-in hands out for the seed's account of
     * that provider ("facebook.com" or "google.com"), or null when there is none.
     */
    public synchronized String getProviderToken(String provider) {
        for (Map.Entry<String, Map<String, Object>> account : accounts.entrySet()) {
            if (((List<?>) account.getValue().get("providers")).contains(provider)) {
                return providerToken(provider, account.getKey());
            }
        }
        return null;
    }

    private static String providerToken(String provider, String uid) {
        return provider + "-token-" + uid;
    }

    /**
     * The uid of the account that an ID token was issued to, or null (the back end's check).
     */
    public synchronized String getUidOfToken(String idToken) {
        for (String uid : accounts.keySet()) {
            if (FirebaseUser.tokenOf(uid).equals(idToken)) {
                return uid;
            }
        }
        return null;
    }

    public void signOut() {
        currentUser = null;
    }

    /**
     * Test-only: verifies (or unverifies) the account's email on the server side; a signed-in
     * user sees it after reload().
     */
    public synchronized void setEmailVerified(String uid, boolean verified) {
        accounts.get(uid).put("emailVerified", verified);
    }
}

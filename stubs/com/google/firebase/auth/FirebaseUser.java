// Stand-in for Firebase Authentication's user (com.google.firebase.auth).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.Map;

/**
 * The signed-in account. The verified flag is read at sign-in and again by reload().
 */
public class FirebaseUser {
    private final String uid;
    private final Map<String, Object> account;
    private boolean emailVerified;

    FirebaseUser(String uid, Map<String, Object> account) {
        this.uid = uid;
        this.account = account;
        emailVerified = Boolean.TRUE.equals(account.get("emailVerified"));
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return (String) account.get("email");
    }

    @SuppressWarnings("unchecked")
    public List<String> getProviders() {
        return (List<String>) account.get("providers");
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public Task<Void> reload() {
        emailVerified = Boolean.TRUE.equals(account.get("emailVerified"));
        return Tasks.forResult(null);
    }

    /**
     * The forceRefresh argument is ignored and the token is a fixed string per uid, unlike
     * Firebase's signed, expiring ID token.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(tokenOf(uid)));
    }

    static String tokenOf(String uid) {
        return "token-" + uid;
    }

    /**
     * No email is sent.
     */
    public Task<Void> sendEmailVerification() {
        return Tasks.forResult(null);
    }
}

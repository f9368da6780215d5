// Stand-in for Firebase Authentication's credential (com.google.firebase.auth).
package com.google.firebase.auth;

/**
 * A provider's token for signInWithCredential.
 */
public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}

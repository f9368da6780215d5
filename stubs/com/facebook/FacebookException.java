// Stand-in for the Facebook SDK's exception (com.facebook).
package com.facebook;

/**
 * A failed Facebook login.
 */
public class FacebookException extends RuntimeException {
}

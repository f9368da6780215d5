/*
 * Callback that reports a finished request by its ID, a success flag and the result text.
 */
package com.ralneza.carwashconnector;

public interface MobileCloudListener {
    void onCommComplete(int requestID, boolean success, String result);
}

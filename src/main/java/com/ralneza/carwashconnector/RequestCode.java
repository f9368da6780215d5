/*
 * Integer request codes that mark Bluetooth and location enable requests.
 */
package com.ralneza.carwashconnector;

public abstract class RequestCode {
    public static final int ENABLE_BT = 1;
    public static final int ENABLE_LOCATION = 2;
}

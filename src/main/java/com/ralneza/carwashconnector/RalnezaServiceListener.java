/*
 * Notified by KeeseltronicsService when a client's write decrypts to OK.
 */
package com.ralneza.carwashconnector;

public interface RalnezaServiceListener {
    void onOkFromRalnezaConnector();
}

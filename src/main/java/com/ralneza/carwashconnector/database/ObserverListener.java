package com.ralneza.carwashconnector.database;

/**
 * Notified when the first brand data read has completed.
 * The data itself is read from BrandDataObserver.
 */

public interface ObserverListener {
    /**
     * Called once at most per start, after success or failure.
     */
    void onFirstDBReadComplete();


}

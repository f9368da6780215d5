/*
 * Holds a single integer busy value, zero until set.
 */
package com.ralneza.carwashconnector.database;

public class Carwash {
    int busy = 0;

    public int getBusy() {
        return busy;
    }

    public void setBusy(int busy) {
        this.busy = busy;
    }
}

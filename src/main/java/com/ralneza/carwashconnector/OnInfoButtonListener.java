/*
 * Callback for a tap on a list item's info button, given that item's position.
 */
package com.ralneza.carwashconnector;

public interface OnInfoButtonListener {
    void onInfoButtonClick(int itemPosition);
}

/*
 * Screen that only shows the contact layout on top of the shared base activity setup.
 */
package com.ralneza.carwashconnector;

import android.os.Bundle;

public class ContactActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
    }

}

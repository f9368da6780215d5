/*
 * Tells a signed-in user their pass is loaded. onCreate wires the next button and reads
 * users/<uid>/code once from the realtime database, and fills the code number view when that
 * record holds a Code. Tapping the button reopens the main tabs on the tab named by the incoming
 * tabNumberWhenDone extra, then closes this screen.
 */
package com.ralneza.carwashconnector.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ralneza.carwashconnector.BaseActivity;
import com.ralneza.carwashconnector.MainTabs;
import com.ralneza.carwashconnector.R;
import com.ralneza.carwashconnector.database.Code;

/**
 * Tells the user the pass is loaded and shows the code number from the database; the button opens
 * the main tabs on the tab given by the "tabNumberWhenDone" extra.
 */
public class PassLoadedConfirmation extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_loaded_confirmation);

        Button button = (Button) findViewById(R.id.next);
        button.setOnClickListener(this);

        // With no signed-in user the read is skipped, and the code number view keeps whatever the
        // layout gives it.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            // A single-value listener fires once and then detaches, so a later change to the code
            // does not update this screen.
            FirebaseDatabase.getInstance().getReference().child("users").child(user.getUid()).child("code")
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Code code = dataSnapshot.getValue(Code.class);
                            // getValue gives null when the node is absent, and the view is then
                            // left untouched.
                            if (code != null) {
                                ((TextView) findViewById(R.id.codeNumber)).setText(code.getCodeNumber());
                            }
                        }

                        // A cancelled read is ignored, so the screen simply shows no code number.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, MainTabs.class);
        // Passes on the tab number this screen was started with, or 0 when that extra is absent.
        intent.putExtra("tabNumberWhenDone", getIntent().getIntExtra("tabNumberWhenDone", 0));
        // With CLEAR_TOP, an existing main tabs screen in the task is reused and the screens above
        // it are closed, so no second copy is stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}

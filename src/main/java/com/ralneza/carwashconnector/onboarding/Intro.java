package com.ralneza.carwashconnector.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.ralneza.carwashconnector.BaseActivity;
import com.ralneza.carwashconnector.ErrorPopup;
import com.ralneza.carwashconnector.R;
import com.ralneza.carwashconnector.SplashActivity;

/**
 * The first screen for a signed-out user: signs in with email and password through FirebaseAuth,
 * then starts SplashActivity again, whose routing decides where the user goes.
 */
public class Intro extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "_Intro_";
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        mAuth = FirebaseAuth.getInstance();

        Button button = (Button) findViewById(R.id.signIn);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String email = ((EditText) findViewById(R.id.email)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.password)).getText().toString();

        if (email.isEmpty() || password.isEmpty()) {
            ErrorPopup.show(this, R.string.signInEmpty);
            return;
        }

        showProgressDialog();
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        hideProgressDialog();
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signed in");
                            Intent intent = new Intent(Intro.this, SplashActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            ErrorPopup.show(Intro.this, R.string.signInFailedTitle, R.string.signInFailed);
                        }
                    }
                });
    }
}

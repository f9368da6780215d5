package com.ralneza.carwashconnector.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralneza.carwashconnector.BaseActivity;
import com.ralneza.carwashconnector.MainTabs;
import com.ralneza.carwashconnector.R;

/**
 * Asks a user with no code whether they have bought a wash pass: yes goes on to enter the card,
 * no goes to the main tabs.
 */
public class PassPurchasedQuery extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_purchased_query);

        Button button = (Button) findViewById(R.id.yes);
        button.setOnClickListener(this);

        button = (Button) findViewById(R.id.no);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yes:
                // Both answers finish this screen, so back never returns to the question.
                startActivity(new Intent(this, HowToEnterCardQuery.class));
                finish();
                break;
            case R.id.no:
                // No tabNumberWhenDone extra is set here, unlike after a pass is loaded.
                Intent intent = new Intent(this, MainTabs.class);
                // Clears any activities above an existing MainTabs.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
}

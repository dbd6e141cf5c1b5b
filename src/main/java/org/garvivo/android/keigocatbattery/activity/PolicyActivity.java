/*
 * Shows the policy with a single agree button. Agreeing records the choice in AppPreferences,
 * starts MainActivity and closes this screen, so Back from the main screen does not return to the
 * policy.
 */
package org.garvivo.android.keigocatbattery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import org.garvivo.android.keigocatbattery.AppPreferences;
import org.garvivo.android.keigocatbattery.BaseActivity;
import org.garvivo.android.keigocatbattery.MainActivity;
import org.garvivo.android.keigocatbattery.R;

/**
 * Shown instead of the main screen until the policy is agreed.
 */
public class PolicyActivity extends BaseActivity {

    private void setupViews() {
        this.setContentView(R.layout.activity_policy);

        this.findViewById(R.id.ButtonAgree).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PolicyActivity.this.vibrate();
                // Saved before MainActivity starts, so the main screen finds the policy agreed and
                // does not send the user back here.
                AppPreferences.getInstance().setAgreedPolicy(true);
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                // Removes the policy screen from the back stack.
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupViews();
    }
}

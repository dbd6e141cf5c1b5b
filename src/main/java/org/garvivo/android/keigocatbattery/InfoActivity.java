/*
 * Shows the app's version on a screen that has a back button and a banner ad.
 */
package org.garvivo.android.keigocatbattery;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

/**
 * The app's name and version.
 */
public class InfoActivity extends BaseActivity {

    private void setupViews() {
        this.setContentView(R.layout.activity_info);

        this.findViewById(R.id.ButtonBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoActivity.this.vibrate();
                finish();
            }
        });

        TextView versionText = this.findViewById(R.id.TextVersion);
        // The version name fills the placeholder in the R.string.version format string.
        versionText.setText(getString(R.string.version, ReviewPrompt.getVersionName(this)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupViews();
        new AdBannerHelper(this).loadAd();
    }
}

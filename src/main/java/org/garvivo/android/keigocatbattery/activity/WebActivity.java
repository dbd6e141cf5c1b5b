/*
 * Shows a web page in a WebView under a title bar with a back button, taking both the page and the
 * title from the launching intent.
 */
package org.garvivo.android.keigocatbattery.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.TextView;

import org.garvivo.android.keigocatbattery.BaseActivity;
import org.garvivo.android.keigocatbattery.R;

/**
 * Shows the page given by the extra_url extra under the extra_url_title title.
 */
public class WebActivity extends BaseActivity {

    /**
     * Both values are read from the intent only once, here, so a caller has to put extra_url and
     * extra_url_title in the intent before it starts the screen.
     */
    private void setupViews() {
        this.setContentView(R.layout.activity_web);

        this.findViewById(R.id.ButtonBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.this.vibrate();
                finish();
            }
        });

        ((TextView) this.findViewById(R.id.TextTitle)).setText(getIntent().getStringExtra("extra_url_title"));
        ((WebView) this.findViewById(R.id.WebView)).loadUrl(getIntent().getStringExtra("extra_url"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupViews();
    }
}

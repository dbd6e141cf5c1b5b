/*
 * Lets the user set the system screen brightness with a seek bar that runs from 0 to 255. The bar
 * and its label start at the current system value. The new value is written to the system settings
 * only when the drag ends, after switching the brightness mode to manual. Back and the banner ad
 * work as on the other screens.
 */
package org.garvivo.android.keigocatbattery;

import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

/**
 * Screen brightness, 0 to 255. MainActivity opens it only once the write-settings permission is
 * granted.
 */
public class BrightnessActivity extends BaseActivity {
    private static final int MAX_BRIGHTNESS = 255;

    private void setupViews() {
        this.setContentView(R.layout.activity_brightness);

        this.findViewById(R.id.ButtonBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BrightnessActivity.this.vibrate();
                finish();
            }
        });

        final ContentResolver resolver = getContentResolver();
        // Falls back to 0 if the setting cannot be read.
        int brightness = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0);
        SeekBar seekBar = this.findViewById(R.id.SeekBarBrightness);
        // 255 matches the range of the system brightness setting, so a bar position is written as
        // it stands; the far right writes 255.
        seekBar.setMax(MAX_BRIGHTNESS);
        seekBar.setProgress(brightness);
        final TextView brightnessText = this.findViewById(R.id.TextBrightness);
        brightnessText.setText(brightness + "/" + MAX_BRIGHTNESS);

        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            // Written once, when the drag ends, as VolumeActivity does.
            private int progress = brightness;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only remembers the position; the label and the setting stay unchanged until
                // onStopTrackingTouch.
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The label also changes only on release, so it can lag behind the thumb while the
                // user drags; for example, it reads 100/255 until a drag that ends at 200 turns it
                // into 200/255.
                brightnessText.setText(progress + "/" + MAX_BRIGHTNESS);
                // Automatic brightness would override the value, so manual mode is set first.
                Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, progress);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupViews();
        new AdBannerHelper(this).loadAd();
    }
}

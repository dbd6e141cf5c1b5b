/*
 * Base activity that colors the status bar when it is created and swallows long presses of the
 * menu key. It also offers a short vibration that follows the user's preference in AppPreferences.
 * The other lifecycle overrides only call through to the superclass.
 */
package org.garvivo.android.keigocatbattery;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;

public class BaseActivity extends Activity {

    protected boolean isVibrationEnabled() {
        return AppPreferences.getInstance().isVibrationEnabled();
    }

    /**
     * The vibration lasts 25 ms and is skipped entirely when the preference is off.
     */
    protected void vibrate() {
        if(isVibrationEnabled()) {
            ((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(25);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionHelper.setStatusBarColor(this, R.color.statusbar_color);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = super.onKeyDown(keyCode, event);
        // The superclass still handles the event first. A long menu press is then reported as
        // consumed, whatever the superclass returned.
        if(keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
            return true;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}

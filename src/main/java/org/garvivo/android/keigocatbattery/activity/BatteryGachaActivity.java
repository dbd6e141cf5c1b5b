/*
 * Plays the capsule animation and, when it ends, makes one draw from WidgetDataStore. A won slot
 * is unlocked, shown with its image and title, and lights the badge kept in AppPreferences. Any
 * other result shows the miss text. The draw only runs from the animation-end callback, so leaving
 * before the animation ends means no draw is made.
 */
package org.garvivo.android.keigocatbattery.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import org.garvivo.android.keigocatbattery.AppPreferences;
import org.garvivo.android.keigocatbattery.ArtsGachaAnimImageView;
import org.garvivo.android.keigocatbattery.BaseActivity;
import org.garvivo.android.keigocatbattery.R;
import org.garvivo.android.keigocatbattery.WidgetDataStore;

/**
 * The capsule opens, then one draw: a new widget design or a miss. The star was spent by the
 * caller.
 */
public class BatteryGachaActivity extends BaseActivity {

    private void showResult() {
        WidgetDataStore store = WidgetDataStore.getInstance();
        TextView resultText = this.findViewById(R.id.TextResult);
        // A slot below 2 counts as a miss; only slots 2 and up are unlocked and shown.
        int slot = store.pickRandomUnlockable();
        if (slot >= 2) {
            store.unlock(slot);
            // Flags the badge so another screen can show that a new design was won.
            AppPreferences.getInstance().setKisekaeBadge(true);

            ImageView resultImage = this.findViewById(R.id.ImageResult);
            resultImage.setImageResource(store.getImageId(slot));
            // The result image only becomes visible on a win; after a miss it stays as the layout
            // leaves it.
            resultImage.setVisibility(View.VISIBLE);
            resultText.setText(getString(R.string.gacha_win, getString(store.getTitleId(slot))));
        } else {
            resultText.setText(R.string.gacha_miss);
        }
        resultText.setVisibility(View.VISIBLE);
    }

    private void setupViews() {
        this.setContentView(R.layout.activity_battery_gacha);

        this.findViewById(R.id.ButtonBack).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BatteryGachaActivity.this.vibrate();
                finish();
            }
        });

        ArtsGachaAnimImageView capsule = this.findViewById(R.id.ImageCapsule);
        // The listener is set before startAnimation, so that the end of the animation cannot come
        // before the result callback is in place.
        capsule.setOnListener(new ArtsGachaAnimImageView.OnAnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                showResult();
            }
        });
        capsule.startAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupViews();
    }
}

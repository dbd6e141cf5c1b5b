/*
 * ImageView that animates a switch between its off and on images. turnOn and turnOff reset
 * frameIndex and start a chain of postDelayed steps 250 ms apart through onFrames or offFrames,
 * stopping at index 2, about 500 ms later. A new call is ignored while a run is in progress.
 * setOnImage and setOffImage set the final image at once, with no animation.
 */
package org.garvivo.android.keigocatbattery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ArtsSwitchImageView extends ImageView {
    /**
     * The animation never draws index 0; its first step draws index 1, so the view keeps its
     * current image for the first 250 ms.
     */
    private static final int onFrames[] = {
            R.drawable.btn_switch_off,
            R.drawable.btn_switch_01,
            R.drawable.btn_switch_on
    };

    private static final int offFrames[] = {
            R.drawable.btn_switch_on,
            R.drawable.btn_switch_01,
            R.drawable.btn_switch_off
    };

    private int frameIndex = 0;
    private boolean animating = false;

    public ArtsSwitchImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    private void animateToOn() {
        ThreadDispatcher.postDelayed(new ThreadDispatcher.DelayedTask() {
            @Override
            public void execute() {

                frameIndex++;
                setImageResource(onFrames[frameIndex]);
                // Index 2 is the last entry, so the chain ends on the final switch image.
                if (frameIndex >= 2) {
                    animating = false;
                    return;
                }

                setImageResource(onFrames[frameIndex]);
                animateToOn();
            }
        }, 250);
    }

    private void animateToOff() {
        ThreadDispatcher.postDelayed(new ThreadDispatcher.DelayedTask() {
            @Override
            public void execute() {

                frameIndex++;
                setImageResource(offFrames[frameIndex]);
                if (frameIndex >= 2) {
                    animating = false;
                    return;
                }

                setImageResource(offFrames[frameIndex]);
                animateToOff();
            }
        }, 250);
    }

    public void setOffImage() {
        setImageResource(R.drawable.btn_switch_off);
    }

    public void setOnImage() {
        setImageResource(R.drawable.btn_switch_on);
    }

    public void turnOn() {
        if (animating == false) {
            frameIndex = 0;
            animating = true;
            animateToOn();
        }
    }

    public void turnOff() {
        if (animating == false) {
            frameIndex = 0;
            animating = true;
            animateToOff();
        }
    }
}

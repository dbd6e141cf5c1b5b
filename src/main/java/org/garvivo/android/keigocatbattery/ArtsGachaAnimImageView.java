/*
 * ImageView that plays a capsule animation. startAnimation draws frame 0, and nextFrame then
 * schedules one step every 200 ms through ThreadDispatcher.postDelayed until index 10. At that
 * point it clears animating and calls the listener, if one is set. Calls to startAnimation while a
 * run is in progress are ignored.
 */
package org.garvivo.android.keigocatbattery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ArtsGachaAnimImageView extends ImageView {
    /**
     * There are eleven entries, so index 10 is valid. Repeated entries hold an image for several
     * steps; img_capsule_01 fills indexes 0 to 5, about 1.2 s.
     */
    private static final int capsuleFrames[] = {
            R.drawable.img_capsule_01,
            R.drawable.img_capsule_01,
            R.drawable.img_capsule_01,
            R.drawable.img_capsule_01,
            R.drawable.img_capsule_01,
            R.drawable.img_capsule_01,
            R.drawable.img_capsule_02,
            R.drawable.img_capsule_03,
            R.drawable.img_capsule_04,
            R.drawable.img_capsule_04,
            R.drawable.img_capsule_04
    };

    private int frameIndex = 0;
    private boolean animating = false;
    private OnAnimationEndListener listener = null;

    public ArtsGachaAnimImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    private void nextFrame() {
        ThreadDispatcher.postDelayed(new ThreadDispatcher.DelayedTask() {
            @Override
            public void execute() {
                frameIndex++;
                setImageResource(capsuleFrames[frameIndex]);
                // Stops at index 10, the last frame, about 2000 ms after startAnimation.
                if (frameIndex >= 10) {
                    animating = false;
                    if (listener != null) {
                        listener.onAnimationEnd();
                    }
                    return;
                }

                setImageResource(capsuleFrames[frameIndex]);
                nextFrame();
            }
        }, 200);
    }

    public void startAnimation() {
        if (animating == false) {
            frameIndex = 0;
            animating = true;

            setImageResource(capsuleFrames[frameIndex]);
            nextFrame();
        }
    }

    public void setOnListener(OnAnimationEndListener listener) {
        this.listener = listener;
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }
}

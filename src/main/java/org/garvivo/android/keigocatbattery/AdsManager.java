/*
 * Holds one SoundPool for the whole app, reached through the single INSTANCE, and plays one of
 * four raw voice clips by index. init must run before any playVoice call can be heard: until then,
 * and again after release, soundPool is null and play does nothing. playVoiceDefault and
 * playVoice1 to playVoice3 pass 0 to 3, which index clipResIds and soundIds alike.
 */
package org.garvivo.android.keigocatbattery;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Plays the characters' voice clips; callers only reach it while sound is on.
 */
public class AdsManager {

    private static final int[] clipResIds = {
            R.raw.voice_default, R.raw.voice_1, R.raw.voice_2, R.raw.voice_3
    };

    private static final AdsManager INSTANCE = new AdsManager();

    private SoundPool soundPool = null;
    /**
     * Holds the sample ids that load returned, in the same order as clipResIds, so one clip index
     * serves both arrays.
     */
    private final int[] soundIds = new int[clipResIds.length];

    protected AdsManager() {
    }

    public static synchronized AdsManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // The pool allows one stream, so no two clips ever sound together.
        soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(attributes).build();
        for (int i = 0; i < clipResIds.length; i++) {
            soundIds[i] = soundPool.load(context, clipResIds[i], 1);
        }
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
            // Cleared so that later play calls are skipped, and so that a second release does
            // nothing.
            soundPool = null;
        }
    }

    private void play(int clip) {
        if (soundPool != null) {
            // Full volume on both channels, priority 1, no loop, normal speed.
            soundPool.play(soundIds[clip], 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    public void playVoiceDefault() {
        play(0);
    }

    public void playVoice1() {
        play(1);
    }

    public void playVoice2() {
        play(2);
    }

    public void playVoice3() {
        play(3);
    }
}

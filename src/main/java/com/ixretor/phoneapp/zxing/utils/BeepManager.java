/*
 * Plays a short beep on the music stream each time playBeep is called. The ToneGenerator is
 * created on first use and released by close; a playBeep after close creates a new one.
 */
package com.ixretor.phoneapp.zxing.utils;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays a short beep when a code has been read.
 */
public class BeepManager {

    private static final int BEEP_MS = 150;

    private ToneGenerator toneGenerator;

    public BeepManager(Activity activity) {
        // The activity's volume keys then change the music stream, the same stream the beep plays
        // on.
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public synchronized void playBeep() {
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        }
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
    }

    public synchronized void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }
}

/*
 * Plays short tones on the notification stream through one ToneGenerator, created on first use and
 * shared by both sounds. The public methods only choose the tone and its length and hand them to
 * play.
 */
package com.valravex.app.managers;

import android.media.ToneGenerator;

/**
 * Short sounds of the chat screen: the check when a sent message is confirmed and the beep when a
 * voice note starts recording. Silent while the app's sounds are turned off in the settings.
 */
public class AudioManager {

    private static final int VOLUME = 50;
    private static final int CHECK_DURATION_MS = 150;
    private static final int RECORD_DURATION_MS = 200;

    private static ToneGenerator sToneGenerator;

    public static void playCheck() {
        play(ToneGenerator.TONE_PROP_ACK, CHECK_DURATION_MS);
    }

    public static void playRecord() {
        play(ToneGenerator.TONE_PROP_BEEP, RECORD_DURATION_MS);
    }

    /**
     * Synchronized so two threads cannot both create the generator. The generator is created only
     * when a sound is actually played with sounds enabled, at volume 50 on ToneGenerator's 0–100
     * scale.
     */
    private static synchronized void play(int tone, int durationMs) {
        if (SettingsManager.getAppSoundEnabled()) {
            if (sToneGenerator == null) {
                sToneGenerator = new ToneGenerator(android.media.AudioManager.STREAM_NOTIFICATION, VOLUME);
            }
            sToneGenerator.startTone(tone, durationMs);
        }
    }
}

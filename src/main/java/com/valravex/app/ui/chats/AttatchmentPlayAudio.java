/*
 * Plays one audio file through a MediaPlayer and passes the player's completion event on to an
 * optional listener. A null player means playback is stopped or was never started. Pause, resume,
 * position and duration all check for that null state first. stopPlaying releases the player and
 * clears it, so startPlaying must run again before the other controls have any effect.
 */
package com.valravex.app.ui.chats;

import android.media.MediaPlayer;

import com.torravio.android.utils.logging.LogD;

import java.io.IOException;

public class AttatchmentPlayAudio implements MediaPlayer.OnCompletionListener {

    private static final String TAG = AttatchmentPlayAudio.class.getSimpleName();

    private MediaPlayer mPlayer;
    private String pathMediaFile;
    private CompletionMediaPlayerListener completionMediaPlayerListener;

    public AttatchmentPlayAudio(String pathMediaFile, CompletionMediaPlayerListener completionMediaPlayerListener) {
        this.pathMediaFile = pathMediaFile;
        this.completionMediaPlayerListener = completionMediaPlayerListener;
    }

    public void startPlaying() {
        // Every call creates a new player and replaces the field. A previous player is released
        // only through stopPlaying.
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(pathMediaFile);
            mPlayer.prepare();
            mPlayer.start();
            mPlayer.setOnCompletionListener(this);
        } catch (IOException e) {
            LogD.e(TAG, "prepare() failed");
        }
    }

    public void pausePlaying() {
        if (isInitialized()) {
            mPlayer.pause();
        }
    }

    public void resumePlaying() {
        if (isInitialized()) {
            mPlayer.start();
        }
    }

    public void stopPlaying() {
        if (isInitialized()) {
            mPlayer.release();
        }
        // The field is cleared even when it was already null, so repeated stops are harmless.
        // Afterwards isInitialized is false, and the getters return 0.
        mPlayer = null;
    }

    /**
     * Returns 0 ms when there is no player, so a progress display can be read before start or
     * after stop.
     */
    public int getCurrentPositionMedia() {
        if (!isInitialized()) {
            return 0;
        } else {
            return mPlayer.getCurrentPosition();
        }
    }

    public int getDurationMedia() {
        if (!isInitialized()) {
            return 0;
        }

        return mPlayer.getDuration();
    }

    public boolean isPlaying() {
        return mPlayer == null ? false : mPlayer.isPlaying();
    }

    public boolean isInitialized() {
        return mPlayer != null;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // A null listener is allowed, and completion is then ignored.
        if (completionMediaPlayerListener != null) {
            completionMediaPlayerListener.onCompletion();
        }
    }

    public interface CompletionMediaPlayerListener {
        void onCompletion();
    }

}

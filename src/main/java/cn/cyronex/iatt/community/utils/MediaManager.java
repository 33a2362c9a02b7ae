/*
 * Plays one audio file at a time through a single shared MediaPlayer. playSound releases any
 * current player before it builds a new one, and release also runs on a playback error. The screen
 * can call release to stop a clip that is playing.
 */
package cn.cyronex.iatt.community.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 语音播放. Only one clip plays at a time; release stops it and frees the player.
 */
public class MediaManager {
    private static MediaPlayer mMediaPlayer;

    public static void playSound(String path, MediaPlayer.OnCompletionListener onCompletionListener) {
        // Releasing first stops whatever clip is playing, so starting a second voice message cuts
        // off the first.
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                return false;
            }
        });
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(onCompletionListener);
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}

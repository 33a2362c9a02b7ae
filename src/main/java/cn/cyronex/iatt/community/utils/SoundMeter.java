package cn.cyronex.iatt.community.utils;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 录音. Records the microphone as AMR into <dir>/<fileName>. getAmplitude gives the loudest level
 * since the last call, scaled to about 0..12 (the chat maps it to five volume icons).
 */
public class SoundMeter {
    private static final double EMA_FILTER = 2700.0;
    private String dir;
    private MediaRecorder mRecorder;

    public SoundMeter(String dir) {
        this.dir = dir;
    }

    public void start(String fileName) {
        if (mRecorder != null)
            return;
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(dir + "/" + fileName);
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
    }

    public void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // 录音时间太短时 stop 会抛出异常
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    public double getAmplitude() {
        if (mRecorder != null)
            return mRecorder.getMaxAmplitude() / EMA_FILTER;
        return 0;
    }
}

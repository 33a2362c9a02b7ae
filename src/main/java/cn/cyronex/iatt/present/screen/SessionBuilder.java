/*
 * Process-wide holder of the screen-casting settings. Setters return the same instance so they can
 * chain, and readers get back only the projection and the video quality. Values persist between
 * sessions until overwritten.
 */
package cn.cyronex.iatt.present.screen;

import android.content.Context;
import android.media.projection.MediaProjection;

import cn.cyronex.iatt.present.screen.video.VideoQuality;

/**
 * 投屏会话的设置(编码器、屏幕录制权限、视频参数)。ToolActivity 设置，ScreenCaptureService 读取。
 */
public class SessionBuilder {
    private static SessionBuilder instance;

    private Context context;
    private int orientation;
    // 0 无音频；1 H.264
    private int audioEncoder;
    private int videoEncoder;
    private MediaProjection mediaProjection;
    /**
     * Null until setVideoQuality is called, so a reader that runs earlier sees null.
     */
    private VideoQuality videoQuality;

    private SessionBuilder() {
    }

    /**
     * Lazy and synchronized, so every caller gets the one instance and sees values set by earlier
     * callers.
     */
    public static synchronized SessionBuilder getInstance() {
        if (instance == null) {
            instance = new SessionBuilder();
        }
        return instance;
    }

    public SessionBuilder setPreviewOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    public SessionBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public SessionBuilder setAudioEncoder(int audioEncoder) {
        this.audioEncoder = audioEncoder;
        return this;
    }

    public SessionBuilder setVideoEncoder(int videoEncoder) {
        this.videoEncoder = videoEncoder;
        return this;
    }

    public SessionBuilder setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
        return this;
    }

    public SessionBuilder setVideoQuality(VideoQuality videoQuality) {
        this.videoQuality = videoQuality;
        return this;
    }

    public MediaProjection getMediaProjection() {
        return mediaProjection;
    }

    public VideoQuality getVideoQuality() {
        return videoQuality;
    }
}

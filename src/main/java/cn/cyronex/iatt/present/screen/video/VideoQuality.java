/*
 * Plain holder of casting video parameters in public mutable fields.
 */
package cn.cyronex.iatt.present.screen.video;

/**
 * 投屏视频参数：宽、高、帧率、码率(bit/s)，以及建虚拟屏幕时用的 dpi。
 */
public class VideoQuality {
    public int resX;
    public int resY;
    public int framerate;
    public int bitrate;
    public int dpi;

    public VideoQuality(int resX, int resY, int framerate, int bitrate, int dpi) {
        this.resX = resX;
        this.resY = resY;
        this.framerate = framerate;
        this.bitrate = bitrate;
        this.dpi = dpi;
    }

    @Override
    public String toString() {
        // Example: new VideoQuality(1280, 720, 30, 2000000, 320) prints 1280x720 30fps 2000000bps
        // dpi320.
        return resX + "x" + resY + " " + framerate + "fps " + bitrate + "bps dpi" + dpi;
    }
}

/*
 * Bound service whose creation reads the rtsp_port preference (default "1234") and the video
 * settings held by SessionBuilder, and logs them. The log also notes when no MediaProjection has
 * been set.
 */
package cn.cyronex.iatt.present.screen;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import cn.cyronex.iatt.present.screen.video.VideoQuality;

/**
 * 投屏服务：ToolActivity 绑定后，按 SessionBuilder 的设置在 rtsp_port 端口把手机屏幕以 RTSP 推给教室电脑。
 *
 * Stand-in(替身)：屏幕采集、H.264 编码和 RTSP 推流是设备和编码器的事，这里不做。本服务只读出端口和
 * 视频参数、记一条日志，并保持运行到被停止。
 */
public class ScreenCaptureService extends Service {
    private static final String TAG = "ScreenCaptureService";
    /**
     * The binder carries no methods; binding only ties the service's lifetime to the component
     * that binds it.
     */
    private final MyBinder binder = new MyBinder();

    public class MyBinder extends Binder {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String port = PreferenceManager.getDefaultSharedPreferences(this).getString("rtsp_port", "1234");
        VideoQuality quality = SessionBuilder.getInstance().getVideoQuality();
        // A null VideoQuality is logged as "null" through string concatenation rather than
        // throwing.
        Log.i(TAG, "投屏(替身) rtsp 端口 " + port + "，视频 " + quality
                + (SessionBuilder.getInstance().getMediaProjection() == null ? "，无录屏权限" : ""));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "投屏(替身)停止");
        super.onDestroy();
    }
}

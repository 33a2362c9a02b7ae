/*
 * Reacts to connectivity broadcasts. When the active network is connected, it posts
 * ChangeEvent(10) on EventBus from MainActivity's thread pool.
 */
package cn.cyronex.iatt.main.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.cyronex.iatt.main.MainActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络变化广播：网络连上时通知同步线程
 */
public class WifiReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Nothing is sent while no network is active, or before MainActivity has created its
        // executor, so a change at that time is dropped.
        if (info != null && info.isConnected() && MainActivity.executorService != null) {
            // 在线程池中发送，接收方会等待同步线程的锁，不能阻塞主线程
            MainActivity.executorService.execute(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new ChangeEvent(10));
                }
            });
        }
    }
}

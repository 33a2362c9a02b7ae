package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * Plain stand-in for Tencent X5's QbSdk (a browser engine that downloads its core from its maker's
 * servers at run time, which cannot happen here). initX5Environment does nothing, so the app keeps
 * using the system WebView.
 */
public class QbSdk {

    public interface PreInitCallback {
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
    }
}

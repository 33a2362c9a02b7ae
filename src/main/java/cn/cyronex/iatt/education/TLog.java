/*
 * Thin wrappers over android.util.Log that skip empty messages and, in the two-argument forms,
 * empty tags. They write nothing once DEBUG is false, and the one-argument forms log under the
 * fixed tag superFileLog.
 */
package cn.cyronex.iatt.education;

import android.text.TextUtils;
import android.util.Log;

public final class TLog {
    /**
     * Read on every call, so setting it false silences all six methods at once.
     */
    private static boolean DEBUG = true;
    private static final String LOG_TAG = "superFileLog";

    private TLog() {
    }

    public static void d(String log) {
        if (DEBUG && !TextUtils.isEmpty(log)) {
            Log.d(LOG_TAG, "" + log);
        }
    }

    public static void d(String tag, String log) {
        if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(log)) {
            Log.d(tag, "" + log);
        }
    }

    public static void e(String log) {
        if (DEBUG && !TextUtils.isEmpty(log)) {
            Log.e(LOG_TAG, "" + log);
        }
    }

    public static void e(String tag, String log) {
        if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(log)) {
            Log.e(tag, "" + log);
        }
    }

    public static void i(String log) {
        if (DEBUG && !TextUtils.isEmpty(log)) {
            Log.i(LOG_TAG, "" + log);
        }
    }

    public static void i(String tag, String log) {
        if (DEBUG && !TextUtils.isEmpty(tag) && !TextUtils.isEmpty(log)) {
            Log.i(tag, "" + log);
        }
    }
}

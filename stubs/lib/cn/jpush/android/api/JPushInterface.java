package cn.jpush.android.api;

import android.content.Context;

/**
 * Plain stand-in for JPush's JPushInterface (a push service, not served on Maven Central).
 * It only lets the app's calls run: no push connection is made here. Push messages reach the app's
 * receiver as the broadcast "cn.jpush.android.intent.MESSAGE_RECEIVED" that such a service sends.
 */
public class JPushInterface {

    private static String registrationId;

    public static void init(Context context) {
        // No push service in this build; the id names this installation.
        if (registrationId == null) {
            registrationId = "local-" + context.getPackageName();
        }
    }

    public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
    }

    public static void setLatestNotificationNumber(Context context, int maxNum) {
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }
}

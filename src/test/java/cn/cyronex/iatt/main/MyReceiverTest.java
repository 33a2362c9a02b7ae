/*
 * Sends push broadcasts in the form the JPush SDK delivers and checks the notification the app's
 * receiver posts. A first ANSWER push for a lesson that is already synced must open that lesson's
 * act list in marking mode and set Lesson.current. The loop then sends pushes that cannot be
 * matched and checks that each one opens MainActivity instead. Every notification uses id 1, so
 * each new one replaces the last.
 */
package cn.cyronex.iatt.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import cn.cyronex.iatt.education.ActListActivity;
import cn.cyronex.iatt.education.bean.Lesson;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyReceiverTest extends AppTestBase {

    /** J6: a pushed "ANSWER" message becomes a notification that opens that lesson's marking list; an answer of a
     *  course not on the phone, a push of another type or one without extra opens the app */
    @Test
    public void answerPushOpensMarking() throws Exception {
        loginAndStart("T1001", "123456");
        final ShadowNotificationManager nm = shadowOf((NotificationManager) iApp.getSystemService(Context.NOTIFICATION_SERVICE));
        // The push names lesson L1012 of course C101, so the test waits until the background sync
        // has loaded both before sending it.
        waitFor("lessons", () -> cn.cyronex.iatt.main.bean.DataModule.instance.getCourse("C101") != null
                && cn.cyronex.iatt.main.bean.DataModule.instance.getCourse("C101").getLesson("L1012", iApp.getEachDBManager()) != null);

        Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        push.putExtra("cn.jpush.android.TITLE", "高等数学");
        push.putExtra("cn.jpush.android.MESSAGE", "");
        push.putExtra("cn.jpush.android.EXTRA", "{\"type\":\"ANSWER\",\"lessonId\":\"L1012\",\"courseId\":\"C101\"}");
        iApp.sendBroadcast(push);
        waitFor("notification", () -> nm.size() == 1);

        // The loop below reads id 1 again, so it relies on later notifications reusing that id.
        Notification n = nm.getNotification(1);
        assertEquals("学生提交了习题答案", n.tickerText.toString());
        assertEquals("学生上传了习题的答案，请尽快批阅", shadowOf(n).getContentText().toString());
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ActListActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("mark", target.getStringExtra("state"));
        // The receiver also sets the static current lesson, and the marking list is opened for
        // that lesson.
        assertEquals("L1012", Lesson.current.getLessonId());

        // The three fallbacks are an unknown course C900, a type other than ANSWER, and no extra
        // at all (null).
        for (String extra : new String[]{"{\"type\":\"ANSWER\",\"lessonId\":\"L9001\",\"courseId\":\"C900\"}", "{\"type\":\"NOTICE\"}", null}) {
            // The count stays at one, so the wait spots a replacement by comparing against the old
            // notification object.
            final Notification last = nm.getNotification(1);
            iApp.sendBroadcast(push.putExtra("cn.jpush.android.EXTRA", extra));
            waitFor("notification for " + extra, () -> nm.getNotification(1) != last);
            assertEquals(MainActivity.class.getName(), shadowOf(nm.getNotification(1).contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }
}

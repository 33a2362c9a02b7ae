/*
 * Turns received push message broadcasts into a system notification. onReceive caches the
 * notification manager and application on first use, ignores registration broadcasts, and for
 * received messages builds the notification on MainActivity's shared pool, so nothing is shown
 * until that pool exists. Each notification uses a fixed id, so a new one replaces the last, and
 * tapping it opens the screen chosen from the message's JSON extra.
 */
package cn.cyronex.iatt.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.ActListActivity;
import cn.cyronex.iatt.education.bean.Course;
import cn.cyronex.iatt.education.bean.Lesson;
import cn.cyronex.iatt.main.bean.DataModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * Fetched on the first broadcast and kept for later calls on this instance.
	 */
	private NotificationManager nm;
	private IatApplication iApp;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (nm == null) {
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		if (iApp == null) {
			iApp = (IatApplication) context.getApplicationContext();
		}

		// Captured by the background task below.
		Bundle bundle = intent.getExtras();

		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			// 注册事件不做处理
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			receivingNotification(context, bundle);
		}
	}

	private void receivingNotification(final Context context, final Bundle bundle) {

		Runnable task = new Runnable() {
			@Override
			public void run() {
				String title = bundle.getString("cn.jpush.android.TITLE");
				bundle.getString("cn.jpush.android.MESSAGE");
				// A missing extra defaults to "{}", which parses to an empty object and leaves the
				// target at MainActivity.
				String extra = bundle.getString("cn.jpush.android.EXTRA", "{}");
				Intent mainIntent = new Intent(context, MainActivity.class);
				/* 构造一个通知 */
				Notification.Builder builder = new Notification.Builder(context);
				builder.setSmallIcon(R.mipmap.ic_launcher);// 设置该 icon 是必须的，否则下拉通知不会出现任何内容
				try {
					JSONObject jsonObject = new JSONObject(extra);
					// Only "ANSWER" messages get a target of their own. It is the lesson's activity
					// list in "mark" state when the course and lesson resolve locally, else
					// MainActivity, which every other message opens. Course.current and
					// Lesson.current are set as a side effect.
					if (jsonObject.optString("type").equals("ANSWER")) {
						builder.setTicker("学生提交了习题答案");
						builder.setContentTitle(title);
						// optString yields "" for a missing key, and that empty id is passed to
						// the lookups as is.
						String lessonId = jsonObject.optString("lessonId");
						String courseId = jsonObject.optString("courseId");
						builder.setContentText("学生上传了习题的答案，请尽快批阅");
						/* 得到课程 */
						if (DataModule.instance != null) {
							// When DataModule is not initialized, Course.current keeps whatever
							// value it held before.
							Course.current = DataModule.instance.getCourse(courseId);
						}
						/* 得到课节 */
						if (Course.current != null && iApp != null) {
							Lesson.current = Course.current.getLesson(lessonId, iApp.getEachDBManager());
						} else {
							Lesson.current = null;
						}
						if (Lesson.current != null) {
							mainIntent = new Intent(context, ActListActivity.class);
							mainIntent.putExtra("state", "mark");
						} else {
							mainIntent = new Intent(context, MainActivity.class);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				/* 跳转靶子为课程详情界面 */
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, mainIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				builder.setContentIntent(pendingIntent); // 在这设置当用户在通知上点击事件时跳转的意图。
				builder.setAutoCancel(true);
				Notification notification = builder.build();
				// Fixed id 1: a new message replaces the notification on screen rather than adding
				// another.
				nm.notify(1, notification); // 通知id为1

			}
		};
		// Null until MainActivity.initView has run in this process; until then a message produces
		// no notification.
		if (MainActivity.executorService != null) {
			MainActivity.executorService.execute(task);
		}
	}
}

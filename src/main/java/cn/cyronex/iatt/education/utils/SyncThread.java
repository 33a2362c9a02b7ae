/*
 * Runs as a background thread that keeps pulling timetable data from a school server over HTTP and
 * passes each JSON reply to DataModule. On each pass, run checks the network, the server address
 * and the stored teacher id and password. It then compares, for periods, classrooms, terms,
 * courses and lessons in turn, the time since the last sync against a configured refresh interval,
 * and finally drains the application's queue of lessons whose acts must be fetched. downData
 * returns the reply's "code" value or -1: -9 triggers invalidlogin and a 2 s retry, and -1 a 10 s
 * pause, both restarting the pass from the top.
 */
package cn.cyronex.iatt.education.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import cn.cyronex.iatt.education.bean.Lesson;
import cn.cyronex.iatt.education.bean.SyncTime;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.bean.DataModule;
import cn.cyronex.iatt.main.utils.MyHttpUtils;
import cn.cyronex.iatt.main.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncThread extends Thread {
	private IatApplication iApp;
	/**
	 * Used to look up the connectivity service and handed to each DataModule update; downData
	 * skips those updates when it is null.
	 */
	private Activity context;

	public SyncThread(IatApplication iApp, Activity context){

		this.iApp = iApp;
		this.context = context;

	}


	/**
	 * Returns false when there is no active network, otherwise whatever the active network reports
	 * as available.
	 */
	private boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) context.
				getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isConnected = false;
		if (manager.getActiveNetworkInfo() != null) {
			isConnected = manager.getActiveNetworkInfo().isAvailable();
		}
		return isConnected;
	}
	
	/**
	 * Issues a GET to urlStr and returns the reply's "code" field, or -1 on a non-200 status, an
	 * IOException or a JSONException. When code is 0 and context is set, type picks the DataModule
	 * update: 3 term, 5 period, 7 classroom, 9 course, 11 lesson, 12 act.
	 */
	private int downData(String urlStr, int type,  Lesson update) {
		HttpURLConnection conn = null;
		InputStream is= null;
		BufferedReader reader;
		String line ;
	    String json = "";
	    int code = -1;
		try{
			URL url = new URL(urlStr);
			conn  = (HttpURLConnection) url.openConnection();
			if(conn!=null){
				conn.setConnectTimeout(5000);
				conn.setRequestProperty("Content-Type", "text/xml");
				conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
				// The stored session is sent as the cookie only when it is non-empty, so an
				// unauthenticated request is still made without it.
				if(Utils.isNoEmpty(iApp.getmSession())){
					conn.setRequestProperty("Cookie", iApp.getmSession());
				}
				conn.setRequestProperty("Charset", "UTF-8");
				conn.connect();

				if(200 == conn.getResponseCode()){
					is = conn.getInputStream();

					reader =new BufferedReader(new InputStreamReader(is,"UTF-8"));
					while((line=reader.readLine())!=null){
						if (line.length()>0) {
							// Non-empty lines are trimmed and joined with no separator into a
							// single string before parsing.
							json += line.trim();
						}
					}

					JSONObject res = new JSONObject(json);
					if(res.getInt("code")==0){
						if(context != null){
							if (type == 3) {
                                DataModule.instance.updateTerm(json, context);
                            } else if(type == 5) {
                                DataModule.instance.updatePeriod(json, context);
                            } else if(type == 7){//classroom
                                DataModule.instance.updateClassroom(json, context);
                            }else if(type == 9){
                                DataModule.instance.updateCourse(json, context);
                            } else if(type == 11){//lesson
                                // The lesson update runs while holding DataModule.instance's
                                // monitor, so other code synchronizing on that object waits until
                                // it finishes.
                                synchronized (DataModule.instance) {
                                    DataModule.instance.updateLesson(json, context);
                                }
                            }else if(type == 12){//act
                                DataModule.instance.updateAct(json,update, context, iApp.getUserDataPath());
                                // Removing the lesson after a successful act update is what lets
                                // the drain loop in run advance to the next queued lesson.
                                iApp.getUpdates().remove(update);
                            }
						}
					}
					// If the reply has no "code", the getInt above has already thrown, and -1 is
					// returned.
					code = res.getInt("code");
				}
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Only the stream is closed here; disconnect is reached only on the non-exception
			// path.
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
		}
        return code;
	}
	
	/**
	 * Scans every stored sync time, and the last entry matching both ids wins; with no match it
	 * returns 0, so the refresh test in run always passes and the request asks for everything
	 * since 0.
	 */
	private long getLastSyncTime(int dataId, String termId){
		List<SyncTime> syncTimes = iApp.getSyncTimes();
		long lastSyncTime = 0;
		for(int i = 0; i < syncTimes.size(); i ++){
			if(syncTimes.get(i).getDataId() == dataId && syncTimes.get(i).getTermId().equals(termId)){
				lastSyncTime = syncTimes.get(i).getLastSyncTime();
			}
		}
		return lastSyncTime;
	}

	/**
	 * Starts a fresh login with empty callbacks; run does not wait for the outcome but sleeps 2 s
	 * and retries the pass.
	 */
	private void invalidlogin() {
        MyHttpUtils.getInstance().onlyLogin(iApp, context, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailed() {

            }
        });
	}

	@Override
	public void run() {
		// The label lets the act-queue loop abandon the whole pass and start again from the top.
		mainLoop:
		while(!isInterrupted()){

            try {

                // Waits 10 s and rechecks when offline, when server address or teacher credentials
                // are empty, or while isBgLesson is true.
                if(!isNetworkConnected() || !Utils.isNoEmpty(iApp.getSchoolIp()) || !Utils.isNoEmpty(iApp.getLastTeaId()) || !Utils.isNoEmpty(iApp.getLastTeaPwd()) || iApp.isBgLesson()){
                    synchronized (this) {
                        sleep(10000);
                    }
                    continue;
                }

                try {
				long curren_time = System.currentTimeMillis();
				int res = -1;
				// A category is fetched when now minus its last sync plus the timeout exceeds its
				// refresh interval, e.g. last sync 100 ago, timeout 5, refresh 60: 105 > 60, so it
				// syncs. Sync-time ids and downData types differ: period uses id 3 and type 5,
				// classroom 1 and 7, term 5 and 3, course 2 and 9, lesson 6 and 11.
				if (curren_time - getLastSyncTime(3, "common")+iApp.getSysConfig().getTimeOut() > iApp.getSysConfig().getPeriodRefresh()) {
                    res = downData(String.format("http://%s/teacher/syncPeriod?last_sync_time=%s", iApp.getSchoolIp(), getLastSyncTime(3, "common")), 5, null);
                    // Only -9 and -1 stop the pass; other non-zero codes fall through to the next
                    // category without updating anything.
                    if(res == -9){
                        invalidlogin();
                        synchronized (this) {
                            sleep(2000);
                        }
                        continue;
                    }else if(res == -1){
                        synchronized (this) {
                            sleep(10000);
                        }
                        continue;
                    }

				}

				if (curren_time - getLastSyncTime(1, "common")+iApp.getSysConfig().getTimeOut() > iApp.getSysConfig().getClassRoomRefresh()) {
					res = downData(String.format("http://%s/teacher/syncClassroom?last_sync_time=%s", iApp.getSchoolIp(), getLastSyncTime(1, "common")), 7, null);
                    if(res == -9){
                        invalidlogin();
                        synchronized (this) {
                            sleep(2000);
                        }
                        continue;
                    }else if(res == -1){
                        synchronized (this) {
                            sleep(10000);
                        }
                        continue;
                    }
				}

				if (curren_time - getLastSyncTime(5, "common") + iApp.getSysConfig().getTimeOut() > iApp.getSysConfig().getTermRefresh()) {
					res = downData(String.format("http://%s/teacher/syncTerm?last_sync_time=%s", iApp.getSchoolIp(), getLastSyncTime(5, "common")), 3, null);
                    if(res == -9){
                        invalidlogin();
                        synchronized (this) {
                            sleep(2000);
                        }
                        continue;
                    }else if(res == -1){
                        synchronized (this) {
                            sleep(10000);
                        }
                        continue;
                    }
				}

				// Courses and lessons are per term, so they are skipped while the current term id
				// is null or blank.
				if (curren_time - getLastSyncTime(2, iApp.getTermId())+iApp.getSysConfig().getTimeOut() > iApp.getSysConfig().getCourseRefresh() && iApp.getTermId() != null && !TextUtils.isEmpty(iApp.getTermId().trim())) {
					res = downData(String.format("http://%s/teacher/syncCourse?term_id=%s&last_sync_time=%s", iApp.getSchoolIp(), iApp.getTermId(), getLastSyncTime(2, iApp.getTermId())), 9, null);
                    if(res == -9){
                        invalidlogin();
                        synchronized (this) {
                            sleep(2000);
                        }
                        continue;
                    }else if(res == -1){
                        synchronized (this) {
                            sleep(10000);
                        }
                        continue;
                    }
				}

				if (curren_time - getLastSyncTime(6, iApp.getTermId())+ iApp.getSysConfig().getTimeOut() > iApp.getSysConfig().getLessonRefresh() && iApp.getTermId() != null && !TextUtils.isEmpty(iApp.getTermId().trim())) {
					res = downData(String.format("http://%s/teacher/syncLesson?term_id=%s&last_sync_time=%s", iApp.getSchoolIp(), iApp.getTermId(), getLastSyncTime(6, iApp.getTermId())), 11, null);
                    if(res == -9){
                        invalidlogin();
                        synchronized (this) {
                            sleep(2000);
                        }
                        continue;
                    }else if(res == -1){
                        synchronized (this) {
                            sleep(10000);
                        }
                        continue;
                    }
				}

                // Processes the queue head-first: an entry leaves on code 0 (inside downData) or
                // on any other non-zero code besides -9 and -1, while -9 and -1 keep it queued for
                // the next pass. Requests are spaced 500 ms apart.
                if(iApp.getUpdates().size()>0) {
                    try {
                        while(iApp.getUpdates().size()>0) {
                            Lesson update = iApp.getUpdates().get(0);
                            res = downData(String.format("http://%s/teacher/syncAct?lesson_id=%s&last_sync_time=%s", iApp.getSchoolIp(), update.getLessonId(), update.getLastSyncTime()), 12, update);
                            if (res == -9) {
                                invalidlogin();
                                synchronized (this) {
                                    sleep(2000);
                                }
                                continue mainLoop;

                            } else if (res == -1) {
                                synchronized (this) {
                                    sleep(10000);
                                }
                                continue mainLoop;
                            } else if (res != 0) {
                                // the server refused this lesson: dropped until a lesson sync lists it again
                                iApp.getUpdates().remove(update);
                            }
                            synchronized (this) {
                                Thread.sleep(500);
                            }
                        }
                    } catch (InterruptedException e) {
                        // an interrupt while syncing acts ends the thread too
                        throw e;
                    }
	    		}
                } catch (InterruptedException e) {
                    // Rethrown so the outer handler ends the thread; any other exception is
                    // printed and the pass ends with the usual 10 s wait.
                    throw e;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Idle time between complete passes.
                synchronized (this) {
                    sleep(10000);
                }
            }catch (InterruptedException e) {
                // An interrupt during any sleep ends the thread; one arriving outside a sleep
                // makes the next sleep throw, with the same result.
                break;
            }
        }
    }

	
}

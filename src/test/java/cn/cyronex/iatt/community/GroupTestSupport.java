package cn.cyronex.iatt.community;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.community.bean.Team;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.LoginActivity;
import cn.cyronex.iatt.main.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stub.school.SchoolServer;

/**
 * The Group tab as a teacher reaches it: the school stand-in on a free port, T1001 logs in on the login screen,
 * the main screen opens and the 小组 tab is tapped; it is ready once the term's teams are listed and the chat
 * socket is open. Screens the app starts are built from the intents it sent.
 */
class GroupTestSupport {
    SchoolServer server;
    MainActivity main;
    IatApplication iApp;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    void start() throws Exception {
        server = new SchoolServer(0);
        server.start();
        ActivityController<LoginActivity> lc = Robolectric.buildActivity(LoginActivity.class).setup();
        controllers.add(lc);
        final LoginActivity login = lc.get();
        ((EditText) login.findViewById(R.id.login_id)).setText("T1001");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
        ((EditText) login.findViewById(R.id.login_ip)).setText(server.getAddress());
        login.findViewById(R.id.login_submit).performClick();
        waitFor("login", login::isFinishing);
        iApp = (IatApplication) RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main = open(MainActivity.class, new Intent().putExtra("login", "me"));
        main.findViewById(R.id.nav_group).performClick();
        waitFor("team list", () -> groupList().getCount() >= 3);
        waitFor("chat socket", () -> GroupFragment.wsManager != null && GroupFragment.wsManager.isWsConnected());
    }

    void stop() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the app
            }
        }
        if (GroupFragment.wsManager != null) {
            GroupFragment.wsManager.stopConnect();
            GroupFragment.wsManager = null;
        }
        GroupFragment.current = null;
        GroupFragment.chatTermId = null;
        Team.current = null;
        server.stop();
    }

    <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** builds the screen the app asked for last, which must be of the given type */
    <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to be started, was " + intent);
        }
        return open(type, intent);
    }

    ListView groupList() {
        return (ListView) main.findViewById(R.id.group_list);
    }

    /** the row of the team list that shows the team's name */
    View teamRow(String name) {
        ListView list = groupList();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.group_name_tv)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** taps a team row as the teacher does */
    void tapTeam(String name) {
        View row = teamRow(name);
        ListView list = groupList();
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** lets the main thread's clock run on, for the app's delayed steps */
    static void idleFor(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** runs the main thread until the condition holds (network replies arrive on other threads) */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** another teacher, talking to the stand-in over plain HTTP */
    class OtherTeacher {
        private final OkHttpClient client = new OkHttpClient.Builder().callTimeout(Duration.ofSeconds(10)).build();
        private final String cookie;

        OtherTeacher(String id, String password) throws Exception {
            Response r = client.newCall(new Request.Builder().url(url("/teacher/teacherLogin"))
                    .post(new FormBody.Builder().add("teacherId", id).add("password", password).build()).build()).execute();
            cookie = r.header("Set-Cookie").split(";")[0];
            r.close();
        }

        JSONObject post(String path, String... fields) throws Exception {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < fields.length; i += 2) {
                form.add(fields[i], fields[i + 1]);
            }
            try (Response r = client.newCall(new Request.Builder().url(url(path)).header("Cookie", cookie)
                    .post(form.build()).build()).execute()) {
                return new JSONObject(r.body().string());
            }
        }

        JSONObject get(String pathAndQuery) throws Exception {
            try (Response r = client.newCall(new Request.Builder().url(url(pathAndQuery)).header("Cookie", cookie)
                    .build()).execute()) {
                return new JSONObject(r.body().string());
            }
        }

        JSONObject say(String teamId, String text) throws Exception {
            return post("/teacher/chatSave", "toType", "TEAM", "toId", teamId, "type", "1", "data", text);
        }
    }

    String url(String path) {
        return "http://" + server.getAddress() + path;
    }
}

package cn.cyronex.iatt.community;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.community.bean.Team;
import cn.cyronex.iatt.main.AppTestBase;
import cn.cyronex.iatt.main.MainActivity;

import com.haibuzou.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The Group tab as a teacher reaches it: T1001 logs in on the login screen (AppTestBase), the main screen opens
 * and the 小组 tab is tapped; it is ready once the term's teams are listed and the chat socket is open. Screens
 * the app starts are built from the intents it sent.
 */
public abstract class GroupTestSupport extends AppTestBase {
    MainActivity main;

    @Before
    public void openGroupTab() throws Exception {
        main = loginAndStart("T1001", "123456");
        showGroupTab();
    }

    /** the teacher leaves the app and comes back: a new main screen reads everything from the database again */
    void restartMain() throws Exception {
        ActivityController<?> old = controllerOf(main);
        controllers().remove(old);
        old.pause().stop().destroy();
        main = startMain(new Intent().putExtra("login", "me"));
        showGroupTab();
    }

    private void showGroupTab() throws Exception {
        main.findViewById(R.id.nav_group).performClick();
        waitFor("team list", () -> groupList().getCount() >= 3);
        // time passes on the main thread's clock, as on a phone, so a connect attempt that failed is made again
        waitWithClock("chat socket", () -> GroupFragment.wsManager != null && GroupFragment.wsManager.isWsConnected());
        waitFor("missed messages fetched", GroupTestSupport::historySynced);
    }

    /** GroupFragment's own flag: the catch-up (chatGet) after the socket opened has been applied */
    private static boolean historySynced() {
        try {
            Field isSync = GroupFragment.class.getDeclaredField("isSync");
            isSync.setAccessible(true);
            return isSync.getBoolean(GroupFragment.current);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** the screens end first (the Group tab closes its socket itself), then what the community keeps in statics */
    @After
    @Override
    public void stopAll() throws Exception {
        super.stopAll();
        if (GroupFragment.wsManager != null) {
            GroupFragment.wsManager.stopConnect();
            GroupFragment.wsManager = null;
        }
        GroupFragment.current = null;
        GroupFragment.chatTermId = null;
        Team.current = null;
    }

    private ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> c : controllers()) {
            if (c.get() == activity) {
                return c;
            }
        }
        throw new AssertionError(activity + " was not started by the test");
    }

    /** the teacher comes back to a screen: it pauses (another one was in front) and resumes */
    void backTo(Activity activity) {
        controllerOf(activity).pause().resume();
    }

    /** builds the screen the app asked for last, which must be of the given type */
    <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            fail("expected " + type.getSimpleName() + " to be started, was " + intent);
        }
        return start(type, intent);
    }

    ListView groupList() {
        return (ListView) main.findViewById(R.id.group_list);
    }

    /** the row of the team list that shows the team's name */
    View teamRow(String name) {
        ListView list = groupList();
        for (int i = 0; i < list.getCount(); i++) {
            View row = shownRow(list, i);
            if (name.equals(((TextView) row.findViewById(R.id.group_name_tv)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** scrolls a list to a row and lays it out, as the screen does, and gives that row's view */
    static View shownRow(ListView list, int position) {
        list.setSelection(position);
        int width = list.getWidth() > 0 ? list.getWidth() : 320;
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + 2000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** the text of a view in a shown row */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** taps a team row's own button (聊天, 提问, 文章, 通知) */
    void tapTeamButton(String name, int buttonId) {
        teamRow(name).findViewById(buttonId).performClick();
    }

    ChatActivity openChat(String name) {
        tapTeam(name);
        return next(ChatActivity.class);
    }

    static ListView chatList(ChatActivity chat) {
        return ((PullToRefreshListView) chat.findViewById(R.id.chat_listView)).getRefreshableView();
    }

    /** the chat row of a message text, or null */
    static View chatRow(ChatActivity chat, String text) {
        ListView list = chatList(chat);
        for (int i = 0; i < list.getCount(); i++) {
            View row = shownRow(list, i);
            if (text.equals(text(row, R.id.tv_chatcontent)) && row.findViewById(R.id.tv_chatcontent).getVisibility() == View.VISIBLE) {
                return row;
            }
        }
        return null;
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** taps a team row as the teacher does */
    void tapTeam(String name) {
        View row = teamRow(name);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ListView list = groupList();
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
    }

    /** like waitFor, and lets the main thread's clock run on meanwhile, for the app's delayed steps */
    static void waitWithClock(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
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

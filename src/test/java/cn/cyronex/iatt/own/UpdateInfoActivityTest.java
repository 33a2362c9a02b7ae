/*
 * Exercises the settings screen reached from the Member tab against the stub school server. One
 * test taps each row and checks which activity Intent it starts, including the case where no
 * school address is set. The other logs out and checks that the app, the local user table and the
 * server all drop the session. Both begin from a teacher logged in through the shared test base.
 * The logout test replays the old cookie with a raw HTTP request to see the server's own answer.
 */
package cn.cyronex.iatt.own;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.SyncActivity;
import cn.cyronex.iatt.main.AppTestBase;
import cn.cyronex.iatt.main.LoginActivity;
import cn.cyronex.iatt.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateInfoActivityTest extends AppTestBase {

    /** J11: the settings icon of the Member tab opens Settings; each row opens its screen */
    @Test
    public void rowsOpenTheirScreens() throws Exception {
        // loginAndStart leaves MemberFragment.current set, and the next line relies on it to reach
        // the settings icon.
        MainActivity main = loginAndStart("T1001", "123456");
        MemberFragment.current.getView().findViewById(R.id.set_up).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UpdateInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The settings screen is started with the exact Intent the icon produced, so any extras it
        // carries reach it.
        UpdateInfoActivity settings = start(UpdateInfoActivity.class, intent);

        assertEquals("nickname", opened(settings, R.id.set_nickname, InputActivity.class).getStringExtra("state"));
        assertEquals("pwd", opened(settings, R.id.set_pwd, InputActivity.class).getStringExtra("state"));
        opened(settings, R.id.about, AboutActivity.class);
        opened(settings, R.id.sync, SyncActivity.class);

        // without a school server address there is nothing to sync with
        iApp.setSchoolIp(null);
        // With the school address cleared, the same sync row must start nothing and only show a
        // toast.
        click(settings, R.id.sync);
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("学校尚未安装"));
    }

    /** J13: 退出登录 ends the session on the server, leads to the login screen, and the next start is logged out */
    @Test
    public void logout() throws Exception {
        loginAndStart("T1001", "123456");
        // The cookie is saved before logout clears it, so it can be replayed to the server
        // afterwards.
        final String session = iApp.getmSession();
        UpdateInfoActivity settings = start(UpdateInfoActivity.class, null);
        click(settings, R.id.exit);
        // The exit tap only opens a confirm dialog; its close button is what logs out.
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The flags must equal exactly this pair, so the login screen starts in a new task with
        // the old task cleared.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        assertEquals("", iApp.getmSession());
        // Server-side logout finishes asynchronously, so the old cookie is replayed until the
        // server answers -9 for it.
        waitFor("session ended", () -> codeWith(session) == -9);

        // No user row may still be marked isLastLogin = 1, since the restart below is expected to
        // come up logged out.
        Cursor c = iApp.getComDBManager().rawQuery("user", null, "isLastLogin = ?", new String[]{"1"}, null, null);
        assertEquals(0, c.getCount());
        c.close();
        startMain(null);
        View member = MemberFragment.current.getView();
        assertEquals(View.VISIBLE, member.findViewById(R.id.login_btn).getVisibility());
        assertEquals(View.GONE, member.findViewById(R.id.bot_layout).getVisibility());
    }

    /**
     * Taps a row and asserts the next started activity is the given screen; the Intent is returned
     * so callers can read extras such as state.
     */
    private Intent opened(UpdateInfoActivity settings, int row, Class<?> screen) {
        click(settings, row);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** the code the server answers a request sent with this cookie */
    private int codeWith(String cookie) throws Exception {
        // A plain GET to the stub's syncTerm path carrying only the cookie, bypassing the app's
        // client, so the answer reflects that session alone.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://" + server.getAddress()
                + "/teacher/syncTerm?last_sync_time=0").openConnection();
        conn.setRequestProperty("Cookie", cookie);
        try (InputStream in = conn.getInputStream()) {
            // The \A delimiter makes Scanner return the whole body as one token, which is parsed
            // as JSON to read code; an empty body throws NoSuchElementException.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getInt("code");
        }
    }
}

/*
 * Checks the login screen three ways: reaching it from the Member tab and logging in, refusing
 * empty fields before any request, and a password the server rejects. A good login is checked by
 * the intent it starts, the session cookie, and the rows written to the common database that a
 * later start reads.
 */
package cn.cyronex.iatt.main;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.own.MemberFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    /** J9: Member tab → 登录 → the login screen; a seeded teacher logs in and the Member page opens */
    @Test
    public void loginFromMemberTab() throws Exception {
        MainActivity main = startMain(null);
        click(main, R.id.nav_member);
        MemberFragment.current.getView().findViewById(R.id.login_btn).performClick();
        // Under Robolectric the Member tab's button only records the intent, so the test fetches
        // it and starts the login screen by hand.
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        Intent next = login(start(LoginActivity.class, toLogin), "T1001", "123456");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The "me" extra is what makes the main screen open on the Member page.
        assertEquals("me", next.getStringExtra("login"));
        assertTrue(iApp.getmSession().startsWith("JSESSIONID="));
        // what the next start reads: the last login and the school address in the common database
        Cursor c = iApp.getComDBManager().rawQuery("user", new String[]{"teacher_pwd"}, "teacher_id = ? and isLastLogin = ?",
                new String[]{"T1001", "1"}, null, null);
        // A row must exist for this teacher with isLastLogin 1, and it must hold the password that
        // was typed.
        assertTrue(c.moveToNext());
        assertEquals("123456", c.getString(0));
        c.close();
        c = iApp.getComDBManager().rawQuery("sysconfig", new String[]{"school_ip"}, null, null, null, null);
        assertTrue(c.moveToNext());
        // The stored school_ip must equal the test server's address, so the saved address is the
        // one the login went to.
        assertEquals(server.getAddress(), c.getString(0));
        c.close();
        assertEquals("王丽", iApp.getTeacher().getTruename());
    }

    /** an empty id, password or address is refused on the spot; nothing is sent */
    @Test
    public void emptyFieldsRefused() {
        LoginActivity a = start(LoginActivity.class, null);
        click(a, R.id.login_submit);
        assertEquals("工号不能为空!", ((EditText) a.findViewById(R.id.login_id)).getError().toString());
        type(a, R.id.login_id, "T1001");
        click(a, R.id.login_submit);
        assertEquals("密码不能为空!", ((EditText) a.findViewById(R.id.login_pwd)).getError().toString());
        type(a, R.id.login_pwd, "123456");
        // A lone space is refused like an empty field, so whitespace-only input counts as empty.
        type(a, R.id.login_ip, " ");
        click(a, R.id.login_submit);
        assertEquals("服务器地址不能为空!", ((EditText) a.findViewById(R.id.login_ip)).getError().toString());
        // The button is still enabled and no activity was started, which shows that no request
        // went out.
        assertTrue(a.findViewById(R.id.login_submit).isEnabled());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** a wrong password is told to the user and leaves no login behind */
    @Test
    public void wrongPasswordRefused() throws Exception {
        final LoginActivity a = start(LoginActivity.class, null);
        type(a, R.id.login_id, "T1001");
        type(a, R.id.login_pwd, "bad");
        type(a, R.id.login_ip, server.getAddress());
        click(a, R.id.login_submit);
        // The button comes back enabled once the failed answer is handled, so waiting on it marks
        // the end of the request.
        waitFor("failure", () -> a.findViewById(R.id.login_submit).isEnabled());
        assertEquals("登录失败，请检查工号、密码和服务器地址！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // There is no last teacher id and the user table is empty, so a failed login writes
        // nothing to the common database.
        assertNull(iApp.getLastTeaId());
        Cursor c = iApp.getComDBManager().rawQuery("user", null, null, null, null, null);
        assertFalse(c.moveToNext());
        c.close();
    }
}

/*
 * Drives the screen that edits the nickname or the password, chosen by the "state" extra. Each
 * test logs in first, then types into the fields and presses save. It then checks three places:
 * the server's teacher row, the value the app holds in memory, and the local database row. Field
 * checks run before any request and show as EditText errors or toasts, in the order old, new,
 * confirmation.
 */
package cn.cyronex.iatt.own;

import android.content.Intent;
import android.database.Cursor;
import android.text.InputType;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.main.AppTestBase;
import cn.cyronex.iatt.main.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class InputActivityTest extends AppTestBase {

    /** J12: a new nickname (typed as plain text) reaches the server and the teacher's record, also with no teacher
     *  loaded; an empty or unchanged one is refused */
    @Test
    public void changeNickname() throws Exception {
        loginAndStart("T1001", "123456");
        final InputActivity a = start(InputActivity.class, new Intent().putExtra("state", "nickname"));
        EditText field = (EditText) a.findViewById(R.id.nickorpwd);
        // The field starts with the current nickname, which is why saving at once is refused as
        // unchanged.
        assertEquals("王老师", field.getText().toString());
        // Masking with TYPE_MASK_CLASS keeps only the input class, so variation flags do not
        // affect the comparison.
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
        click(a, R.id.input_save);
        assertEquals("新昵称和原昵称一致", ShadowToast.getTextOfLatestToast());
        // A lone space counts as an empty nickname, so whitespace-only input is refused.
        type(a, R.id.nickorpwd, " ");
        click(a, R.id.input_save);
        assertEquals("昵称不能为空!", field.getError().toString());

        type(a, R.id.nickorpwd, "丽丽老师");
        click(a, R.id.input_save);
        // The activity finishes only after the server accepts, so waiting on isFinishing marks the
        // end of the request.
        waitFor("saved", a::isFinishing);
        assertEquals("昵称修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("丽丽老师", server.store.find("teacher", "teacherNo", "T1001").getString("nickname"));
        assertEquals("丽丽老师", iApp.getTeacher().getNickname());
        // The teacher row in the per-user database is keyed by id, so the saved nickname is looked
        // up by the teacher number.
        Cursor c = iApp.getEachDBManager().rawQuery("teacher", new String[]{"nickname"}, "id = ?", new String[]{"T1001"}, null, null);
        assertTrue(c.moveToNext());
        assertEquals("丽丽老师", c.getString(0));
        c.close();

        // With no teacher held in memory, the save must still send the change, as the server row
        // then shows.
        iApp.setTeacher(null);
        final InputActivity b = start(InputActivity.class, new Intent().putExtra("state", "nickname"));
        type(b, R.id.nickorpwd, "王老师");
        click(b, R.id.input_save);
        waitFor("saved with no teacher loaded", b::isFinishing);
        assertEquals("王老师", server.store.find("teacher", "teacherNo", "T1001").getString("nickname"));
    }

    /** J12: a new password reaches the server and is kept as the login password; the next login takes it */
    @Test
    public void changePassword() throws Exception {
        loginAndStart("T1001", "123456");
        final InputActivity a = start(InputActivity.class, new Intent().putExtra("state", "pwd"));
        type(a, R.id.nickorpwd, "123456");
        type(a, R.id.new_pwd, "abc789");
        type(a, R.id.qr_pwd, "abc789");
        click(a, R.id.input_save);
        waitFor("saved", a::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abc789", server.store.find("teacher", "teacherNo", "T1001").getString("password"));
        // Both the kept login password and the user row change, so a later login from the stored
        // values sends the new one.
        assertEquals("abc789", iApp.getLastTeaPwd());
        Cursor c = iApp.getComDBManager().rawQuery("user", new String[]{"teacher_pwd"}, "teacher_id = ?", new String[]{"T1001"}, null, null);
        assertTrue(c.moveToNext());
        assertEquals("abc789", c.getString(0));
        c.close();

        // Logging in again with the new password shows that the server took it, not only the local
        // copy.
        assertNotNull(login(start(LoginActivity.class, null), "T1001", "abc789"));
    }

    /** each empty field, a mismatched confirmation and a wrong old password are refused as the screen says */
    @Test
    public void passwordRefusals() throws Exception {
        loginAndStart("T1001", "123456");
        InputActivity a = start(InputActivity.class, new Intent().putExtra("state", "pwd"));
        click(a, R.id.input_save);
        assertEquals("原密码不能为空!", ((EditText) a.findViewById(R.id.nickorpwd)).getError().toString());
        type(a, R.id.nickorpwd, "wrong");
        click(a, R.id.input_save);
        assertEquals("新密码不能为空!", ((EditText) a.findViewById(R.id.new_pwd)).getError().toString());
        type(a, R.id.new_pwd, "abc789");
        click(a, R.id.input_save);
        assertEquals("确认不能为空!", ((EditText) a.findViewById(R.id.qr_pwd)).getError().toString());
        type(a, R.id.qr_pwd, "abc788");
        click(a, R.id.input_save);
        assertEquals("两次输入密码不一致！", ShadowToast.getTextOfLatestToast());
        // After a mismatch only the confirmation field is cleared; the new password stays for the
        // next try.
        assertEquals("", ((EditText) a.findViewById(R.id.qr_pwd)).getText().toString());

        type(a, R.id.qr_pwd, "abc789");
        click(a, R.id.input_save);
        // "wrong" passes the local checks and is refused by the server. The screen stays open and
        // the server still holds 123456.
        waitFor("refused", () -> "修改失败，原密码或网络连接错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals("123456", server.store.find("teacher", "teacherNo", "T1001").getString("password"));
    }
}

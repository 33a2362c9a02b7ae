/*
 * Checks the Member tab: the About page it opens, the teacher details and avatar shown after
 * login, and the avatar change from album through crop to upload. Picking and cropping are done by
 * other apps, so the test reads the intents sent for a result. It answers them by hand with
 * receiveResult and writes the files those apps would write.
 */
package cn.cyronex.iatt.own;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.main.AppTestBase;
import cn.cyronex.iatt.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MemberFragmentTest extends AppTestBase {

    /** issue 2 / J14: About, opened as the Member tab opens it, shows the version name; its back arrow closes it */
    @Test
    public void aboutShowsVersion() {
        MainActivity main = startMain(null);
        click(main, R.id.nav_member);
        MemberFragment.current.getView().findViewById(R.id.about_btn).performClick();
        // The About button only records its intent; starting it by hand checks that the intent is
        // enough for AboutActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = start(AboutActivity.class, intent);
        assertEquals("1.0.0.1", ((TextView) about.findViewById(R.id.textView2)).getText().toString());
        click(about, R.id.img_back);
        assertTrue(about.isFinishing());
    }

    /** J8: logged in, the Member tab shows the teacher and the avatar stored on the server */
    @Test
    public void showsTeacher() throws Exception {
        final String head = server.store.saveFile(png(40, 40));
        // The avatar's file id is put on the server's teacher row before login, so the teacher
        // data the app fetches carries it.
        server.store.find("teacher", "teacherNo", "T1001").put("headImg", head);
        loginAndStart("T1001", "123456");
        View v = MemberFragment.current.getView();
        assertEquals("王老师", text(v, R.id.nickname));
        assertEquals("王丽", text(v, R.id.stu_name));
        assertEquals("T1001", text(v, R.id.stu_id));
        assertEquals("女", text(v, R.id.stu_sex));
        assertEquals("数学组", text(v, R.id.stu_college));
        assertEquals("第一中学", text(v, R.id.stu_major));
        // When logged in, the login button is gone and the settings entry is visible.
        assertEquals(View.GONE, v.findViewById(R.id.login_btn).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.set_up).getVisibility());
        final File headFile = new File(iApp.getUserDataPath() + "/head.jpg");
        // The avatar is downloaded into head.jpg in the background, so the test waits until its
        // length matches the stored file.
        waitFor("avatar", () -> headFile.length() == server.store.file(head).length());
    }

    /** J10: avatar → 相册选取 → a picture → the crop → uploaded as head_pic; the new picture becomes the avatar */
    @Test
    public void changeAvatar() throws Exception {
        MainActivity main = loginAndStart("T1001", "123456");
        // Tapping the avatar opens a dialog of picture sources; its album entry asks for a picture
        // with ACTION_GET_CONTENT.
        MemberFragment.current.getView().findViewById(R.id.imghead).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.album).performClick();
        ShadowActivity shadow = shadowOf(main);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picked = new File(iApp.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(png(40, 40));
        }
        // The picked picture comes back as a file uri in the result data, the way a gallery
        // returns it.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Idling lets the main looper handle the result, which is what starts the crop request.
        idle();

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // head2.jpg already exists before the crop answers, so the picked picture is written into
        // the user folder before cropping.
        assertTrue(new File(iApp.getUserDataPath() + "/head2.jpg").exists());
        // the crop app writes its output where it was told
        Uri output = crop.intent.getParcelableExtra("output");
        // The output extra is a file uri, so the test writes to its path as the crop app would.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(png(40, 40));
        }
        // The crop result carries no data; the app has to read the picture from the output it
        // named.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        waitFor("upload", () -> "头像修改成功！".equals(ShadowToast.getTextOfLatestToast()));

        String headImg = server.store.find("teacher", "teacherNo", "T1001").getString("headImg");
        // The server file and the local head.jpg must both hold as many bytes as the cropped
        // picture.
        assertEquals(png(40, 40).length, server.store.file(headImg).length());
        assertEquals(png(40, 40).length, new File(iApp.getUserDataPath() + "/head.jpg").length());
        // The first teacher row must now carry the server's new file id as head_pic_url.
        Cursor c = iApp.getEachDBManager().rawQuery("teacher", new String[]{"head_pic_url"}, null, null, null, null);
        assertTrue(c.moveToNext());
        assertEquals(headImg, c.getString(0));
        c.close();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}

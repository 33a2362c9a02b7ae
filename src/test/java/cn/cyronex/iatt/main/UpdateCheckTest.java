/*
 * Checks the version-update flow against the test server's version table, first when the main
 * screen starts and then from the settings button. redirectVersionUrl points the version check at
 * the test server. The package it offers is not signed with the app's key, so each path that
 * downloads ends with the package refused: no update.apk is kept and no installer is started.
 */
package cn.cyronex.iatt.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.own.UpdateInfoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateCheckTest extends AppTestBase {

    /** J3: a newer version on the server shows the upgrade dialog at start; the download that is not
     *  signed with the app's key is refused and not installed */
    @Test
    public void newerVersionAtStart() throws Exception {
        // The redirect comes before startMain so that the check made at start already goes to the
        // test server.
        redirectVersionUrl();
        MainActivity a = startMain(null);
        waitFor("upgrade dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("版本升级", ((TextView) dialog.findViewById(R.id.sub_name)).getText().toString());
        dialog.findViewById(R.id.close).performClick();
        // Pressing close on the upgrade dialog starts the download, so the latest dialog is now
        // the progress dialog.
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("download refused", () -> !progress.isShowing());
        // A max above 0 means the size was known and the download ran, so the refusal came after
        // it rather than from a failed request.
        assertTrue("the package was downloaded", ((ProgressDialog) progress).getMax() > 0);
        assertFalse(new File(a.getExternalFilesDir(null), "update.apk").exists());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** Settings → 检查更新: the same version says so; a newer one offers the update, whose refused download is told */
    @Test
    public void manualCheck() throws Exception {
        startMain(null);
        // Here the redirect comes after startMain, so only the button's check reaches the server.
        redirectVersionUrl();
        server.store.table("version").get(0).put("version", "1.0.0.1");
        UpdateInfoActivity settings = start(UpdateInfoActivity.class, null);
        click(settings, R.id.update);
        waitFor("same version", () -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));

        server.store.table("version").get(0).put("version", "1.1.0.0");
        click(settings, R.id.update);
        waitFor("upgrade dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        waitFor("download refused", () -> "更新失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(settings).getNextStartedActivity());

        // With the server stopped, the check itself fails and shows a different toast from a
        // refused download.
        server.stop();
        click(settings, R.id.update);
        waitFor("no server", () -> "检查更新失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
    }
}

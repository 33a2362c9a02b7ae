package cn.cyronex.iatt.main;

import android.os.Environment;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.community.GroupFragment;
import cn.cyronex.iatt.education.PastFragment;
import cn.cyronex.iatt.own.MemberFragment;
import cn.cyronex.iatt.present.PresentFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {

    /** J1: after "Allow" the four tabs are there; each tab shows its own page and hides the other three */
    @Test
    public void tabsShowTheirPages() {
        MainActivity a = startMain(null);
        assertFalse(PastFragment.current.isHidden());
        assertTrue(MemberFragment.current.isHidden());

        click(a, R.id.nav_group);
        assertFalse(GroupFragment.current.isHidden());
        assertTrue(PastFragment.current.isHidden());
        click(a, R.id.nav_present);
        assertFalse(PresentFragment.current.isHidden());
        assertTrue(GroupFragment.current.isHidden());
        click(a, R.id.nav_member);
        assertFalse(MemberFragment.current.isHidden());
        assertTrue(PresentFragment.current.isHidden());
        click(a, R.id.nav_past);
        assertFalse(PastFragment.current.isHidden());
        assertTrue(MemberFragment.current.isHidden());
    }

    /** the "login" = "me" extra opens the Member page first */
    @Test
    public void loginExtraOpensMemberPage() {
        android.content.Intent intent = new android.content.Intent();
        intent.putExtra("login", "me");
        startMain(intent);
        assertFalse(MemberFragment.current.isHidden());
        assertTrue(PastFragment.current.isHidden());
    }

    /** refusing any of the four permissions, or an interrupted request (no results), closes the app */
    @Test
    public void deniedPermissionFinishes() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        results[1] = -1;
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertTrue(a.isFinishing());
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        b.onRequestPermissionsResult(request.requestCode, new String[0], new int[0]);
        assertTrue(b.isFinishing());
    }

    /** Back once shows a hint; Back again within 2 s leaves */
    @Test
    public void backTwiceExits() {
        MainActivity a = startMain(null);
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    /** J2: 200 MiB or less free on the storage gives the low-disk warning at start; more gives none */
    @Test
    public void lowDiskWarning() throws Exception {
        // 51200 blocks of 4 KiB = 200 MiB
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 51200, 51200);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 51200, 51200);
        startMain(null);
        waitFor("low-disk toast", () -> "磁盘剩余空间不足，请及时清理！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void enoughDiskNoWarning() throws Exception {
        startMain(null);
        Thread.sleep(300);
        idle();
        assertFalse("磁盘剩余空间不足，请及时清理！".equals(ShadowToast.getTextOfLatestToast()));
    }
}

/*
 * Checks the classroom page's connect form. A filled address and room name log the teacher in on
 * the stub PC and put the room into the page's list. An empty address is refused before anything
 * starts.
 */
package cn.cyronex.iatt.present;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.present.bean.Persent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PresentFragmentTest extends PresentTestBase {

    /** 输入地址和教室名称连接：工具界面登录到电脑上；回到课堂页，这个教室带着连接时间排在列表里 */
    @Test
    public void connectLogsInAndListsRoom() throws Exception {
        ToolActivity tool = connect();
        // The stub records the teacher id it received at login; the connection record's teacher
        // must equal "local".
        assertEquals("T1001", pc.getTeacherId());
        assertEquals("local", Persent.current.getTeacher());
        click(tool, R.id.img_back);
        assertTrue(tool.isFinishing());

        click(main, R.id.nav_present);
        ListView list = (ListView) main.findViewById(R.id.ip_list);
        assertEquals(1, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("教室101", ((TextView) row.findViewById(R.id.room_name)).getText().toString());
        // The row shows the address as typed, with the port the stub picked when it started.
        assertEquals("127.0.0.1:" + pc.getPort(), ((TextView) row.findViewById(R.id.ip)).getText().toString());
        // The connection time is written to the minute as yyyy-MM-dd HH:mm; only its shape is
        // checked, since the value depends on the clock.
        assertTrue(((TextView) row.findViewById(R.id.con_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    /** 地址为空时不连接，提示输入地址 */
    @Test
    public void emptyAddressRefused() throws Exception {
        // main is assigned here because this test does not go through toTool.
        main = loginAndStart("T1001", "123456");
        click(main, R.id.nav_present);
        click(main, R.id.connect);
        assertEquals("请输入电脑地址(ip:端口)", ShadowToast.getTextOfLatestToast());
        // No tool start and a null Persent.current show the refusal comes before any connection
        // record is made.
        assertNull(started(ToolActivity.class));
        assertNull(Persent.current);
    }
}

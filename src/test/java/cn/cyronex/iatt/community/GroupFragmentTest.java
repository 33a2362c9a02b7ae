package cn.cyronex.iatt.community;

import static cn.cyronex.iatt.community.GroupTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyronex.iatt.R;

import com.wx.wheelview.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GroupFragmentTest {
    private final GroupTestSupport app = new GroupTestSupport();

    @Before
    public void setUp() throws Exception {
        app.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    // J1: the current term's teams and the class teams; another term chosen on the wheel shows its own
    @Test
    public void listsTheTermsTeamsAndSwitchesTerm() {
        assertNotNull(app.teamRow("高等数学"));
        assertNotNull(app.teamRow("线性代数"));
        assertNotNull(app.teamRow("高一(1)班"));
        assertNull(app.teamRow("初等数学"));
        TextView chooseTerm = (TextView) app.main.findViewById(R.id.choose_term);
        assertEquals("本学期", chooseTerm.getText().toString());

        chooseTerm.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView<?> wheel = (WheelView<?>) dialog.findViewById(R.id.term_view);
        int last = wheel.getAdapter().getCount() - 1;
        for (int i = 0; i <= last; i++) {
            if ("上学期".equals(wheel.getAdapter().getItem(i))) {
                wheel.performItemClick(null, i, i);
            }
        }
        dialog.findViewById(R.id.term_sure).performClick();
        waitFor("old term's teams", () -> app.teamRow("初等数学") != null);
        assertEquals("上学期", chooseTerm.getText().toString());
        assertEquals(1, app.groupList().getCount());
    }
}

package cn.cyronex.iatt.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.main.bean.DataModule;

import com.haibuzou.library.PullToRefreshListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends GroupTestSupport {
    private OtherTeacher li;
    private ChatActivity chat;

    @Before
    public void setUp() throws Exception {
        li = new OtherTeacher("T1002", "654321");
    }

    private void send(String text) {
        ((EditText) chat.findViewById(R.id.msg_edittext)).setText(text);
        chat.findViewById(R.id.msg_send).performClick();
    }

    /** sends a text and waits until the server's echo shows it and the box is empty again */
    private void sendAndWait(final String text) throws Exception {
        final int before = chatList(chat).getCount();
        send(text);
        waitFor("echo of " + text, () -> chatList(chat).getCount() == before + 1
                && ((EditText) chat.findViewById(R.id.msg_edittext)).getText().length() == 0);
    }

    private List<JSONObject> serverChats() {
        return server.store.findAll("chat", "toId", "TEAM101");
    }

    /** long-presses a message and gives the menu that pops up */
    private View menuOf(View row, int viewId) {
        row.findViewById(viewId).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    // J4: the team's name, the send bar of a current team, the red dot for new articles, questions, notices
    @Test
    public void openingATeamShowsItsChat() {
        chat = openChat("高等数学");
        assertEquals("高等数学", text(chat.getWindow().getDecorView(), R.id.team_name));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.send_layout).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.more_red_point).getVisibility());
    }

    // J5: a text shows once the server has pushed it back; two texts keep their order
    @Test
    public void sentTextsShowInOrder() throws Exception {
        chat = openChat("高等数学");
        sendAndWait("第一条");
        sendAndWait("第二条");
        ListView list = chatList(chat);
        assertEquals("第一条", text(shownRow(list, 0), R.id.tv_chatcontent));
        assertEquals("第二条", text(shownRow(list, 1), R.id.tv_chatcontent));
        assertEquals("T1001", serverChats().get(serverChats().size() - 1).optString("creatorNo"));
    }

    // J6: a picture picked from the album is uploaded and shown as a picture message
    @Test
    public void pickedPictureIsSentAndShown() throws Exception {
        chat = openChat("高等数学");
        chat.findViewById(R.id.choosepic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picture = new File(chat.getCacheDir(), "photo.png");
        Files.copy(new File("stubs/data/school/files/team101_head").getAbsoluteFile().toPath(), picture.toPath());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        waitFor("picture message", () -> chatList(chat).getCount() == 1);
        assertEquals(View.VISIBLE, shownRow(chatList(chat), 0).findViewById(R.id.chat_img).getVisibility());
        JSONObject sent = serverChats().get(serverChats().size() - 1);
        assertEquals("2", sent.optString("type"));
        assertTrue(server.store.file(sent.optString("fileId")).length() > 0);
    }

    /** the phone's microphone: Robolectric's own answers a buffer size that is no whole number of stereo frames */
    @Implements(AudioRecord.class)
    public static class ShadowMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
            return 4096;
        }
    }

    /** opens the team's chat, switches to voice and presses the record button in its middle */
    private MotionEvent pressRecordButton() {
        chat = openChat("高等数学");
        chat.findViewById(R.id.yuyinwenben_qiehuan).performClick();
        layout(chat);
        View button = chat.findViewById(R.id.luyin_btn);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f, 0);
        chat.dispatchTouchEvent(down);
        return down;
    }

    private void release(MotionEvent down, long after) {
        chat.dispatchTouchEvent(MotionEvent.obtain(down.getDownTime(), down.getDownTime() + after,
                MotionEvent.ACTION_UP, down.getX(), down.getY(), 0));
    }

    // J7: a press on the record button released within a second is refused and nothing is sent
    @Test
    @Config(shadows = ShadowMicrophone.class)
    public void recordingUnderOneSecondIsRefused() {
        MotionEvent down = pressRecordButton();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.voice_rcd_hint_rcding).getVisibility());
        release(down, 100);

        assertEquals(View.VISIBLE, chat.findViewById(R.id.cancel_short).getVisibility());
        assertEquals("录音时间过短", text(chat.getWindow().getDecorView(), R.id.shanghua2));
        assertEquals(2, serverChats().size());
    }

    // J7: a press held for over a second records, and on release the voice is uploaded and shows in the chat
    @Test
    @Config(shadows = ShadowMicrophone.class)
    public void heldRecordingIsSentAndShown() throws Exception {
        MotionEvent down = pressRecordButton();
        // Robolectric's recorder writes nothing: the test writes what a real one would, where the app told it to
        MediaRecorder recorder = ReflectionHelpers.getField(ReflectionHelpers.getField(chat, "mSensor"), "mRecorder");
        File recording = new File(shadowOf(recorder).getOutputPath());
        byte[] amr = "#!AMR\n".getBytes("US-ASCII");
        Files.write(recording.toPath(), amr);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0)); // its length, as a player reads it
        Thread.sleep(1100); // the app times the press by the wall clock
        release(down, 1500);

        waitFor("voice message", () -> chatList(chat).getCount() == 1);
        assertEquals(View.VISIBLE, shownRow(chatList(chat), 0).findViewById(R.id.yuyin_layout).getVisibility());
        JSONObject sent = serverChats().get(serverChats().size() - 1);
        assertEquals("3", sent.optString("type"));
        assertTrue(sent.optString("data").endsWith(recording.getName()));
        assertEquals(amr.length, server.store.file(sent.optString("fileId")).length());
        waitWithClock("local recording removed", () -> !recording.exists());
        assertEquals("2''", text(shownRow(chatList(chat), 0), R.id.iea_tv_voicetime1));
    }

    // J8: the newest 20 messages show; pulling down at the top adds the older ones, also the one next to
    // the shown ones once one of those was deleted
    @Test
    public void olderMessagesLoadOnPullDown() throws Exception {
        for (int i = 0; i < 25; i++) {
            li.say("TEAM101", "消息" + i);
        }
        waitFor("25 messages", () -> text(teamRow("高等数学"), R.id.group_msg_tv).endsWith("消息24"));
        restartMain();
        chat = openChat("高等数学");
        final ListView list = chatList(chat);
        assertEquals(20, list.getCount());
        menuOf(chatRow(chat, "消息10"), R.id.tv_chatcontent).findViewById(R.id.delete).performClick();
        assertEquals("消息5", text(shownRow(list, 0), R.id.tv_chatcontent));

        PullToRefreshListView pull = (PullToRefreshListView) chat.findViewById(R.id.chat_listView);
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 40, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 300, 0));
        waitWithClock("older page", () -> "加载成功".equals(latestToast()));
        assertEquals(24, list.getCount());
        assertEquals("消息0", text(shownRow(list, 0), R.id.tv_chatcontent));
        assertEquals("消息4", text(shownRow(list, 4), R.id.tv_chatcontent));
    }

    // J8: a member's card from the head of their message
    @Test
    public void membersCardOpensFromTheirMessage() throws Exception {
        li.say("TEAM101", "你好");
        waitFor("message", () -> text(teamRow("高等数学"), R.id.group_msg_tv).endsWith("你好"));
        chat = openChat("高等数学");
        View row = chatRow(chat, "你好");
        assertEquals("李强", text(row, R.id.chat_name));
        row.findViewById(R.id.iv_userhead).performClick();
        View card = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("李强", text(card, R.id.det_name));
        assertEquals("李老师", text(card, R.id.det_nickname));
        assertEquals("数学1班", text(card, R.id.det_claz));
    }

    // J9: recall one's own message: the server pushes 002 and the row shows as recalled, here and in the list
    @Test
    public void recalledMessageShowsAsRecalled() throws Exception {
        chat = openChat("高等数学");
        sendAndWait("发错了");
        menuOf(chatRow(chat, "发错了"), R.id.tv_chatcontent).findViewById(R.id.reback).performClick();
        waitFor("recall", () -> shownRow(chatList(chat), 0).findViewById(R.id.chexiao).getVisibility() == View.VISIBLE);
        // the server pushes 002 before it answers the request, so the answer's toast may come a moment later
        waitFor("answer", () -> latestToast() != null);
        assertEquals("消息撤销成功！", latestToast());
        assertEquals("CHEXIAO", serverChats().get(serverChats().size() - 1).optString("state"));
        waitFor("list preview", () -> text(teamRow("高等数学"), R.id.group_msg_tv).equals("[消息已撤回]"));
    }

    // J9: copy and delete from the menu of someone else's message (which offers no recall)
    @Test
    public void copyAndDeleteFromTheMessageMenu() throws Exception {
        li.say("TEAM101", "请复制这句话");
        li.say("TEAM101", "这句删掉");
        waitFor("messages", () -> text(teamRow("高等数学"), R.id.group_msg_tv).endsWith("这句删掉"));
        chat = openChat("高等数学");
        View menu = menuOf(chatRow(chat, "请复制这句话"), R.id.tv_chatcontent);
        assertEquals(View.GONE, menu.findViewById(R.id.reback).getVisibility());
        menu.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("请复制这句话", clipboard.getText().toString());

        menuOf(chatRow(chat, "这句删掉"), R.id.tv_chatcontent).findViewById(R.id.delete).performClick();
        assertEquals(1, chatList(chat).getCount());
        assertNull(chatRow(chat, "这句删掉"));
    }

    // a teacher who joined the team since the phone synced it: their message shows, with no name yet
    @Test
    public void messageOfANewMemberShows() throws Exception {
        server.store.insert("teamMember", new JSONObject().put("teamId", "TEAM102").put("teacherNo", "T1002")
                .put("statusId", "NORMAL").put("clazz", "数学2班"));
        li.say("TEAM102", "我也加入了");
        waitFor("message", () -> DataModule.instance.getTeam("TEAM102").getMsgs(iApp.getEachDBManager()).size() == 1);
        chat = openChat("线性代数");
        View row = chatRow(chat, "我也加入了");
        assertNotNull(row);
        assertEquals("", text(row, R.id.chat_name));
    }

    // J10: the team's members in a grid, and a member's card
    @Test
    public void teamMembersAndTheirCards() {
        chat = openChat("高等数学");
        chat.findViewById(R.id.more).performClick();
        TeamMemberActivity members = next(TeamMemberActivity.class);
        assertEquals("成员信息(2)", text(members.getWindow().getDecorView(), R.id.member_title));
        GridView grid = (GridView) members.findViewById(R.id.member_gridview);
        for (int i = 0; i < grid.getCount(); i++) {
            if (text(grid.getAdapter().getView(i, null, grid), R.id.member_nickname).equals("李强")) {
                grid.performItemClick(null, i, i);
            }
        }
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("李强", text(card.findViewById(android.R.id.content), R.id.det_name));
    }

    // the limit of 300: weighted length at most 600, a CJK character counting 2; an empty text is refused too
    @Test
    public void textsOverTheLimitAreRefused() throws Exception {
        chat = openChat("高等数学");
        send("");
        assertEquals("请输入消息内容", latestToast());
        send(repeat("字", 301));
        assertEquals("超过字数限制(300)", latestToast());
        send(repeat("a", 601));
        assertEquals("超过字数限制(300)", latestToast());
        assertEquals(2, serverChats().size());
        sendAndWait(repeat("字", 300));
        assertEquals(repeat("字", 300), serverChats().get(2).optString("data"));
    }

    // recall state seen by the other members: the row names who recalled it
    @Test
    public void anotherTeachersRecallShowsTheirName() throws Exception {
        String id = li.say("TEAM101", "撤回测试").getString("chatId");
        waitFor("message", () -> text(teamRow("高等数学"), R.id.group_msg_tv).endsWith("撤回测试"));
        chat = openChat("高等数学");
        li.get("/teacher/chatQuash?chatId=" + id);
        waitFor("recall", () -> shownRow(chatList(chat), 0).findViewById(R.id.chexiao).getVisibility() == View.VISIBLE);
        assertEquals("\u201c李强\u201d 撤回了一条消息", text(shownRow(chatList(chat), 0), R.id.chexiao));
    }

    private static String repeat(String s, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(s);
        }
        return b.toString();
    }
}

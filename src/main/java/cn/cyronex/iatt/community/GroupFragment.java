/*
 * Shows the chat groups of the selected term, keeps a WebSocket link to the chat server, and syncs
 * groups and messages over HTTP. A connection starts with syncCode, which fetches an auth code and
 * server address; the handler passes them to initLoginTeam, whose onOpen pages missed history
 * through syncMsg. Pushed messages are stored in their team, media files are downloaded, and
 * handler message 50 redraws the list. A background thread pings every 60 seconds and starts a
 * 5-second timer that reconnects unless a reply cancels it. The static wsManager and chatTermId
 * outlive a single fragment instance and are cleared in onDestroy.
 */
package cn.cyronex.iatt.community;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.community.bean.Member;
import cn.cyronex.iatt.community.bean.Msg;
import cn.cyronex.iatt.community.bean.Team;
import cn.cyronex.iatt.community.utils.TeamEvent;
import cn.cyronex.iatt.education.bean.SyncTime;
import cn.cyronex.iatt.education.bean.Term;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.bean.DataModule;
import cn.cyronex.iatt.main.utils.MyHttpUtils;
import cn.cyronex.iatt.main.utils.Utils;

import com.rabtman.wsmanager.WsManager;
import com.rabtman.wsmanager.listener.WsStatusListener;
import com.squareup.picasso.Picasso;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.Response;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupFragment extends Fragment {
    /**
     * Static reference that onDestroy sets to null.
     */
    public static GroupFragment current;

    /**
     * Loop condition of WebSocketThread; onDestroy sets it false, and the loop ends after its
     * current 60-second sleep.
     */
    private boolean isRun = true;//WebSocket长连接是否保持
    private WebSocketThread thread;
    /**
     * Static, so one connection is shared by every instance; initLoginTeam replaces it, and
     * onDestroy stops it and sets it to null.
     */
    public static WsManager wsManager;
    /**
     * True only once syncMsg has fetched its last history page. While false, pushed messages do
     * not advance the saved chat sync time. Each reconnect path resets it before calling syncCode,
     * so history is fetched again.
     */
    private boolean isSync = false;//是否同步过消息, 默认没有
    /**
     * Set true by teamRefresh; while false, each cycle of the background thread may start another
     * team sync.
     */
    private boolean isSyncT = false;//是否同步过小组, 默认没有
    /**
     * Started after each ping and cancelled when the server replies. If it runs out, the
     * connection is rebuilt.
     */
    private CountDownTimer switchTimer;//检测长连接断线
    /**
     * False while a syncTeam request is in flight, which stops a second one from starting.
     * teamRefresh, a failed request (handler -1) and onCreateView set it true.
     */
    private boolean teamSyncEnd;//同步小组结束标志, 避免重复同步小组
    /**
     * Static, so the chosen term survives view recreation. init fills it from the app's current
     * term when empty, and onDestroy clears it.
     */
    public static String chatTermId;  // 当前操作学段term_id
    private IatApplication iApp;
    private TextView chooseTerm;
    private ListView groupListView; //群聊列表
    private Handler handler;
    private GroupListAdapter adapter;
    /**
     * The adapter cuts its 16-character output at fixed positions: 0 to 10 is the date, 5 to 10 is
     * month and day, 11 onward is the time.
     */
    private SimpleDateFormat ymdhm;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the connection-check thread only when there is none yet.
        if (thread == null || thread.isInterrupted()) {
            thread = new WebSocketThread();
            thread.start();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iApp = (IatApplication) getContext().getApplicationContext();
        // Counts 5000 ms and ticks each second. When it finishes, no ping reply came in time, so
        // the old socket is stopped, isSync is reset so history is synced again, and syncCode
        // requests a new auth code and server.
        switchTimer = new CountDownTimer(5 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                System.out.println("******剩余" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                //关闭websocket后重新获取webSocket地址
                if (wsManager != null)
                    wsManager.stopConnect();
                isSync = false;
                syncCode();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adds the translucent status bar flag to the host activity's window each time the view is
        // built.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//顶部悬浮
        View view = inflater.inflate(R.layout.group_fragment, container, false);
        chooseTerm = view.findViewById(R.id.choose_term);
        groupListView = view.findViewById(R.id.group_list);
        ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Created here on the main thread, so handleMessage runs there and can touch the list.
        // Network and socket callbacks post into it instead of updating views themselves.
        handler = new MyHandler(this);

        // Set before refresh so the first team sync is allowed to start.
        teamSyncEnd = true;
        refresh();

        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped team in the static Team.current and records its last-read time
                // before opening the chat. getView counts as unread only messages newer than that
                // time.
                Team.current = (Team) parent.getItemAtPosition(position);
                if (Team.current != null) {//进入聊天页
                    Team.current.setLastReadedMsgTime(iApp.getEachDBManager());//更新消息时间
                    Intent intent = new Intent(getContext(), ChatActivity.class);
                    startActivity(intent);
                }
            }
        });

        groupListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens a confirm dialog to clear one team's chat. Returning true consumes the
                // long press, so the normal item click does not also open the chat.
                final Team itemAtPosition = (Team) parent.getItemAtPosition(position);
                final Dialog dialog = new Dialog(getContext(), R.style.Dialog_FS);

                LayoutInflater inflater = LayoutInflater.from(getContext());
                View v = inflater.inflate(R.layout.base_dialog, null);
                TextView ziliao = v.findViewById(R.id.ziliao);
                TextView name = v.findViewById(R.id.sub_name);
                TextView room = v.findViewById(R.id.class_room);
                TextView tea_name = v.findViewById(R.id.tea_name);
                TextView close = v.findViewById(R.id.close);
                name.setText("清空聊天记录");
                room.setText("确定清空聊天记录？");
                tea_name.setVisibility(View.GONE);
                ziliao.setText("取消");
                close.setText("确定");
                ziliao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the team's stored messages, redraws the list, and removes the
                        // team's folder under the user data path, where its downloaded images and
                        // voice files are kept.
                        if (itemAtPosition != null) {
                            //删除消息
                            itemAtPosition.delMsgs(iApp.getEachDBManager());
                            adapter.notifyDataSetChanged();
                            //删除文件夹下文件
                            Utils.deleteDir(new File(iApp.getUserDataPath() + "/" + itemAtPosition.getTeamId()));
                            dialog.dismiss();
                        }
                    }
                });

                dialog.setContentView(v);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                return true;
            }
        });

        //无群聊
        ImageView emptyView = new ImageView(getContext());
        // This image is added to the list's parent, filling it, and setEmptyView shows it in place
        // of the ListView whenever the adapter has no teams.
        emptyView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        emptyView.setImageResource(R.drawable.shequ_current_default);
        ((ViewGroup) (groupListView.getParent())).addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        groupListView.setEmptyView(emptyView);

        return view;
    }

    /**
     * init sets up the term selector and may fill chatTermId, so it runs first. A team sync starts
     * only once a term is known. The adapter is built once from the term's team list, and later
     * calls only redraw it. Any exception is printed and swallowed, leaving the list as it was.
     */
    public void refresh() {
        try {
            init();
            if (DataModule.instance != null) {
                if (chatTermId != null){
                    syncTeam();//同步小组
                }
                if (adapter == null) {
                    adapter = new GroupListAdapter(DataModule.instance.getTermTeams(chatTermId), getContext());
                    groupListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //同步小组结束刷新数据
    public void teamRefresh() {
        // Builds a new adapter instead of notifying the old one, so a team list object that
        // DataModule replaced is actually shown. It also ends the in-flight flag and sets isSyncT,
        // which stops the background thread from syncing teams again.
        teamSyncEnd = true;
        adapter = new GroupListAdapter(DataModule.instance.getTermTeams(chatTermId), getContext());
        groupListView.setAdapter(adapter);
        isSyncT = true;
    }

    /**
     * With no school IP the selector is disabled and nothing else is set. termNames is built in
     * the same order as terms, so one wheel position indexes both lists. If several terms match
     * the id, the last match wins. If none matches, the selector reads "无相关信息" and chatTermId is
     * left unchanged.
     */
    private void init() {//进入页面对顶部学段控件进行设置
        if (!Utils.isNoEmpty(iApp.getSchoolIp())) {
            chooseTerm.setEnabled(false);
            return;
        }
        final List<Term> terms = DataModule.instance.getTerms();
        final List<String> termNames = new ArrayList<>();

        for (int i = 0; i < terms.size(); i++) {
            termNames.add(terms.get(i).getTermName());
        }

        //取出学段名
        Term choosedTerm = null;
        if(!Utils.isNoEmpty(chatTermId)){//没缓存进当前学段
            for (int i = 0; i < terms.size(); i++) {
                if (iApp.getCurrTermId().equals(terms.get(i).getTermId())) {
                    chooseTerm.setText(terms.get(i).getTermName());
                    chatTermId = terms.get(i).getTermId();
                    choosedTerm = terms.get(i);
                }
            }
        }else{
            for (int i = 0; i < terms.size(); i++) {
                if (chatTermId.equals(terms.get(i).getTermId())) {
                    chooseTerm.setText(terms.get(i).getTermName());
                    choosedTerm = terms.get(i);
                }
            }
        }

        if (choosedTerm != null){
            chooseTerm.setEnabled(true);

            final Term finalChoosedTerm = choosedTerm;
            // Opens a bottom wheel dialog and preselects the current term. The match is by name,
            // so with duplicate names the last one is selected.
            chooseTerm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(getContext(), R.style.Dialog_FS);

                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View dialogView = inflater.inflate(R.layout.term_choose_layout, null, false);
                    final WheelView wheelView = dialogView.findViewById(R.id.term_view);
                    TextView choose = dialogView.findViewById(R.id.term_sure);//确定按钮

                    wheelView.setWheelAdapter(new ArrayWheelAdapter(getContext()));
                    wheelView.setWheelData(termNames);
                    for (int i = 0; i < termNames.size(); i++) {
                        if (finalChoosedTerm.getTermName().equals(termNames.get(i)))
                            wheelView.setSelection(i);
                    }

                    wheelView.setSkin(WheelView.Skin.Holo);
                    Window window = dialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    window.setWindowAnimations(R.style.mystyle);
                    dialog.show();
                    choose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            // Acts only when the pick differs from the current term. For example,
                            // with chatTermId "A" and the wheel at index 2 holding id "B", the
                            // label takes terms[2]'s name, chatTermId becomes "B", and refresh
                            // reloads the list.
                            if (!chatTermId.equals(terms.get(wheelView.getCurrentPosition()).getTermId())) {
                                adapter.notifyDataSetChanged();
                                chooseTerm.setText(terms.get(wheelView.getCurrentPosition()).getTermName());
                                chatTermId = terms.get(wheelView.getCurrentPosition()).getTermId();
                                refresh();
                            }
                            dialog.dismiss();
                        }
                    });

                    dialog.setContentView(dialogView);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });
        }else{
            chooseTerm.setEnabled(false);
            chooseTerm.setText("无相关信息");
        }
    }

    @Override
    public void onResume() {
        // Redraws the list, since read state may have changed in the chat screen. A team sync
        // starts only when a term and school IP are set and no sync is in flight. A missing or
        // dropped socket is rebuilt from a fresh auth code.
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (Utils.isNoEmpty(chatTermId) && Utils.isNoEmpty(iApp.getSchoolIp()))
                if (teamSyncEnd == true) syncTeam();
        }
        if (wsManager == null || ! wsManager.isWsConnected()) {//没有登录到小组, 则登录
            isSync = false;
            syncCode();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When shown with a known term, it refreshes if DataModule now returns a different list
        // object than the adapter holds; this is a reference comparison, not a content comparison.
        // The thread is restarted if it was cleared. When shown with no term, the adapter is
        // dropped so refresh builds a new one after init picks a term.
        super.onHiddenChanged(hidden);
        if (!hidden && chatTermId != null) {
            List<Team> teams = DataModule.instance.getTermTeams(chatTermId);
            if (adapter.teams != teams)
                refresh();
            //再次显示重连
            if (thread == null || thread.isInterrupted()) {
                thread = new WebSocketThread();
                thread.start();
            }
        }else if(!hidden && chatTermId == null){
            adapter = null;
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        // The thread is not interrupted; it stops at its next loop check once isRun is false. The
        // static socket and term are cleared so a new instance starts fresh. Queued handler
        // messages are dropped.
        super.onDestroy();
        if (thread != null){
            isRun = false;
            thread = null;
        }
        if (wsManager != null) {
            wsManager.stopConnect();
            wsManager = null;
        }
        if (chatTermId != null)
            chatTermId = null;
        current = null;
        handler.removeCallbacksAndMessages(null);
    }

    /*
        -------------------------WebSocket长连接--------------------------------
     */
    private class WebSocketThread extends Thread {//每隔1分钟查看一次连接, 断掉则重连
        /**
         * Runs only when a teacher id and school IP are known. For example, a ping "1" is sent at
         * time t and the timer starts; a reply with code "000" and result "0" cancels it, and no
         * reply by t+5s makes the timer reconnect. When there is no live socket, it reconnects at
         * once.
         */
        public void run() {
            while (isRun) {
                if (Utils.isNoEmpty(iApp.getLastTeaId()) && Utils.isNoEmpty(iApp.getSchoolIp())) {
                    if (!isSyncT && teamSyncEnd == true) syncTeam();//单次检查是否重新同步小组

                    if ((wsManager != null && wsManager.isWsConnected())) {//检查连接是否断掉
                        //发送ping
                        wsManager.sendMessage("1");

                        //启动定时检测是否断线, 5秒内无回应则再次初始化
                        switchTimer.start();
                    } else {
                        isSync = false;
                        syncCode();//初始化连接
                    }
                }
                try {
                    Thread.sleep(60 * 1000);//60秒
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initLoginTeam(String authCode, String svr) {
        //初始化WebSocket
        String url = String.format("ws://%s/comm/%s", svr, authCode);
        if (wsManager != null)//先断开旧连接, 以免两条连接重复推送
            wsManager.stopConnect();
        wsManager = new WsManager.Builder(getContext())
                .wsUrl(url)
                .build();
        //开启webSocket连接
        wsManager.startConnect();
        //设置监听
        wsManager.setWsStatusListener(new WsStatusListener() {

            @Override
            public void onOpen(Response response) {
                super.onOpen(response);
                //连接上进行做推送获取消息
                syncMsg();
            }

            @Override
            public void onMessage(String text) {
                super.onMessage(text);
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    if (jsonObject.has("id")) {//带id的为消息推送
                        List<Team> termTeams = DataModule.instance.getTermTeams(chatTermId);
                        // The message is stored in the team of the current term whose id equals
                        // toId. If no team matches, it is not stored, but the type handling below
                        // still runs.
                        if (jsonObject.optString("code").equals("001")) {//新消息
                            Msg msg = new Msg(jsonObject);    //封装成消息对象
                            // 根据该消息的 toId(团队id) 找到所在小组
                            for (int j = 0; j < termTeams.size(); j++) {
                                if (termTeams.get(j).getTeamId().equals(jsonObject.optString("toId"))) {
                                    termTeams.get(j).addMsg(msg, iApp.getEachDBManager());  //加入小组消息
                                    break; //使用break减少循环次数
                                }
                            }
                            // Types 1, 4, 5 and 6 need no file, so they are posted at once, and
                            // only when that team's chat is open. Type 2 is posted after its image
                            // downloads, and type 3 after its voice file downloads and its
                            // duration is known.
                            if (msg.getType().equals("1") || msg.getType().equals("4") || msg.getType().equals("5") || msg.getType().equals("6")) { //文字消息
                                if (Team.current != null && Team.current.getTeamId().equals(jsonObject.optString("toId")))//当前团队的消息, 有消息列表界面, 要及时刷新
                                    EventBus.getDefault().post(new TeamEvent(1, msg));
                            } else if (msg.getType().equals("2")) { //图片类型
                                File fileDir = new File(iApp.getUserDataPath()
                                        + "/" + msg.getTeamId());  //小组id为文件名
                                if (!fileDir.exists())
                                    fileDir.mkdirs();

                                // The file name comes from the message data. isInDir rejects names
                                // that resolve outside the team folder, such as "../x.jpg", and
                                // then nothing is downloaded.
                                File file = new File(fileDir, msg.getData());
                                if (isInDir(fileDir, file))
                                    downChatImg(file, msg.getMsgId(), msg);
                            } else if (msg.getType().equals("3")) { //语音类型
                                downVoice(msg);
                            }

                            //保存拉取最新消息时间
                            if (isSync)
                                Utils.updateTime(iApp, 8, "common", msg.getTime());
                        } else if (jsonObject.optString("code").equals("002")) {//撤销消息
                            // 根据该消息的 toId(团队id) 找到所在小组
                            for (int j = 0; j < termTeams.size(); j++) {
                                if (termTeams.get(j).getTeamId().equals(jsonObject.optString("toId"))) {
                                    // Looks the recalled message up by id in each matching team,
                                    // marks it recalled in the database, and posts it so an open
                                    // chat redraws it.
                                    Msg old = termTeams.get(j).getMsg(iApp.getEachDBManager(), jsonObject.optString("id"));
                                    // A message not stored here (e.g. its chat was cleared) has nothing to recall.
                                    if (old != null) {
                                        old.setChexiao(iApp.getEachDBManager());    //将消息设置为撤销
                                        EventBus.getDefault().post(new TeamEvent(1, old));
                                    }
                                }
                            }
                        }
                        // The list redraw goes through the handler so it runs on the main thread.
                        handler.sendEmptyMessage(50);

                    } else if (jsonObject.optString("code").equals("000") && jsonObject.optString("result").equals("0")) {
                        //关闭定时器
                        switchTimer.cancel();

                    }
                    if (jsonObject.has("id"))
                        //关闭定时器
                        switchTimer.cancel();

                } catch (JSONException e) { e.printStackTrace();}
            }

            @Override
            public void onMessage(ByteString bytes) {
                super.onMessage(bytes);
            }

            @Override
            public void onReconnect() {
                super.onReconnect();
            }

            @Override
            public void onClosing(int code, String reason) {
                super.onClosing(code, reason);
            }

            @Override
            public void onClosed(int code, String reason) {
                super.onClosed(code, reason);
            }

            @Override
            public void onFailure(Throwable t, Response response) {
                super.onFailure(t, response);
            }
        });
    }

    /**
     * Keeps only a weak reference to the fragment and ignores messages once it is gone. Codes: -1
     * means a team sync failed, 20 carries the auth response, -30 means history sync failed, and
     * 50 asks for a list redraw.
     */
    private class MyHandler extends Handler {
        private WeakReference<GroupFragment> activityWeakReference;

        public MyHandler(GroupFragment fragment) {
            activityWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupFragment fragment = activityWeakReference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case -1:
                    // Reopens team syncing after a failed request so onResume or the thread can
                    // try again.
                    teamSyncEnd = true;
                    break;
                case 20:
                    try {
                        // The body must hold "authCode" and "chatSvr". With an empty auth code, no
                        // connection is attempted.
                        JSONObject object = new JSONObject((String) msg.obj);
                        if (object.has("authCode")) {
                            String authCode = object.optString("authCode");
                            String chatSvr = object.optString("chatSvr");
                            if (authCode != null && !TextUtils.isEmpty(authCode))
                                //登录后获得 token 和 svr
                                initLoginTeam(authCode, chatSvr);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -30: //同步消息失败
                    Toast.makeText(getContext(), "历史消息同步失败！", Toast.LENGTH_SHORT).show();
                    break;

                case 50://长连接下载消息完成后再刷新
                    // Redraws from the team lists that the socket and history handlers have
                    // already updated.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
            }
        }
    }
    //下载聊天图片文件
    private void downChatImg(final File file, final String msgId, final Msg msg) {
        // Downloads the image by message id into the given file. On success, the message is posted
        // only if that team's chat is open. On failure, the file is deleted so a partial file is
        // not left behind.
        MyHttpUtils.getInstance().downChatFile(msgId, file, iApp, new MyHttpUtils.OnListener() {  //失败时删除该文件
            @Override
            public void onSuccess(String body) {
                //通知当前团队更新消息
                if (Team.current != null && Team.current.getTeamId().equals(msg.getTeamId()))
                    EventBus.getDefault().post(new TeamEvent(1, msg));
            }

            @Override
            public void onFailed() { file.delete(); }
        });
    }

    //下载语音文件
    private void downVoice(final Msg msg) {
        // Creates the team folder and returns without downloading when the file name resolves
        // outside it.
        Utils.makeDir(iApp.getUserDataPath() + "/" + msg.getTeamId());
        final File file = new File(iApp.getUserDataPath()
                + "/" + msg.getTeamId() + "/" + msg.getData());
        if (!isInDir(new File(iApp.getUserDataPath() + "/" + msg.getTeamId()), file))
            return;
        MyHttpUtils.getInstance().downChatFile(msg.getMsgId(), file, iApp, new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String body) {
                //获取本地语音的时长
                MediaPlayer mediaPlayer = new MediaPlayer();
                try {
                    // prepare() runs synchronously here, so the duration can be read right after
                    // it without waiting for the prepared listener.
                    mediaPlayer.setDataSource(file.getAbsolutePath());
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                    }
                });
                // Milliseconds are rounded up to whole seconds; for example, 2300 ms gives 2.3,
                // which becomes 3. The duration is saved and posted as event type 3 if that team's
                // chat is open.
                int seconds = (int) Math.ceil(mediaPlayer.getDuration() / 1000.0);  //向上取整，语音长度为秒
                mediaPlayer.stop();
                mediaPlayer.release();
                msg.setDuration(iApp.getEachDBManager(), seconds);
                if (Team.current != null && Team.current.getTeamId().equals(msg.getTeamId()))
                    EventBus.getDefault().post(new TeamEvent(3, msg));
            }

            @Override
            public void onFailed() {
                file.delete();

            }
        });
    }

    // 向服务器请求 团队网络地址及令牌
    private void syncCode() {
        String url = String.format("http://%s/teacher/authCode", iApp.getSchoolIp());

        MyHttpUtils.getInstance().get(url, iApp, getActivity(), new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String body) {
                Message msg = new Message();
                msg.obj = body;
                msg.what = 20;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(-20);
            }
        });
    }

    // 同步聊天消息
    private void syncMsg() {
        // Pages history from the saved chat sync time (data id 8). A full page of 100 means more
        // may remain, so the last item's createTime is saved and syncMsg calls itself. For
        // example, 250 new messages arrive as pages of 100, 100 and 50, and isSync becomes true
        // after the third. If exactly 100 remained, the next page is empty and still ends the
        // paging. A response without "chats" stores nothing and leaves isSync false.
        String url = String.format("http://%s/teacher/chatGet?last_sync_time=%s",
                iApp.getSchoolIp(), getLastSyncTime(8, "common"));

        MyHttpUtils.getInstance().get(url, iApp, getActivity(), new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String body) {
                try {
                    final JSONObject jsonObject = new JSONObject(body);
                    final List<Team> termTeams = DataModule.instance.getTermTeams(chatTermId);
                    if (jsonObject.has("chats")) {
                        //有消息更新
                        JSONArray jsonArray = jsonObject.optJSONArray("chats");
                        if (jsonArray.length() == 100) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.optJSONObject(i);
                                for (int j = 0; j < termTeams.size(); j++) {
                                    if (termTeams.get(j).getTeamId().equals(obj.optString("toId"))) {
                                        Msg msg = new Msg(obj);
                                        // contains relies on Msg's equals. A message already
                                        // stored only has its recalled state applied. Messages for
                                        // teams outside the current term are skipped, but the
                                        // saved time still moves to the last item of the page.
                                        if (! termTeams.get(j).getMsgs(iApp.getEachDBManager()).contains(msg))//没有消息时添加
                                            termTeams.get(j).addMsg(msg, iApp.getEachDBManager());
                                        else if (msg.getState().equals("CHEXIAO"))//有消息时更新状态
                                            termTeams.get(j).getMsg(iApp.getEachDBManager(), msg.getMsgId()).setChexiao(iApp.getEachDBManager());

                                    }
                                }
                                if (i == jsonArray.length() - 1)
                                    Utils.updateTime(iApp, 8, "common", obj.optLong("createTime"));//更新时间
                            }
                            syncMsg();//继续获取下100条消息
                        } else {
                            //所有消息拉取完成
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.optJSONObject(i);
                                for (int j = 0; j < termTeams.size(); j++) {
                                    if (termTeams.get(j).getTeamId().equals(obj.optString("toId"))) {
                                        Msg msg = new Msg(obj);
                                        if (! termTeams.get(j).getMsgs(iApp.getEachDBManager()).contains(msg))
                                            termTeams.get(j).addMsg(msg, iApp.getEachDBManager());
                                        else if (msg.getState().equals("CHEXIAO"))//有消息时更新状态
                                            termTeams.get(j).getMsg(iApp.getEachDBManager(), msg.getMsgId()).setChexiao(iApp.getEachDBManager());
                                    }
                                }
                                if (i == jsonArray.length() - 1)
                                    Utils.updateTime(iApp, 8, "common", obj.optLong("createTime"));
                            }
                            isSync = true;
                        }
                        handler.sendEmptyMessage(50);

                    }
                } catch (JSONException e) {
                    if(iApp.isApkInDebug())
                        System.out.println("***GroupF同步消息问题");
                }
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(-30);
            }
        });
    }

    // 同步小组
    private void syncTeam() {
        // Sets the in-flight flag, then requests team changes since the saved team sync time (data
        // id 7). On success, the server's last_sync_time is saved and the body goes to
        // DataModule.updateTeam. The flag is not reset here; teamRefresh or a failure sets it
        // back.
        String url = String.format("http://%s/teacher/syncTeam?last_sync_time=%s",
                iApp.getSchoolIp(), getLastSyncTime(7, "common"));  //上次更新时间
        teamSyncEnd = false;
        MyHttpUtils.getInstance().get(url, iApp, getActivity(), new MyHttpUtils.OnListener() {
            @Override
            public void onSuccess(String body) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    //更新团队信息
                    Utils.updateTime(iApp, 7, "common", jsonObject.optLong("last_sync_time"));
                    DataModule.instance.updateTeam(body, getActivity());   //更新团队列表信息

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(-1);
            }
        });
    }

    private boolean getHasMsg() {
        // True if any team of the current term has at least one stored message.
        List<Team> termTeams = DataModule.instance.getTermTeams(chatTermId);
        for (int i = 0; i < termTeams.size(); i++) {
            if (termTeams.get(i).getMsgs(iApp.getEachDBManager()).size() > 0)
                return true;
        }
        return false;
    }

    private long getLastSyncTime(int dataId, String termId) {
        // Scans the app's sync records, and the last record matching both data id and term id
        // wins. For chat sync (8) with no record and no stored messages, it returns the current
        // time, so a fresh install fetches only messages from now on. Team sync (7) with no record
        // returns 0.
        long result = 0;
        for (Iterator<SyncTime> iter = iApp.getSyncTimes().iterator(); iter.hasNext(); ) {
            SyncTime sync = iter.next();
            if (sync.getDataId() == dataId && sync.getTermId().equals(termId)) {  //取本地记录的该业务同步时间
                result = sync.getLastSyncTime();
            }
        }
        if (result == 0 && dataId == 8 && ! getHasMsg()) //只加载最新的消息
            result = System.currentTimeMillis(); // 若聊天消息从未同步 则从当前时间开始更新
        return result;
    }

    public void webSocketConnect(){
        // Public way to force a new connection: it stops the current socket, resets the history
        // flag, and asks for a new auth code.
        if (wsManager!= null)
            wsManager.stopConnect();
        isSync = false;
        syncCode();
    }

    /**
     * The team list is held by reference, so changes DataModule makes to that same list appear
     * after notifyDataSetChanged. "Today" and "yesterday" are measured against currDate, which is
     * fixed when the adapter is built.
     */
    public class GroupListAdapter extends BaseAdapter {
        private List<Team> teams;
        private Context context;
        private Calendar currDate;

        public GroupListAdapter(List<Team> teams, Context context) {
            this.teams = teams;
            this.context = context;

            currDate = Calendar.getInstance();
            currDate.setTime(Calendar.getInstance().getTime());
        }

        @Override
        public int getCount() {
            return teams.size();
        }

        @Override
        public Object getItem(int position) {
            return teams.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids are not stable across list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused through a ViewHolder kept in the view's tag.
            final Team team = teams.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.team_item, null, false);
                holder.headImage = convertView.findViewById(R.id.group_head_img);
                holder.nameView = convertView.findViewById(R.id.group_name_tv);
                holder.timeView = convertView.findViewById(R.id.group_time_tv);
                holder.msgView = convertView.findViewById(R.id.group_msg_tv);
                holder.chatButton = convertView.findViewById(R.id.chat);
                holder.questionButton = convertView.findViewById(R.id.question);
                holder.articleButton = convertView.findViewById(R.id.article);
                holder.noticeButton = convertView.findViewById(R.id.notice);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Msg msg = null;
            Member member = null;
            List<Msg> msgs = team.getMsgs(iApp.getEachDBManager());
            // The last element returned by getMsgs is used as the preview message.
            if (msgs.size() > 0) {
                msg = msgs.get(msgs.size() - 1);
            }
            if (msg != null)
                member = team.getMember(msg.getCreaterId(), iApp.getEachDBManager());

            // The team head image is cached at "<userData>/<teamId>/<headUrl>.jpg". A path that
            // resolves outside the team folder gets the default image; a missing file is
            // downloaded and then shown; an existing file is loaded from disk.
            if (team != null && team.getHeadUrl() != null && ! TextUtils.isEmpty(team.getHeadUrl())){
                File file = new File(iApp.getUserDataPath()
                        + "/" + team.getTeamId() + "/" + team.getHeadUrl() + ".jpg");
                Utils.makeDir(iApp.getUserDataPath()
                        + "/" + team.getTeamId());

                if (!isInDir(new File(iApp.getUserDataPath() + "/" + team.getTeamId()), file))
                    Picasso.with(context).load(R.drawable.team_def_img).fit().centerCrop().into(holder.headImage);
                else if (!file.exists()) downImg(holder.headImage, file, team.getHeadUrl());
                else
                    Picasso.with(context).load(file).fit().centerCrop().into(holder.headImage);
            } else
                Picasso.with(context).load(R.drawable.team_def_img).fit().centerCrop().into(holder.headImage);

            holder.nameView.setText((team != null) ? team.getName() : "");
            // Both the message and its sender must be found to build a preview; otherwise the text
            // is cleared and the time is hidden.
            if (msg != null && member != null) {
                holder.timeView.setVisibility(View.VISIBLE);

                //查找未读消息条数
                Cursor unread = iApp.getEachDBManager().rawQuery("message", null, "team_id = ? and time > ?", new
                        String[]{team.getTeamId(), team.getLastReadedMsgTime() + ""}, null, null);
                // Counts rows of this team that are newer than the last-read time. For example,
                // with a last-read time of 1000 and messages at 900, 1100 and 1200, the count is 2
                // and the preview starts with "[2条] ".
                long unreadCount = unread.getCount();
                unread.close();
                String prefix = "";
                if (unreadCount > 0)
                    prefix = "[" + unreadCount + "条] ";
                String sender = "";
                // The sender's name is added only to messages written by someone other than the
                // logged-in teacher.
                if (!msg.getCreaterId().equals(iApp.getLastTeaId()))
                    sender = member.getTruename() + ": ";
                String preview = "";
                // Each type and state maps to its own text. States not listed leave the preview
                // empty; for example, a recalled link message shows only the unread prefix and
                // sender.
                if (msg.getType().equals("1")) {
                    if (msg.getState().equals("NORMAL"))
                        preview = msg.getData();
                    else if (msg.getState().equals("CHEXIAO"))
                        preview = "[消息已撤回]";
                } else if (msg.getType().equals("2")) {
                    if (msg.getState().equals("NORMAL"))
                        preview = "[图片]";
                    else if (msg.getState().equals("CHEXIAO"))
                        preview = "[消息已撤回]";
                } else if (msg.getType().equals("3")) {
                    if (msg.getState().equals("NORMAL") || msg.getState().equals("PLAYED"))
                        preview = "[语音]";
                    else if (msg.getState().equals("CHEXIAO"))
                        preview = "[消息已撤回]";
                } else if (msg.getType().equals("4")) {
                    if (msg.getState().equals("NORMAL"))
                        preview = "[文章链接] " + msg.getData();
                } else if (msg.getType().equals("5")) {
                    if (msg.getState().equals("NORMAL"))
                        preview = "[提问链接] " + msg.getData();
                } else if (msg.getType().equals("6")) {
                    if (msg.getState().equals("NORMAL"))
                        preview = "[通知链接] " + msg.getData();
                }
                preview = prefix + sender + preview;
                holder.msgView.setText(preview);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(msg.getTime()));
                // Same day shows HH:mm, and a day number one lower in the same month shows "昨天".
                // Other days of the year show MM-dd, and other years show yyyy-MM-dd. A message
                // from the last day of the previous month takes the month branch and shows MM-dd.
                if (currDate.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
                    if (currDate.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
                        if (currDate.get(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
                            holder.timeView.setText(ymdhm.format(new Date(msg.getTime())).substring(11));
                        } else {
                            if (currDate.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_MONTH) == 1) {
                                holder.timeView.setText("昨天");
                            } else {
                                holder.timeView.setText(ymdhm.format(new Date(msg.getTime())).substring(5, 10));
                            }
                        }
                    } else {
                        holder.timeView.setText(ymdhm.format(new Date(msg.getTime())).substring(5, 10));
                    }
                } else {
                    holder.timeView.setText(ymdhm.format(new Date(msg.getTime())).substring(0, 10));
                }
            } else {
                holder.msgView.setText("");
                holder.timeView.setVisibility(View.GONE);
            }
            // Each button first sets the static Team.current to this row's team and then opens its
            // screen. Only the chat button also records the last-read time.
            holder.chatButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Team.current = team;
                    if (Team.current != null) {
                        Team.current.setLastReadedMsgTime(iApp.getEachDBManager());
                        Intent intent = new Intent(context, ChatActivity.class);
                        startActivity(intent);
                    }
                }
            });

            holder.questionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Team.current = team;
                    if(Team.current != null){
                        Intent intent = new Intent(context, ArticleListActivity.class);
                        // The same list screen serves both questions and articles; the "aqtype"
                        // extra selects "quiz" or "art".
                        intent.putExtra("aqtype", "quiz");
                        startActivity(intent);
                    }
                }
            });

            holder.articleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Team.current = team;
                    if(Team.current != null){
                        Intent intent = new Intent(context, ArticleListActivity.class);
                        intent.putExtra("aqtype", "art");
                        startActivity(intent);
                    }
                }
            });

            holder.noticeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Team.current = team;
                    if (Team.current != null) {
                        Intent intent = new Intent(context, NoticeListActivity.class);
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }

        private class ViewHolder {
            /**
             * Cached views of one row, so findViewById runs only when a row is first inflated.
             */
            CircleImageView headImage;
            TextView nameView;
            TextView timeView;
            TextView msgView;
            TextView chatButton;
            TextView questionButton;
            TextView articleButton;
            TextView noticeButton;
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The separator is appended so a
     * sibling folder sharing a prefix does not pass: with dir "/d/12", the file "/d/123/x" fails
     * against "/d/12/". The folder itself also fails. An IOException counts as outside.
     */
    private static boolean isInDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void downImg(final ImageView imageView, final File file, final String dataResourceId) {
        // On failure, the file is deleted so the next getView finds it missing and tries the
        // download again. On success, the file is loaded into the ImageView that was passed in
        // when the download started.
        MyHttpUtils.getInstance().downFile(dataResourceId, file, iApp, new MyHttpUtils.OnListener() {
            @Override
            public void onFailed() {
                file.delete();
            }

            @Override
            public void onSuccess(String body) {
                Picasso.with(getContext()).load(file).fit().centerCrop().into(imageView);
            }
        });

    }
}

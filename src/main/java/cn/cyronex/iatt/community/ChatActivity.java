/*
 * Runs the chat screen of the team in Team.current: it lists the team's stored messages through
 * the inner MsgAdapter, sends text, image and voice messages by HTTP post to the school server,
 * and records voice while a finger is held on the voice button in voice mode. Older messages come
 * from a background database query on pull-down and reach the list through MyHandler, which also
 * turns result codes from network callbacks into toasts or list refreshes. Message events arrive
 * as TeamEvent on the EventBus and refresh the same adapter. After each accepted send,
 * switchTimer2 waits three seconds and then checks on the executor that the returned chatId is
 * among the stored messages; if it is not, it asks GroupFragment to reconnect its WebSocket. The
 * touch handler, timers, callbacks and list share recordState (1 idle, 2 recording), chatId,
 * voiceName and the adapter field.
 */
package cn.cyronex.iatt.community;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.community.bean.Member;
import cn.cyronex.iatt.community.bean.Msg;
import cn.cyronex.iatt.community.bean.Team;
import cn.cyronex.iatt.community.utils.CommonsUtils;
import cn.cyronex.iatt.community.utils.MediaManager;
import cn.cyronex.iatt.community.utils.SoundMeter;
import cn.cyronex.iatt.community.utils.TeamEvent;
import cn.cyronex.iatt.community.view.BubbleImageView;
import cn.cyronex.iatt.community.view.PublishSelectPicPopupWindow;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.ImageViewActivity;
import cn.cyronex.iatt.main.MainActivity;
import cn.cyronex.iatt.main.utils.ImageCompereUtils;
import cn.cyronex.iatt.main.utils.MyHttpUtils;
import cn.cyronex.iatt.main.utils.Utils;

import com.haibuzou.library.PullToRefreshBase;
import com.haibuzou.library.PullToRefreshListView;
import com.linchaolong.android.imagepicker.ImagePicker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity {

    @InjectView(R.id.img_back)
    ImageView backButton;
    @InjectView(R.id.more)
    ImageView moreButton;
    @InjectView(R.id.chat_listView)
    PullToRefreshListView chatListView;
    @InjectView(R.id.yuyinwenben_qiehuan)
    ImageView voiceToggleButton;
    @InjectView(R.id.msg_edittext)
    EditText msgEditText;
    @InjectView(R.id.msg_send)
    Button sendButton;
    @InjectView(R.id.choosepic)
    ImageView choosePicButton;
    @InjectView(R.id.luyin_btn)
    TextView voiceRecordButton;
    @InjectView(R.id.msg_layout)
    LinearLayout msgLayout;
    @InjectView(R.id.imageView1)
    ImageView voiceVolumeIcon;

    @InjectView(R.id.voice_rcd_hint_rcding)
    RelativeLayout voiceRecordHintLayout;
    @InjectView(R.id.rcChat_popup)
    LinearLayout recordPopupLayout;
    @InjectView(R.id.shanghua)
    TextView slideUpHintText;
    @InjectView(R.id.imageView2)
    ImageView voiceHintIcon;
    @InjectView(R.id.shanghua2)
    TextView cancelHintText;
    @InjectView(R.id.cancel_short)
    RelativeLayout cancelHintLayout;
    @InjectView(R.id.team_name)
    TextView teamNameText;
    @InjectView(R.id.send_layout)
    LinearLayout sendLayout;
    @InjectView(R.id.more_red_point)
    View moreRedPoint;

    /**
     * Application object that supplies the user data folder, the database manager, the school
     * server address and the id of the signed-in teacher.
     */
    private IatApplication iApp;
    /**
     * Id returned by the most recent successful chatSave post. switchTimer2 looks for it among
     * stored messages, and onEvent clears the input box when an event's message carries it.
     */
    private String chatId;
    /**
     * Pattern "yyyy-MM-dd HH:mm". MsgAdapter cuts it at fixed indexes: substring(11) gives
     * "HH:mm", substring(5, 10) gives "MM-dd", substring(0, 10) gives the full date.
     */
    private SimpleDateFormat ymdhm;
    /**
     * True while voice mode is on (record button shown, text bar hidden). onTouchEvent ignores
     * touches for recording when it is false.
     */
    private boolean btnVocie;
    /**
     * Milliseconds when the record press began; it also becomes the recording's file name, so two
     * presses in the same millisecond would share one file.
     */
    private long startVoiceT;
    private long endVoiceT;
    /**
     * Inner ListView of chatListView, set in initView. All selection and scroll-position code goes
     * through it, so listeners that use it must not fire before initView assigns it.
     */
    private ListView refreshableView;//可拖动刷新的listview
    /**
     * Replaced by a new adapter after each older page loads, so code reads this field again each
     * time rather than keeping its own reference.
     */
    private MsgAdapter adapter;
    /**
     * Folder named by the team id under the user data path; chat images are cached here under
     * names given by chatFile.
     */
    private File teamDir;
    private Dialog picDialog;
    /**
     * Folder "tmp1" under the user data path. Camera and album images are written to tmp1.jpg
     * inside it, and each new picture overwrites the previous one before it is sent.
     */
    private String tmpImgPath;
    /**
     * MyHandler on the main thread. Background work and network callbacks post result codes to it
     * so that view changes happen on the UI thread.
     */
    private Handler handler;
    private SoundMeter mSensor;
    /**
     * 1 when no recording runs, 2 while one runs. A press starts recording only in state 1, and a
     * release or cancel finishes one only in state 2, so a stray release after the 60 s timer has
     * already sent the clip does nothing.
     */
    private int recordState = 1;
    /**
     * Caps a recording at 60 s and sends it when time runs out.
     */
    private CountDownTimer switchTimer;
    /**
     * File name of the current recording, "<startVoiceT>.amr", relative to the user data path. The
     * timer, the release branch and onEvent all rebuild the same path from it.
     */
    private String voiceName;
    /**
     * Plain handler used for the amplitude polling loop and the delayed hiding of the "too short"
     * hint.
     */
    private Handler mHandler;
    /**
     * Milliseconds between two amplitude reads while recording.
     */
    private int POLL_INTERVAL = 300;
    private PublishSelectPicPopupWindow menuWindow;
    /**
     * Number of 20-row pages already shown. Page 1 is the starting value. A pull-down query starts
     * after the rows the list holds.
     */
    private int msgPage;
    private ImagePicker imagePicker;
    /**
     * Camera target path taken back from a saved state; it equals tmpImgPath + "/tmp1.jpg".
     */
    private String mFilePath;
    /**
     * True while the list is scrolled to within two rows of its end. onEvent scrolls to the newest
     * row only then, so a reader looking at older messages is not pulled down.
     */
    private boolean isbottom;

    /**
     * Setup order matters: the layout must be set before ButterKnife.inject fills the view fields,
     * and the temp folder, timers, sensor and handler must exist before initView and the touch and
     * event handlers use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        //锁定屏幕为只能竖放
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ButterKnife.inject(this);
        // Paired with unregister in onDestroy. From here on onEvent can run on the main thread
        // whenever a TeamEvent is posted.
        EventBus.getDefault().register(this);
        iApp = (IatApplication) getApplication();
        getSupportActionBar().hide();

        imagePicker = new ImagePicker();
        imagePicker.setCropImage(false);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        handler = new MyHandler(this);

        ymdhm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        btnVocie = false;

        mHandler = new Handler();
        isbottom = true;
        // 路径
        teamDir = new File(iApp.getUserDataPath() + "/" + Team.current.getTeamId());
        if (!teamDir.exists()) {
            teamDir.mkdirs();
        }

        //语音定时(60s)
        switchTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Toasts the remaining seconds only in the last ten seconds and only when they are
                // divisible by three. For example, 9400 ms left floors to 9 and shows a toast,
                // while 8 and 7 show nothing.
                if (millisUntilFinished / 1000 <= 10) {
                    if (millisUntilFinished / 1000 % 3 == 0) {
                        Toast.makeText(ChatActivity.this, "剩余录制" + millisUntilFinished / 1000 + "s", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // When 60 s pass with the finger still down, the clip is finished here as if released
            // on the button: the button and hint are reset, the sensor is stopped, and the file is
            // posted as type 3.
            @Override
            public void onFinish() {
                voiceRecordButton.setBackgroundResource(R.drawable.voice_rcd_btn_nor);

                File voiceFile = new File(iApp.getUserDataPath() + "/" + voiceName);

                recordState = 1;
                voiceRecordHintLayout.setVisibility(View.GONE);
                stop();//停止录音

                recordState = 1;
                submitMsg("TEAM", "3", voiceFile);
            }
        };

        //音频传到WebSocket,并刷新UI的定时
        switchTimer2 = new CountDownTimer(3000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                System.out.println("******chat剩余" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                // The check runs on the shared executor because Team.current.getMsgs reads through
                // the database manager.
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        List<Msg> msgs = Team.current.getMsgs(iApp.getEachDBManager());
                        Boolean isMissing = true;
                        for (int i = 0; i < msgs.size(); i++) {
                            // Compares each stored message id with the chatId the server returned
                            // for the last send; a match means the message has come back and been
                            // stored.
                            if (msgs.get(i).getMsgId().equals(chatId)) {
                                isMissing = false;
                                break;
                            }
                        }
                        //消息没有传到服务器,重连WebSocket or  Cant return response
                        if (isMissing) {
                            GroupFragment.current.webSocketConnect();
                        }
                    }
                };
                // Without an executor the check is skipped and no reconnect is attempted.
                if (MainActivity.executorService != null) {
                    MainActivity.executorService.execute(runnable);
                }
            }
        };


        // 消息是从前面数的，分页加载,从最新的开
        msgPage = 1;
        // 录音
        mSensor = new SoundMeter(iApp.getUserDataPath());

        // The temp image folder is created before any camera or gallery result can write into it.
        tmpImgPath = iApp.getUserDataPath() + "/tmp1";
        Utils.makeDir(tmpImgPath);
        initView();

        // A restore only takes back the stored camera path. A photo taken meanwhile still arrives
        // through onActivityResult (request code 1), which sends it, so it is not sent here too.
        if (savedInstanceState != null) {
            mFilePath = savedInstanceState.getString("file_path");
        }
    }

    /**
     * For every event, marks the team read first. With getData() 3 it deletes the file of the last
     * recording named by voiceName and refreshes the list. Otherwise it creates the adapter if
     * none exists yet, or refreshes it. Then it clears the input when the event's message is the
     * one this screen just sent, and finally follows the newest row only if the user was already
     * near the bottom.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TeamEvent event) {
        Team.current.setLastReadedMsgTime(iApp.getEachDBManager());
        if (event.getData() == 3) {
            File voiceFile = new File(iApp.getUserDataPath() + "/" + voiceName);
            if (voiceFile != null && voiceFile.exists())
                voiceFile.delete();
            adapter.notifyDataSetChanged();
        } else {
            if (adapter == null) {
                adapter = new MsgAdapter(this, Team.current.getMsgs(iApp.getEachDBManager()));
                chatListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

        Msg msg = event.getMsg();
        // Matches the server echo of this screen's own last send by chatId, so the typed text is
        // cleared once the message is stored.
        if (msg != null && msg.getMsgId().equals(chatId)) {
            String result = msgEditText.getText().toString();
            if (result != null && result.length() > 0) {
                msgEditText.setText("");
            }
        }
        if (isbottom)
            refreshableView.setSelection(adapter.getCount() - 1);
    }

    /**
     * Scales a picture file down so its longer side is near 600 px and writes it back as JPEG at
     * quality 100 over the same file. Example: 1800x1200 gives 1800 / 600 = 3 as the sample size;
     * 900x600 gives (int) 1.5 = 1, so the image is not reduced. Any exception is printed and the
     * file may be left as it was.
     */
    public static void compressBitmapToFile(File file) {

        try {

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // With inJustDecodeBounds set, this decode reads only the width and height into opt
            // and loads no pixels.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), opt);

            // 读取图片原始尺寸，长边超过600时按比例缩小
            float srcWidth = opt.outWidth;
            float srcHeight = opt.outHeight;
            int inSampleSize = 1;

            // A square picture matches neither branch, so it keeps sample size 1 however large it
            // is.
            if (srcWidth > srcHeight && srcWidth > 600.0F) {
                inSampleSize = (int) (srcWidth / 600.0F);
            } else if (srcWidth < srcHeight && srcHeight > 600.0F) {
                inSampleSize = (int) (srcHeight / 600.0F);
            }

            // The division result is at least 1 whenever a branch ran, because the long side is
            // above 600; the guard keeps the value at 1 or more in any case.
            opt.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
            opt.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);

            // Opening the stream truncates the source file, which is safe only because the bitmap
            // was already decoded into memory above.
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads a member's head image by its resource id into the given file. On failure, the
     * partial file is deleted so the next list bind sees it missing and tries again. On success,
     * code 5 makes the handler refresh the list, and the next bind finds the file and loads it
     * with Picasso.
     */
    private void downCenterImg(final File file, String dataResourceId) {
        MyHttpUtils.getInstance().downFile(dataResourceId, file, iApp, new MyHttpUtils.OnListener() {
            @Override
            public void onFailed() {
                file.delete();
            }

            @Override
            public void onSuccess(String string) {
                handler.sendEmptyMessage(5);
            }
        });
    }

    /**
     * Unregisters from EventBus, removes every pending handler message (including delayed
     * page-load results that would touch the list), and releases the shared media player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        MediaManager.release();
    }

    /**
     * Every result goes to imagePicker first, so its gallery callback in showDialog can run. The
     * camera is started with request code 1 in showDialog, and its photo has been written to
     * tmp1.jpg, which is rotated, compressed into the same file and sent as an image message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        imagePicker.onActivityResult(this, requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                data.getData();
            }
            switch (requestCode) {
                case 2:
                case 1:
                    File file = new File(tmpImgPath + "/tmp1.jpg");
                    Bitmap bitmap = ImageCompereUtils.rotaingImageView(file.getAbsolutePath());
                    ImageCompereUtils.compressImg(bitmap, file);
                    this.submitMsg("TEAM", "2", file);
                    break;
            }
        }
    }


    /**
     * Refreshes the rows on each return to the screen, and shows the red point on the "more"
     * button when any of the team's three counters is above zero.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        moreRedPoint.setVisibility(Team.current.getArtCnt() > 0 || Team.current.getQuizCnt() > 0 || Team.current.getNotCnt() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the soft keyboard of the input box whenever the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(this.msgEditText.getWindowToken(), 0);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always stores the camera target path. If the activity is recreated while the camera app is
        // in front, the photo still comes back through onActivityResult.
        savedInstanceState.putString("file_path", iApp.getUserDataPath() + "/" + "tmp1/" + "tmp1.jpg");
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Assigned in onCreate; declared here but used by submitMsg and the onCreate timer.
     */
    private CountDownTimer switchTimer2;

    /**
     * Activity-level handler that receives the touches no view consumed; the record button's touch
     * listener returns false, so its touches reach this method. "Inside the button" only means
     * below its top edge and right of its left edge in window coordinates, which matches the frame
     * of getX and getY here. Every exception is printed and the event is reported unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!Environment.getExternalStorageDirectory().exists()) {
            Toast.makeText(this, "无文件存取权限！请到权限管理中打开文件存取权限", Toast.LENGTH_LONG).show();
            return false;
        }
        try {
            if (btnVocie) {
                int[] location = new int[2];
                voiceRecordButton.getLocationInWindow(location); //获取在当前窗口内的绝对坐标，含虚拟按键的偏移位置
                int btn_rc_Y = location[1];
                int btn_rc_X = location[0];

                // A press while idle runs the permission probe on every press, then starts
                // recording to "<milliseconds>.amr", switches state to 2 and starts the 60 s cap.
                if (event.getAction() == MotionEvent.ACTION_DOWN && recordState == 1) {
                    //模拟器没有读写卡权限
                    if (!Environment.getExternalStorageDirectory().exists()) {
                        Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG)
                                .show();
                        return false;
                    }
                    //授权后执行
                    if (!isHasPermission(this)) {
                        Toast.makeText(this, "无录音权限，请到权限管理中打开录音权限", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    //判断是否在语音录制按钮内，防止背景也可以录音
                    if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {
                        voiceRecordButton.setBackgroundResource(R.drawable.voice_rcd_btn_pressed);
                        recordPopupLayout.setVisibility(View.VISIBLE);
                        voiceRecordHintLayout.setVisibility(View.VISIBLE);
                        cancelHintLayout.setVisibility(View.GONE);

                        startVoiceT = System.currentTimeMillis();
                        voiceName = startVoiceT + ".amr";
                        start(voiceName);
                        recordState = 2;
                        switchTimer.start();
                    }
                } else if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && recordState == 2) {//松开手势时执行录制完成
                    voiceRecordButton.setBackgroundResource(R.drawable.voice_rcd_btn_nor);
                    switchTimer.cancel();
                    File file = new File(iApp.getUserDataPath() + "/" + voiceName);
                    //判断是否在录制按钮内，防止背景也可以录音
                    if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {
                        voiceRecordHintLayout.setVisibility(View.GONE);
                        stop();

                        endVoiceT = System.currentTimeMillis();
                        recordState = 1;
                        int time = (int) ((endVoiceT - startVoiceT) / 1000);
                        if (time < 1) {
                            voiceRecordHintLayout.setVisibility(View.GONE);
                            cancelHintLayout.setVisibility(View.VISIBLE);
                            voiceHintIcon.setImageResource(R.drawable.yuyin_gantanhao);
                            cancelHintText.setText("录音时间过短");

                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    cancelHintLayout.setVisibility(View.GONE);
                                    recordPopupLayout.setVisibility(View.GONE);
                                }
                            }, 500);

                            if (file != null && file.exists())
                                file.delete();

                            return false;
                        }
                        this.submitMsg("TEAM", "3", file);
                    } else {//没有语音录制在录制按钮内，则算为放弃发送语音
                        recordPopupLayout.setVisibility(View.GONE);
                        stop();
                        recordState = 1;
                        if (file != null && file.exists())
                            file.delete();
                    }
                }//若滑动超出范围后
                else if (event.getAction() == MotionEvent.ACTION_MOVE && recordState == 2) {
                    //判断是否在录制按钮内，防止背景也可以录音
                    if ((event.getY() > btn_rc_Y) && (event.getX() > btn_rc_X)) {
                        voiceRecordHintLayout.setVisibility(View.VISIBLE);
                        cancelHintLayout.setVisibility(View.GONE);
                    } else {//若滑动超出范围后

                        voiceRecordHintLayout.setVisibility(View.VISIBLE);
                        cancelHintLayout.setVisibility(View.GONE);

                    }
                }
                //若滑动超出范围后
                if (event.getY() < btn_rc_Y) {
                    voiceRecordHintLayout.setVisibility(View.GONE);
                    cancelHintLayout.setVisibility(View.VISIBLE);
                    voiceHintIcon.setImageResource(R.drawable.yuyin_cancel);
                    cancelHintText.setText("手指松开,取消发送");
                }
            }
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Downloads a chat image by chat id into the cache file. On success, the bitmap is decoded on
     * the callback thread, and only the view update is posted to the UI thread. If the file cannot
     * be decoded, the loading drawable is shown instead. Failure leaves the view as it is.
     */
    private void downChatImg(final BubbleImageView img, final File file, String chatId, final int bgResId) {
        MyHttpUtils.getInstance().downChatFile(chatId, file, iApp, new MyHttpUtils.OnListener() {
            @Override
            public void onFailed() {

            }

            @Override
            public void onSuccess(String string) {
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                final Bitmap imgLoadBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.pic_loading);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        img.setLocalImageBitmap((bitmap == null ? imgLoadBitmap : bitmap), bgResId);
                    }
                });

            }
        });
    }

    /**
     * Downloads a voice message into the folder named by its team id. chatFile derives the file
     * name from msg.getData(), and the bind code checks that same path. On failure the file is
     * deleted, so a later bind calls this again.
     */
    private void downVoice(final Msg msg) {
        Utils.makeDir(iApp.getUserDataPath() + "/" + msg.getTeamId());

        final File file = chatFile(new File(iApp.getUserDataPath() + "/" + msg.getTeamId()), msg.getData());
        MyHttpUtils.getInstance().downChatFile(msg.getMsgId(), file, iApp, new MyHttpUtils.OnListener() {
            @Override
            public void onFailed() {
                file.delete();
            }

            @Override
            public void onSuccess(String string) {
                // The player is used only to measure the clip: prepare loads it synchronously, and
                // the player is stopped and released right after its duration is read.
                MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setDataSource(file.getAbsolutePath());
                    mp.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                    }
                });

                // 时长向上取整到秒
                int duration = (int) Math.ceil(mp.getDuration() / 1000.0);
                mp.stop();
                mp.release();
                msg.setDuration(iApp.getEachDBManager(), duration);
                handler.sendEmptyMessage(5);
            }
        });
    }

    /**
     * Handles the five ids wired by the injector. The toggle switches between the text bar and the
     * record button and shows the icon of the other mode. Send checks for empty text and the
     * length limit, and submitMsg then reads the text from the input box itself. The picture
     * button opens the camera/album dialog.
     */
    @OnClick({R.id.img_back, R.id.choosepic, R.id.msg_send, R.id.yuyinwenben_qiehuan, R.id.more})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.img_back:
                this.finish();
                break;
            case R.id.more:
                startActivity(new Intent(this, TeamMemberActivity.class));
                break;
            case R.id.yuyinwenben_qiehuan:
                if (btnVocie) {
                    voiceRecordButton.setVisibility(View.GONE);
                    msgLayout.setVisibility(View.VISIBLE);
                    voiceToggleButton.setImageResource(R.drawable.yuyin);
                    btnVocie = false;
                } else {
                    voiceRecordButton.setVisibility(View.VISIBLE);
                    msgLayout.setVisibility(View.GONE);
                    voiceToggleButton.setImageResource(R.drawable.wenben);
                    btnVocie = true;
                }
                break;
            case R.id.msg_send:
                // 发送文字消息
                String msg = msgEditText.getText().toString();
                if (msg == null || TextUtils.isEmpty(msg)) {
                    Toast.makeText(ChatActivity.this, "请输入消息内容", Toast.LENGTH_SHORT).show();
                    break;
                }

                // The limit counts weighted units, not characters; see isWithinLimit.
                if (isWithinLimit(msg)) {
                    this.submitMsg("TEAM", "1", null);
                } else {
                    Toast.makeText(ChatActivity.this, "超过字数限制(300)", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.choosepic:
                showDialog();
                break;
        }
    }
    /**
     * Weighs each char of the text: a char whose UTF-8 form takes 3 bytes counts 2, and every
     * other char counts 1. Up to 600 units pass. For example, 300 Chinese characters make 600 and
     * pass, 301 make 602 and fail, and 600 Latin letters pass. Two-byte characters such as
     * accented letters count 1.
     */
    private boolean isWithinLimit(String msg) {

        int sum = 0;
        int len = msg.length();

        for (int i = 0; i < len; i++) {
            String char_i = msg.substring(i, i + 1);

            try {
                if (char_i.getBytes("utf-8").length == 3)// 中文
                    sum = sum + 2;// 加二
                else
                    sum = sum + 1;// 英文、数字，各占1个字节

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        if (sum <= 600) {

            return true;
        } else {

            return false;
        }
    }

    /**
     * Posts a chat message to chatSave on the school server, addressed to the current team and
     * signed with the teacher id. Type "1" sends the input box text, and file may be null; any
     * other type sends the file's name as data plus the file itself, so file must not be null.
     * Callers use "2" for images and "3" for voice. On success the input is cleared, the returned
     * chatId is kept and the arrival check is started. On failure, code -1 shows a toast.
     */
    private void submitMsg(String toType, String type, File file) {

        String addr = String.format("http://%s/teacher/chatSave",
                iApp.getSchoolIp());
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("toType", toType);
        params.put("toId", Team.current.getTeamId());
        params.put("type", type);
        params.put("creatorNo", iApp.getLastTeaId());

        if (type.equals("1")) {
            params.put("data", msgEditText.getText().toString());
        } else {
            params.put("data", file.getName());
            params.put("file", file);
        }

        MyHttpUtils.getInstance().post(addr, iApp, this, params,
                new MyHttpUtils.OnListener() {

                    @Override
                    public void onSuccess(String json) {
                        // 清空输入框
                        try {
                            // If the reply is not JSON, parsing throws here, before the input is
                            // cleared, chatId is kept or the timer starts, so none of these
                            // happen.
                            JSONObject jo = new JSONObject(json);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    String result = msgEditText.getText().toString();
                                    if (result != null && result.length() > 0) {
                                        msgEditText.setText("");
                                    }

                                }
                            });
                            //音频传到WebSocket,并刷新UI的定时
                            chatId = jo.optString("chatId");
                            switchTimer2.start();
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

    //点击弹出发送图片框
    private void showDialog() {
        picDialog = new Dialog(this, R.style.Dialog_FS);
        picDialog.setContentView(LayoutInflater.from(this).inflate(R.layout.edit_pic_dialog, null));
        TextView cancel = (TextView) picDialog.findViewById(R.id.cancel);
        TextView camera = (TextView) picDialog.findViewById(R.id.camera);
        TextView album = (TextView) picDialog.findViewById(R.id.album);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picDialog.dismiss();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks CAMERA for this app's own package; without it only a toast appears and
                // the camera is not started.
                int status = getPackageManager().checkPermission(Manifest.permission.CAMERA, "cn.cyronex.iatt");
                if (status != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(ChatActivity.this, "摄像头启动失败，请尝试在手机应用权限管理中打开权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //启动相机程序
                Uri imageUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    imageUri = FileProvider.getUriForFile(ChatActivity.this, "cn.cyronex.iatt.FileProvider", new File(tmpImgPath + "/tmp1.jpg"));
                    //添加这一句表示对目标应用临时授权该Uri所代表的文件的读写权限
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    imageUri = Uri.fromFile(new File(tmpImgPath + "/tmp1.jpg"));
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, 1);
                picDialog.dismiss();
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imagePicker.startGallery(ChatActivity.this, new ImagePicker.Callback() {
                    @Override
                    public void onPickImage(Uri imageUri) {
                        // The old temp file is removed first. The picked Uri's path is then read
                        // as a file path, and the rotated and compressed image is written to
                        // tmp1.jpg before it is sent as type 2.
                        File file = new File(tmpImgPath + "/tmp1.jpg");
                        if (file.exists()) {
                            file.delete();
                        }
                        Bitmap bitmap = ImageCompereUtils.rotaingImageView(imageUri.getPath());
                        ImageCompereUtils.compressImg(bitmap, file);
                        submitMsg("TEAM", "2", file);
                    }
                });
                picDialog.dismiss();
            }
        });
        picDialog.setCanceledOnTouchOutside(true);
        picDialog.show();
    }

    /**
     * Sets up the title, input listeners, adapter, pull-to-refresh and scroll tracking, then
     * decides whether the send bar is shown. Everything runs in one try, so an exception part way
     * leaves the rest of the setup undone and is only printed.
     */
    private void initView() {

        try {
            teamNameText.setText(Team.current.getName());
            // Focusing the input scrolls to the newest row. This depends on refreshableView and
            // adapter being set, which happens later in this method, before the user can focus the
            // field.
            msgEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        refreshableView.setSelection(adapter.getCount() - 1);
                    }
                }
            });
            // The send button and the picture button take turns: empty text shows the picture
            // button, any text shows send. Each edit also scrolls to the newest row.
            msgEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String text = s.toString();
                    if (text != null && TextUtils.isEmpty(text)) {
                        choosePicButton.setVisibility(View.VISIBLE);
                        sendButton.setVisibility(View.GONE);
                    } else {
                        sendButton.setVisibility(View.VISIBLE);
                        choosePicButton.setVisibility(View.GONE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                    refreshableView.setSelection(adapter.getCount() - 1);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Returning false leaves the touch to the view and, as it does not consume it, to the
            // activity's onTouchEvent, where recording is handled.
            voiceRecordButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            // 适配器
            adapter = new MsgAdapter(this, Team.current.getMsgs(iApp.getEachDBManager()));
            chatListView.setAdapter(adapter);
            // 设置下拉上拉的文字
            chatListView.setReleaseLabel("有本事放手");
            chatListView.setRefreshingLabel("正在加载");
            chatListView.setPullLabel("下拉加载");
            // BOTH lets the list be pulled from either end, but only a pull-down loads anything; a
            // pull-up just ends the refresh state.
            chatListView.setMode(PullToRefreshBase.Mode.BOTH);
            // 下拉监听
            chatListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Older pages are read on the executor after a 500 ms pause. The result goes
                    // back through the handler: code 0 with the rows read and their number, or
                    // code 1 when none was found.
                    chatListView.setRefreshing(true);
                    // The list holds the newest stored messages, those that came in since and none
                    // deleted here, so the next older page starts at its size.
                    final int offset = Team.current.getMsgs(iApp.getEachDBManager()).size();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                                // "offset,20" is the LIMIT of the newest-first query. For example,
                                // with 45 messages in the list, rows 46 to 65 by time are read:
                                // the next 20 older ones, skipping deleted rows.
                                Cursor cursor = iApp.getEachDBManager().rawQuery(
                                        "message", null,
                                        "team_id = ? and state != ?",
                                        new String[]{Team.current.getTeamId(), "DEL"},
                                        "time desc", offset + ",20");
                                Msg msg;
                                int cnt = 0;
                                final List<Msg> past = new ArrayList<>();
                                while (cursor.moveToNext()) {
                                    msg = new Msg(cursor);
                                    // The rows go to the list in the handler, on the UI thread
                                    // that reads it; a page with no rows leads to "no more content".
                                    past.add(msg);
                                    cnt++;
                                }
                                cursor.close();
                                if (cnt > 0) {
                                    Message message = new Message();
                                    message.arg1 = cnt;
                                    message.obj = past;
                                    message.what = 0;
                                    // The result reaches the handler 1.5 s later for a page, or 1
                                    // s later for no rows, on top of the 500 ms pause above.
                                    handler.sendMessageDelayed(message, 1500);
                                } else {
                                    handler.sendEmptyMessageDelayed(1, 1000);
                                }
                            } catch (Exception e) {
                                if (iApp.isApkInDebug()) {
                                    System.out.println("***Chat加载更多消息");
                                }
                            }
                        }
                    };
                    if (MainActivity.executorService != null)
                        MainActivity.executorService.execute(runnable);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    chatListView.onRefreshComplete();//上拉无更多内容, 结束刷新状态
                }

            });
            // Starts the list at its newest row when there is any message.
            refreshableView = chatListView.getRefreshableView();
            if (adapter.getCount() > 0) {
                refreshableView.setSelection(adapter.getCount() - 1);
            }
            refreshableView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int count) {

                    // True when at most two rows lie past the visible ones. For example, with 50
                    // rows, 8 visible and first 40, 50 - 8 - 40 = 2 gives true; first 39 gives 3
                    // and false.
                    isbottom = count - visible - first <= 2;
                }

            });

            // The input bar is shown only for teams whose term id is "CLAZZ" or equals the app's
            // current term; other teams get the list without an input bar.
            if (!Team.current.getTermId().equals("CLAZZ")
                    && !Team.current.getTermId().equals(
                    iApp.getCurrTermId()))
                sendLayout.setVisibility(View.GONE);
            else
                sendLayout.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Profile dialog for a member. The head image comes from the cached file when it exists,
     * otherwise the default drawable is used. Tapping the head opens the full image only when the
     * member has a head URL; the cache file path is always passed, so the viewer can download
     * into it when it is missing.
     */
    private void showMemberDialog(final Member member, final File headFile) {
        final Dialog memberDialog = new Dialog(this);
        memberDialog.setContentView(LayoutInflater.from(this).inflate(R.layout.member_detailed_dialog, null));
        final CircleImageView headImg = (CircleImageView) memberDialog.findViewById(R.id.det_img);
        TextView name = (TextView) memberDialog.findViewById(R.id.det_name);
        TextView clazz = (TextView) memberDialog.findViewById(R.id.det_claz);
        TextView nickname = (TextView) memberDialog.findViewById(R.id.det_nickname);
        TextView department = (TextView) memberDialog.findViewById(R.id.det_department);
        TextView sure = (TextView) memberDialog.findViewById(R.id.sure);
        RequestCreator requestCreator = null;
        if (headFile != null && headFile.exists())
            requestCreator = Picasso.with(this).load(headFile);
        else
            requestCreator = Picasso.with(this).load(R.drawable.default_head);

        // fit() waits until the image view has a size, so the picture is loaded after the dialog
        // is laid out.
        requestCreator.fit().centerCrop().into(headImg);

        headImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (member != null && member.getHeadUrl() != null && !TextUtils.isEmpty(member.getHeadUrl())) {
                    Intent intent = new Intent(ChatActivity.this, ImageViewActivity.class);
                    Bundle bundle = new Bundle();
                    if (headFile != null) {
                        bundle.putString("file", headFile.getAbsolutePath());
                    }
                    bundle.putString("url", String.format("http://%s/control/control/img?dataResourceId=%s", iApp.getSchoolIp(), member.getHeadUrl()));
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Toast.makeText(ChatActivity.this, "暂无头像", Toast.LENGTH_SHORT).show();
                }
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                memberDialog.dismiss();
            }
        });

        // A null member still opens the dialog, with empty texts and the default head.
        name.setText(member != null ? member.getTruename() : "");
        nickname.setText(member != null ? member.getNickname() : "");
        department.setText(member != null ? member.getDepartment() : "");
        clazz.setText(member != null ? member.getClazz() : "");

        memberDialog.show();
    }

    /**
     * Starts the sensor recording into the given file name, then starts the amplitude loop after
     * one interval.
     */
    private void start(String name) {
        mSensor.start(name);
        mHandler.postDelayed(mPollTask, POLL_INTERVAL);
    }

    /**
     * Removes both posted tasks before stopping the sensor, so no poll reads a stopped meter, then
     * resets the volume icon to its lowest level.
     */
    private void stop() {
        mHandler.removeCallbacks(mSleepTask);
        mHandler.removeCallbacks(mPollTask);
        mSensor.stop();
        voiceVolumeIcon.setImageResource(R.drawable.yuyin_voice_1);

    }

    private Runnable mSleepTask = new Runnable() {
        public void run() {
            stop();
        }
    };
    /**
     * Reads the amplitude, updates the icon and posts itself again. The loop runs every 300 ms
     * until stop removes it.
     */
    private Runnable mPollTask = new Runnable() {
        public void run() {
            double amp = mSensor.getAmplitude();
            updateDisplay(amp);
            mHandler.postDelayed(mPollTask, POLL_INTERVAL);

        }
    };

    /**
     * Truncates the amplitude to an int and picks one of five volume images: 0-2 level 1, 3-4
     * level 2, 5-6 level 3, 7-8 level 4, anything else level 5. For example, 4.9 becomes 4, which
     * gives level 2, and 9.0 gives level 5.
     */
    private void updateDisplay(double signalEMA) {

        switch ((int) signalEMA) {
            case 0:
            case 1:
            case 2:
                voiceVolumeIcon.setImageResource(R.drawable.yuyin_voice_1);
                break;
            case 3:
            case 4:
                voiceVolumeIcon.setImageResource(R.drawable.yuyin_voice_2);
                break;
            case 5:
            case 6:
                voiceVolumeIcon.setImageResource(R.drawable.yuyin_voice_3);
                break;
            case 7:
            case 8:
                voiceVolumeIcon.setImageResource(R.drawable.yuyin_voice_4);
                break;
            default:
                voiceVolumeIcon.setImageResource(R.drawable.yuyin_voice_5);
                break;
        }
    }

    /**
     * Handles result codes on the main thread and does nothing once the weakly held activity has
     * been collected.
     */
    private class MyHandler extends Handler {
        private WeakReference<ChatActivity> activityWeakReference;

        public MyHandler(ChatActivity activity) {
            activityWeakReference = new WeakReference<ChatActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == activityWeakReference.get()) return;
            switch (msg.what) {

                // Code 0: a loaded older page. Each row is handed to Team.current.addPastMsg, the
                // page count rises, and a new adapter is built from the team's list. The list then
                // selects position arg1, the number of rows just added.
                case 0:
                    msgPage++;
                    for (Object past : (List<?>) msg.obj)
                        Team.current.addPastMsg((Msg) past);
                    chatListView.onRefreshComplete();
                    adapter = new MsgAdapter(ChatActivity.this, Team.current.getMsgs(iApp.getEachDBManager()));
                    chatListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    refreshableView.setSelection(msg.arg1);
                    Toast.makeText(ChatActivity.this, "加载成功", Toast.LENGTH_SHORT).show();
                    break;
                // Code 1: nothing older was found, so only the refresh state ends.
                case 1:
                    chatListView.onRefreshComplete();
                    Toast.makeText(ChatActivity.this, "没有更多内容", Toast.LENGTH_SHORT).show();
                    break;
                // Codes -1, -25, -20 and 20 only show toasts: -1 is a failed send, 20 and -20 are
                // the results of a recall request.
                case -1:
                    Toast.makeText(ChatActivity.this, "消息发送失败", Toast.LENGTH_SHORT).show();
                    break;
                case -25:
                    Toast.makeText(ChatActivity.this, "撤销失败，消息超时", Toast.LENGTH_SHORT).show();
                    break;
                case -20:
                    Toast.makeText(ChatActivity.this, "撤销失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                case 20:
                    Toast.makeText(ChatActivity.this, "消息撤销成功！", Toast.LENGTH_SHORT).show();
                    break;
                // Code 5: a download finished, so the rows are bound again and pick up the new
                // file or duration.
                case 5:
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    // 音频源：麦克风
    private int audioSource = MediaRecorder.AudioSource.MIC;
    // 设置音频采样率，44100是目前的标准，但是某些设备仍然支持22050，16000，11025
    private int sampleRateInHz = 44100;
    // 设置音频的录制的声道CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
    private int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    // 音频数据格式:PCM 16位每个样本。保证设备支持。PCM 8位每个样本。不一定能得到设备支持。
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    // 缓冲区字节大小
    private int bufferSizeInBytes = 0;


    /**
     * 检查录音权限
     */
    private boolean isHasPermission(Context context) {
        //根据设置，获取最小缓冲区
        bufferSizeInBytes = 0;
        // Probes by starting a real AudioRecord at 44100 Hz, stereo, 16-bit, with the minimum
        // buffer; it runs on every record press. If the recorder does not reach the recording
        // state, the result is false; otherwise it is stopped and released and the result is true.
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                channelConfig, audioFormat, bufferSizeInBytes);
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        //根据开始录音判断是否有录音权限
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            return false;
        }
        audioRecord.stop();
        audioRecord.release();
        return true;
    }


    /**
     * List adapter over the list it is given, with two row kinds: messages whose creator id equals
     * the signed-in teacher id use the right-hand layout (TO_MSG), all others the left-hand one
     * (COM_MSG). Rows are rebuilt on every getView, listeners included, because recycled views
     * keep the last row's handlers.
     */
    public class MsgAdapter extends BaseAdapter {
        private Context context;
        private List<Msg> msgs;
        private final static int COM_MSG = 0;
        private final static int TO_MSG = 1;
        /**
         * Moment the adapter was built; the 10-minute time-label rule measures against it.
         * notifyDataSetChanged does not move it, only a new adapter does.
         */
        private long currentTime;
        /**
         * Every voice animation that has been tapped. resetAnim stops them all and shows their
         * first frame before one starts, so only one shows as playing.
         */
        private List<AnimationDrawable> mAnimationDrawables;
        private Calendar currDate;

        public MsgAdapter(Context context, List<Msg> msgs) {
            this.context = context;
            this.msgs = msgs;
            this.currentTime = System.currentTimeMillis();
            mAnimationDrawables = new ArrayList<>();

            currDate = Calendar.getInstance();
            currDate.setTime(Calendar.getInstance().getTime());
        }

        private void resetAnim(AnimationDrawable frameAnim) {
            if (!mAnimationDrawables.contains(frameAnim)) {
                mAnimationDrawables.add(frameAnim);
            }
            for (AnimationDrawable anim : mAnimationDrawables) {
                anim.selectDrawable(0);
                anim.stop();
            }
        }

        @Override
        public int getCount() {
            return msgs.size();
        }

        @Override
        public Object getItem(int position) {
            return msgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Must be larger than the highest type value returned by getItemViewType (TO_MSG = 1).
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            Msg msg = msgs.get(position);
            // A null message is treated as someone else's and gets the left layout.
            if (msg != null && msg.getCreaterId().equals(iApp.getLastTeaId()))
                return TO_MSG;
            else
                return COM_MSG;
        }

        /**
         * Position of the row whose voice was last started, or -1 after a clip finishes. A second
         * tap on the same row while it plays stops it.
         */
        private int pos = -1;

        /**
         * Inflates or reuses the holder for the row's side, sets the time label, then either shows
         * the recall hint or fills the part that fits the type: "1" text, "2" image, "3" voice,
         * "4" article, "5" quiz, anything else notice. Missing image, voice and head files start
         * downloads, which refresh the list when they finish.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Msg msg = msgs.get(position);
            int viewType = getItemViewType(position);
            ToViewHolder toViewHolder = null;
            ComViewHolder comViewHolder = null;

            switch (viewType) {
                case TO_MSG:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_right, null, false);
                        toViewHolder = new ToViewHolder();
                        toViewHolder.sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
                        toViewHolder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                        toViewHolder.name = (TextView) convertView.findViewById(R.id.chat_name);
                        toViewHolder.recallHint = (TextView) convertView.findViewById(R.id.chexiao);
                        toViewHolder.aqTitle = (TextView) convertView.findViewById(R.id.aq_title);
                        toViewHolder.head = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
                        toViewHolder.chatImg = (BubbleImageView) convertView.findViewById(R.id.chat_img);
                        toViewHolder.voiceLine = (ImageView) convertView.findViewById(R.id.iea_iv_voiceLine);
                        toViewHolder.singerLayout = (LinearLayout) convertView.findViewById(R.id.iea_ll_singer);
                        toViewHolder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.yuyin_layout);
                        toViewHolder.artQuizLayout = (LinearLayout) convertView.findViewById(R.id.art_quiz_layout);
                        toViewHolder.voiceTime = (TextView) convertView.findViewById(R.id.iea_tv_voicetime1);
                        convertView.setTag(toViewHolder);
                    } else {
                        toViewHolder = (ToViewHolder) convertView.getTag();
                    }
                    //显示发送时间

                    Msg prev = position - 1 >= 0 ? msgs.get(position - 1) : null;
                    long msgTime = msg != null ? msg.getTime() : 0L;
                    // A time label shows only when the message is at least 10 minutes older than
                    // the adapter and at least 10 minutes after the previous row (or is the first
                    // row). Example: previous row 09:00, this 09:12, adapter built 15:00 on the
                    // same day, so "09:12" is shown. Same day gives HH:mm. A day-of-month one less
                    // within the same month gives the yesterday text. Otherwise the same year
                    // gives MM-dd, and other years give the full date.
                    if (msg != null && (currentTime - msgTime >= 10 * 60 * 1000) && (prev == null || msg.getTime() - prev.getTime() >= 10 * 60 * 1000) && (msg != null)) {
                        toViewHolder.sendTime.setVisibility(View.VISIBLE);
                        Calendar toDate = Calendar.getInstance();
                        toDate.setTime(new Date(msg.getTime()));
                        if (currDate.get(Calendar.YEAR) == (toDate.get(Calendar.YEAR))) {
                            if (currDate.get(Calendar.MONTH) == toDate.get(Calendar.MONTH)) {
                                if (currDate.get(Calendar.DAY_OF_MONTH) == toDate.get(Calendar.DAY_OF_MONTH)) {
                                    toViewHolder.sendTime.setText(ymdhm.format(new Date(msg.getTime())).substring(11));
                                } else if (currDate.get(Calendar.DAY_OF_MONTH) - toDate.get(Calendar.DAY_OF_MONTH) == 1) {
                                    toViewHolder.sendTime.setText("昨天");
                                } else {
                                    toViewHolder.sendTime.setText(ymdhm.format(new Date(msg.getTime())).substring(5, 10));
                                }
                            } else {
                                toViewHolder.sendTime.setText(ymdhm.format(new Date(msg.getTime())).substring(5, 10));
                            }
                        } else {
                            toViewHolder.sendTime.setText(ymdhm.format(new Date(msg.getTime())).substring(0, 10));
                        }
                    } else {
                        toViewHolder.sendTime.setVisibility(View.GONE);
                    }

                    // A message in state "CHEXIAO" hides every part and shows only the recall
                    // hint, whose text on this side comes from the layout.
                    if (msg != null && msg.getState().equals("CHEXIAO")) {
                        toViewHolder.voiceLayout.setVisibility(View.GONE);
                        toViewHolder.content.setVisibility(View.GONE);
                        toViewHolder.chatImg.setVisibility(View.GONE);
                        toViewHolder.name.setVisibility(View.GONE);
                        toViewHolder.head.setVisibility(View.GONE);
                        toViewHolder.artQuizLayout.setVisibility(View.GONE);
                        toViewHolder.recallHint.setVisibility(View.VISIBLE);
                    } else {
                        if (msg != null) {
                            final ToViewHolder finalToViewHolder = toViewHolder;
                            // Long-pressing any content part opens the operation popup anchored on
                            // that part.
                            toViewHolder.content.setOnLongClickListener(new View.OnLongClickListener() {
                                                                      @Override
                                                                      public boolean onLongClick(View v) {
                                                                          showOperationWindow(msg, position, finalToViewHolder.content);
                                                                          return true;
                                                                      }
                                                                  }
                            );

                            toViewHolder.chatImg.setOnLongClickListener(new View.OnLongClickListener() {
                                                                      @Override
                                                                      public boolean onLongClick(View v) {
                                                                          showOperationWindow(msg, position, finalToViewHolder.chatImg);
                                                                          return true;
                                                                      }
                                                                  }
                            );
                            toViewHolder.voiceLine.setOnLongClickListener(new View.OnLongClickListener() {
                                                                      @Override
                                                                      public boolean onLongClick(View v) {
                                                                          showOperationWindow(msg, position, finalToViewHolder.voiceLine);
                                                                          return true;
                                                                      }
                                                                  }
                            );
                            toViewHolder.artQuizLayout.setOnLongClickListener(new View.OnLongClickListener() {
                                                                      @Override
                                                                      public boolean onLongClick(View v) {
                                                                          showOperationWindow(msg, position, finalToViewHolder.artQuizLayout);
                                                                          return true;
                                                                      }
                                                                  }
                            );
                            // Tapping the article/quiz/notice block opens ArticleActivity with the
                            // aq id for types 4 ("art") and 5 ("quiz"); any other type opens
                            // NoticeListActivity.
                            toViewHolder.artQuizLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent;
                                    if (msg.getType().equals("4")) {

                                        intent = new Intent(context,
                                                ArticleActivity.class);
                                        intent.putExtra("art_id", msg.getAqId());
                                        intent.putExtra("aqtype", "art");
                                    } else if (msg.getType().equals("5")) {

                                        intent = new Intent(context,
                                                ArticleActivity.class);
                                        intent.putExtra("art_id", msg.getAqId());
                                        intent.putExtra("aqtype", "quiz");
                                    } else {

                                        intent = new Intent(context,
                                                NoticeListActivity.class);
                                    }
                                    context.startActivity(intent);
                                }
                            });

                            toViewHolder.head.setVisibility(View.VISIBLE);
                            toViewHolder.name.setVisibility(View.VISIBLE);
                            toViewHolder.recallHint.setVisibility(View.GONE);
                            String type = msg.getType();
                            //TO_MSG
                            if (type.equals("1")) {
                                toViewHolder.voiceLayout.setVisibility(View.GONE);
                                toViewHolder.content.setVisibility(View.VISIBLE);
                                toViewHolder.chatImg.setVisibility(View.GONE);
                                toViewHolder.artQuizLayout.setVisibility(View.GONE);
                                toViewHolder.content.setText(msg.getData());
                            } else if (type.equals("2")) {
                                toViewHolder.voiceLayout.setVisibility(View.GONE);
                                toViewHolder.content.setVisibility(View.GONE);
                                toViewHolder.artQuizLayout.setVisibility(View.GONE);
                                toViewHolder.chatImg.setVisibility(View.VISIBLE);
                                // Images are cached in teamDir under the name chatFile derives
                                // from msg.getData(). A cached file is decoded here on the UI
                                // thread; a missing one is fetched by downChatImg.
                                final File imgPath = chatFile(teamDir, msg.getData());
                                if (imgPath.exists()) {
                                    final Bitmap bitmap = BitmapFactory
                                            .decodeFile(imgPath.getAbsolutePath());
                                    final Bitmap imgLoadBitmap = BitmapFactory.decodeResource(
                                            getResources(), R.drawable.pic_loading);
                                    toViewHolder.chatImg.setLocalImageBitmap((bitmap == null ? imgLoadBitmap
                                                    : bitmap),
                                            R.drawable.chatto_bg_normal);
                                } else {
                                    downChatImg(toViewHolder.chatImg, imgPath, msg.getMsgId(),
                                            R.drawable.chatto_bg_normal);
                                }
                                // The viewer gets both the cache path and the server URL by chat
                                // id.
                                toViewHolder.chatImg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(ChatActivity.this, ImageViewActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("file", imgPath.getAbsolutePath());
                                        bundle.putString("url", String.format("http://%s/control/control/chatFile?chatId=%s", iApp.getSchoolIp(), msg.getMsgId()));
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                });
                            } else if (type.equals("3")) {
                                toViewHolder.voiceLayout.setVisibility(View.VISIBLE);
                                toViewHolder.content.setVisibility(View.GONE);
                                toViewHolder.artQuizLayout.setVisibility(View.GONE);
                                toViewHolder.chatImg.setVisibility(View.GONE);
                                toViewHolder.voiceTime.setTag(msg.getData());

                                // The duration label and line width are set only for 1 to 60
                                // seconds, the range a recording can have under the 60 s cap.
                                if (msg.getDuration() > 0 && msg.getDuration() <= 60) {
                                    toViewHolder.voiceTime.setText(msg.getDuration() + "''");
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toViewHolder.voiceLine
                                            .getLayoutParams();
                                    params.width = CommonsUtils.getVoiceLineWight(context, msg.getDuration());
                                    toViewHolder.voiceLine.setLayoutParams(params);
                                }

                                // A missing voice file starts downVoice, which also stores the
                                // duration and triggers a refresh.
                                File file2 = chatFile(new File(iApp.getUserDataPath() + "/" + msg.getTeamId()), msg.getData());
                                if (!file2.exists()) {
                                    downVoice(msg);
                                }
                                final LinearLayout singerLayout = toViewHolder.singerLayout;
                                // Refreshes the rows, resets all animations, and starts this one.
                                // If the same row is tapped again while it plays, the player is
                                // released and the animation is stopped. Otherwise the row becomes
                                // pos, the previous player is released, and the file plays if it
                                // exists. Example: a tap on row 4 plays it; a tap on row 7 then
                                // releases row 4's player and plays row 7.
                                toViewHolder.voiceLine.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        notifyDataSetChanged(); // 刷新图标
                                        final AnimationDrawable voiceAnim = (AnimationDrawable) singerLayout.getBackground();
                                        resetAnim(voiceAnim);
                                        voiceAnim.start();
                                        if (pos == position) {
                                            if (msg.isPlaying()) {
                                                msg.setPlaying(false);
                                                MediaManager.release();
                                                voiceAnim.stop();
                                                voiceAnim.selectDrawable(0);
                                                return;
                                            } else {
                                                msg.setPlaying(true);
                                            }
                                        }
                                        pos = position;
                                        msg.setPlaying(true);
                                        MediaManager.release();
                                        File file = chatFile(new File(iApp.getUserDataPath() + "/" + msg.getTeamId()), msg.getData());
                                        if (file != null && file.exists()) {
                                            MediaManager.playSound(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mediaPlayer) {
                                                    voiceAnim.selectDrawable(0);
                                                    voiceAnim.stop();
                                                    pos = -1;
                                                }
                                            });
                                        }
                                    }
                                });
                            } else if (type.equals("4")) {
                                toViewHolder.artQuizLayout.setVisibility(View.VISIBLE);
                                toViewHolder.voiceLayout.setVisibility(View.GONE);
                                toViewHolder.content.setVisibility(View.GONE);
                                toViewHolder.chatImg.setVisibility(View.GONE);
                                toViewHolder.aqTitle.setText("[文章] " + msg.getData());
                            } else if (type.equals("5")) {
                                toViewHolder.artQuizLayout.setVisibility(View.VISIBLE);
                                toViewHolder.voiceLayout.setVisibility(View.GONE);
                                toViewHolder.content.setVisibility(View.GONE);
                                toViewHolder.chatImg.setVisibility(View.GONE);
                                toViewHolder.aqTitle.setText("[提问] " + msg.getData());
                            } else {
                                toViewHolder.artQuizLayout.setVisibility(View.VISIBLE);
                                toViewHolder.voiceLayout.setVisibility(View.GONE);
                                toViewHolder.content.setVisibility(View.GONE);
                                toViewHolder.chatImg.setVisibility(View.GONE);
                                toViewHolder.aqTitle.setText("[通知] " + msg.getData());
                            }
                            // A null member gives an empty name, the default head and a head tap
                            // that does nothing.
                            final Member member = Team.current.getMember(msg.getCreaterId(), iApp.getEachDBManager());
                            toViewHolder.name.setText(member != null ? member.getTruename() : "");

                            //设置头像
                            final File headFile;
                            // A head image is cached as "<headUrl>.jpg" in the team's folder. When
                            // the file is missing, downCenterImg fetches it and its refresh lets a
                            // later bind load it with Picasso; members without a head URL get the
                            // default head.
                            if (member != null && member.getHeadUrl() != null && !TextUtils.isEmpty(member.getHeadUrl())) {
                                headFile = chatFile(new File(iApp.getUserDataPath() + "/" + msg.getTeamId()), member.getHeadUrl() + ".jpg");
                                Utils.makeDir(iApp.getUserDataPath() + "/" + msg.getTeamId());
                                if (!headFile.exists()) {
                                    downCenterImg(headFile, member.getHeadUrl());
                                } else {
                                    RequestCreator requestCreator = Picasso.with(context).load(headFile);
                                    requestCreator.fit().centerCrop().into(toViewHolder.head);
                                }
                            } else {
                                RequestCreator requestCreator = Picasso.with(context).load(R.drawable.default_head);
                                requestCreator.fit().centerCrop().into(toViewHolder.head);
                                headFile = null;
                            }
                            toViewHolder.head.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (member != null) {
                                        showMemberDialog(member, headFile);
                                    }
                                }
                            });
                        }
                    }
                    break;
                //COM_MSG
                case COM_MSG:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.chatting_item_msg_text_left, null);
                        comViewHolder = new ComViewHolder();
                        comViewHolder.sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
                        comViewHolder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
                        comViewHolder.name = (TextView) convertView.findViewById(R.id.chat_name);
                        comViewHolder.recallHint = (TextView) convertView.findViewById(R.id.chexiao);
                        comViewHolder.aqTitle = (TextView) convertView.findViewById(R.id.aq_title);
                        comViewHolder.head = (CircleImageView) convertView.findViewById(R.id.iv_userhead);
                        comViewHolder.chatImg = (BubbleImageView) convertView.findViewById(R.id.chat_img);
                        comViewHolder.voiceLine = (ImageView) convertView.findViewById(R.id.iea_iv_voiceLine);
                        comViewHolder.singerLayout = (LinearLayout) convertView.findViewById(R.id.iea_ll_singer);
                        comViewHolder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.yuyin_layout);
                        comViewHolder.artQuizLayout = (LinearLayout) convertView.findViewById(R.id.art_quiz_layout);
                        comViewHolder.voiceTime = (TextView) convertView.findViewById(R.id.iea_tv_voicetime1);
                        comViewHolder.unreadPoint = (ImageView) convertView.findViewById(R.id.iea_iv_red);
                        convertView.setTag(comViewHolder);
                    } else {
                        comViewHolder = (ComViewHolder) convertView.getTag();
                    }
                    //显示发送时间

                    Msg prev1 = position - 1 >= 0 ? msgs.get(position - 1) : null;

                    // Same 10-minute label rule and date cases as the right-hand rows.
                    if (msg != null && (currentTime - msg.getTime() >= 10 * 60 * 1000) && (prev1 == null || msg.getTime() - prev1.getTime() >= 10 * 60 * 1000)) {
                        comViewHolder.sendTime.setVisibility(View.VISIBLE);
                        Calendar cd = Calendar.getInstance();
                        cd.setTime(new Date(msg.getTime()));
                        if (currDate.get(Calendar.YEAR) == cd.get(Calendar.YEAR)) {
                            if (currDate.get(Calendar.MONTH) == cd.get(Calendar.MONTH)) {
                                if (currDate.get(Calendar.DAY_OF_MONTH) == cd
                                        .get(Calendar.DAY_OF_MONTH)) {
                                    comViewHolder.sendTime.setText(ymdhm.format(new Date(msg.getTime())).substring(11));
                                } else if (currDate.get(Calendar.DAY_OF_MONTH)
                                        - cd.get(Calendar.DAY_OF_MONTH) == 1) {
                                    comViewHolder.sendTime.setText("昨天");
                                } else {
                                    comViewHolder.sendTime.setText(ymdhm.format(new Date(msg.getTime())).substring(5, 10));
                                }
                            } else {
                                comViewHolder.sendTime.setText(ymdhm.format(new Date(msg.getTime())).substring(5, 10));
                            }
                        } else {
                            comViewHolder.sendTime.setText(ymdhm.format(new Date(msg.getTime())).substring(0, 10));
                        }
                    } else {
                        comViewHolder.sendTime.setVisibility(View.GONE);
                    }

                    // The member is looked up before the null check on msg. A sender not (yet) among
                    // the members gets an empty name and the default head.
                    final Member member1 = Team.current.getMember(msg.getCreaterId(), iApp.getEachDBManager());

                    if (msg != null && msg.getState().equals("CHEXIAO")) {
                        comViewHolder.voiceLayout.setVisibility(View.GONE);
                        comViewHolder.content.setVisibility(View.GONE);
                        comViewHolder.chatImg.setVisibility(View.GONE);
                        comViewHolder.name.setVisibility(View.GONE);
                        comViewHolder.head.setVisibility(View.GONE);
                        comViewHolder.artQuizLayout.setVisibility(View.GONE);
                        comViewHolder.recallHint.setVisibility(View.VISIBLE);
                        // On this side the recall hint names the sender, or uses an empty name
                        // when the member is unknown.
                        comViewHolder.recallHint.setText("\u201c" + (member1 != null ? member1.getTruename() : "") + "\u201d 撤回了一条消息");
                    } else {
                        if (msg != null) {
                            final ComViewHolder finalComViewHolder = comViewHolder;
                            comViewHolder.content.setOnLongClickListener(new View.OnLongClickListener() {
                                                                       @Override
                                                                       public boolean onLongClick(View v) {
                                                                           showOperationWindow(msg, position, finalComViewHolder.content);
                                                                           return true;
                                                                       }
                                                                   }
                            );
                            comViewHolder.chatImg.setOnLongClickListener(new View.OnLongClickListener() {
                                                                       @Override
                                                                       public boolean onLongClick(View v) {
                                                                           showOperationWindow(msg, position, finalComViewHolder.chatImg);
                                                                           return true;
                                                                       }
                                                                   }
                            );
                            comViewHolder.voiceLine.setOnLongClickListener(new View.OnLongClickListener() {
                                                                       @Override
                                                                       public boolean onLongClick(View v) {
                                                                           showOperationWindow(msg, position, finalComViewHolder.voiceLine);
                                                                           return true;
                                                                       }
                                                                   }
                            );
                            comViewHolder.artQuizLayout.setOnLongClickListener(new View.OnLongClickListener() {
                                                                       @Override
                                                                       public boolean onLongClick(View v) {
                                                                           showOperationWindow(msg, position, finalComViewHolder.artQuizLayout);
                                                                           return true;
                                                                       }
                                                                   }
                            );
                            comViewHolder.artQuizLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent;
                                    if (msg.getType().equals("4")) {

                                        intent = new Intent(context,
                                                ArticleActivity.class);
                                        intent.putExtra("art_id", msg.getAqId());
                                        intent.putExtra("aqtype", "art");
                                    } else if (msg.getType().equals("5")) {

                                        intent = new Intent(context,
                                                ArticleActivity.class);
                                        intent.putExtra("art_id", msg.getAqId());
                                        intent.putExtra("aqtype", "quiz");
                                    } else {

                                        intent = new Intent(context,
                                                NoticeListActivity.class);
                                    }
                                    context.startActivity(intent);
                                }
                            });

                            comViewHolder.head.setVisibility(View.VISIBLE);
                            comViewHolder.name.setVisibility(View.VISIBLE);
                            comViewHolder.recallHint.setVisibility(View.GONE);
                            String type = msg.getType();
                            //COM_MSG
                            if (type.equals("1")) {
                                comViewHolder.voiceLayout.setVisibility(View.GONE);
                                comViewHolder.content.setVisibility(View.VISIBLE);
                                comViewHolder.chatImg.setVisibility(View.GONE);
                                comViewHolder.artQuizLayout.setVisibility(View.GONE);
                                comViewHolder.content.setText(msg.getData());
                            } else if (type.equals("2")) {
                                comViewHolder.voiceLayout.setVisibility(View.GONE);
                                comViewHolder.content.setVisibility(View.GONE);
                                comViewHolder.artQuizLayout.setVisibility(View.GONE);
                                comViewHolder.chatImg.setVisibility(View.VISIBLE);

                                final File imgPath = chatFile(teamDir, msg.getData());
                                if (imgPath.exists()) {
                                    final Bitmap bitmap = BitmapFactory
                                            .decodeFile(imgPath.getAbsolutePath());
                                    final Bitmap imgLoadBitmap = BitmapFactory.decodeResource(
                                            getResources(), R.drawable.pic_loading);
                                    comViewHolder.chatImg.setLocalImageBitmap((bitmap == null ? imgLoadBitmap
                                                    : bitmap),
                                            R.drawable.chatfrom_bg_normal);
                                } else {
                                    downChatImg(comViewHolder.chatImg, imgPath, msg.getMsgId(),
                                            R.drawable.chatfrom_bg_normal);
                                }
                                comViewHolder.chatImg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(ChatActivity.this, ImageViewActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("file", imgPath.getAbsolutePath());
                                        bundle.putString("url", String.format("http://%s/control/control/chatFile?chatId=%s", iApp.getSchoolIp(), msg.getMsgId()));
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                });
                            } else if (type.equals("3")) {
                                comViewHolder.voiceLayout.setVisibility(View.VISIBLE);
                                comViewHolder.content.setVisibility(View.GONE);
                                comViewHolder.artQuizLayout.setVisibility(View.GONE);
                                comViewHolder.chatImg.setVisibility(View.GONE);
                                comViewHolder.voiceTime.setTag(msg.getData());

                                if (msg.getDuration() > 0 && msg.getDuration() <= 60) {
                                    comViewHolder.voiceTime.setText(msg.getDuration() + "''");
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) comViewHolder.voiceLine
                                            .getLayoutParams();
                                    params.width = CommonsUtils.getVoiceLineWight(context, msg.getDuration());
                                    comViewHolder.voiceLine.setLayoutParams(params);
                                }
                                // The red unread point shows on a voice message until its state is
                                // "PLAYED".
                                if (msg.getState().equals("PLAYED"))
                                    comViewHolder.unreadPoint.setVisibility(View.GONE);
                                else
                                    comViewHolder.unreadPoint.setVisibility(View.VISIBLE);

                                File file2 = chatFile(new File(iApp.getUserDataPath() + "/" + msg.getTeamId()), msg.getData());
                                if (!file2.exists()) {
                                    downVoice(msg);
                                }
                                final LinearLayout singerLayout = comViewHolder.singerLayout;
                                comViewHolder.voiceLine.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The message is marked played in the database before the
                                        // refresh, so the red point is gone from the next bind.
                                        msg.setPlayed(iApp.getEachDBManager());
                                        notifyDataSetChanged(); // 刷新图标
                                        final AnimationDrawable voiceAnim = (AnimationDrawable) singerLayout.getBackground();
                                        resetAnim(voiceAnim);
                                        voiceAnim.start();
                                        if (pos == position) {
                                            if (msg.isPlaying()) {
                                                msg.setPlaying(false);
                                                MediaManager.release();
                                                voiceAnim.stop();
                                                voiceAnim.selectDrawable(0);
                                                return;
                                            } else {
                                                msg.setPlaying(true);
                                            }
                                        }
                                        pos = position;
                                        msg.setPlaying(true);
                                        MediaManager.release();

                                        File file = chatFile(new File(iApp.getUserDataPath() + "/" + msg.getTeamId()), msg.getData());
                                        if (file != null && file.exists()) {
                                            MediaManager.playSound(file.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
                                                @Override
                                                public void onCompletion(MediaPlayer mediaPlayer) {
                                                    voiceAnim.selectDrawable(0);
                                                    voiceAnim.stop();
                                                    pos = -1;
                                                }
                                            });
                                        }
                                    }
                                });
                            } else if (type.equals("4")) {
                                comViewHolder.artQuizLayout.setVisibility(View.VISIBLE);
                                comViewHolder.voiceLayout.setVisibility(View.GONE);
                                comViewHolder.content.setVisibility(View.GONE);
                                comViewHolder.chatImg.setVisibility(View.GONE);
                                comViewHolder.aqTitle.setText("[文章] " + msg.getData());
                            } else if (type.equals("5")) {
                                comViewHolder.artQuizLayout.setVisibility(View.VISIBLE);
                                comViewHolder.voiceLayout.setVisibility(View.GONE);
                                comViewHolder.content.setVisibility(View.GONE);
                                comViewHolder.chatImg.setVisibility(View.GONE);
                                comViewHolder.aqTitle.setText("[提问] " + msg.getData());
                            } else {
                                comViewHolder.artQuizLayout.setVisibility(View.VISIBLE);
                                comViewHolder.voiceLayout.setVisibility(View.GONE);
                                comViewHolder.content.setVisibility(View.GONE);
                                comViewHolder.chatImg.setVisibility(View.GONE);
                                comViewHolder.aqTitle.setText("[通知] " + msg.getData());

                            }

                            comViewHolder.name.setText(member1 != null ? member1.getTruename() : "");

                            //设置头像
                            final File headFile1;
                            if (member1 != null && member1.getHeadUrl() != null && !TextUtils.isEmpty(member1.getHeadUrl())) {
                                headFile1 = chatFile(new File(iApp.getUserDataPath() + "/" + msg.getTeamId()), member1.getHeadUrl() + ".jpg");
                                Utils.makeDir(iApp.getUserDataPath() + "/" + msg.getTeamId());
                                if (!headFile1.exists()) {
                                    downCenterImg(headFile1, member1.getHeadUrl());
                                } else {
                                    RequestCreator requestCreator1 = Picasso.with(context).load(headFile1);
                                    requestCreator1.fit().centerCrop().into(comViewHolder.head);
                                }
                            } else {
                                RequestCreator requestCreator1 = Picasso.with(context).load(R.drawable.default_head);
                                requestCreator1.fit().centerCrop().into(comViewHolder.head);
                                headFile1 = null;
                            }
                            comViewHolder.head.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (member1 != null) {
                                        showMemberDialog(member1, headFile1);
                                    }

                                }
                            });
                        }
                    }
                    break;
            }
            return convertView;
        }

        /**
         * Holder for left-hand rows; unlike ToViewHolder it also keeps the unread point of voice
         * messages.
         */
        private class ComViewHolder {
            TextView sendTime;
            TextView content;
            TextView name;
            TextView recallHint;
            TextView aqTitle;
            CircleImageView head;
            BubbleImageView chatImg;
            //voice
            /**
             * 声音
             */
            ImageView voiceLine;
            /**
             * 动画
             */
            LinearLayout singerLayout;
            /**
             * 整个布局
             */
            LinearLayout voiceLayout;
            /**
             * 文章提问
             */
            LinearLayout artQuizLayout;
            /**
             * 时间长度显示
             */
            TextView voiceTime;
            /**
             * 语音未读标识
             */
            ImageView unreadPoint;

        }

        /**
         * Holder for the teacher's own right-hand rows.
         */
        private class ToViewHolder {
            TextView sendTime;
            TextView content;
            TextView name;
            TextView recallHint;
            TextView aqTitle;
            CircleImageView head;
            BubbleImageView chatImg;
            //voice
            /**
             * 声音
             */
            ImageView voiceLine;
            /**
             * 动画
             */
            LinearLayout singerLayout;
            /**
             * 整个布局
             */
            LinearLayout voiceLayout;
            /**
             * 文章提问
             */
            LinearLayout artQuizLayout;
            /**
             * 时间长度显示
             */
            TextView voiceTime;
        }
    }

    /**
     * Converts dp to pixels, rounded to nearest. For example, 120 dp at density 2.0 gives 240.5,
     * which truncates to 240.
     */
    private int dp2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * Keeps only the last path segment of name and turns "." and ".." into "_", so the file is a
     * direct child of dir. Examples: "a/b/c.amr" gives dir/c.amr, "../x.jpg" gives dir/x.jpg, and
     * ".." gives dir/_.
     */
    private File chatFile(File dir, String name) {
        String fileName = new File(name).getName();
        if (fileName.equals("..") || fileName.equals(".")) {
            fileName = "_";
        }
        return new File(dir, fileName);
    }

    /**
     * Opens the recall/delete/copy popup for a message. Delete removes the row from the database
     * and from the team's list, then refreshes. The popup drops below the anchor when the row is
     * less than two rows below the middle of the visible range and at least two rows above the
     * last visible one; otherwise it is lifted above by the anchor's height plus 120 dp. Example:
     * visible 10 to 20 give middle 15, so row 14 drops below and row 19 shows above.
     */
    private void showOperationWindow(final Msg msg, int position, View v) {

        int selectedPosition = (refreshableView.getFirstVisiblePosition() + refreshableView.getLastVisiblePosition()) / 2;
        menuWindow = new PublishSelectPicPopupWindow(this, msg, iApp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.reback:
                        quashMsg(msg.getMsgId());
                        menuWindow.dismiss();
                        break;
                    case R.id.delete:
                        msg.delete(iApp.getEachDBManager());
                        List<Msg> msgs = Team.current.getMsgs(iApp.getEachDBManager());
                        if (msgs.contains(msg))
                            msgs.remove(msg);
                        menuWindow.dismiss();
                        adapter.notifyDataSetChanged();
                        break;
                    case R.id.copy:
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(msg.getData());
                        menuWindow.dismiss();
                        Toast.makeText(ChatActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

        int lastVisible = refreshableView.getLastVisiblePosition();
        if ((position - selectedPosition < 2) && (lastVisible - position >= 2)) {
            menuWindow.showAsDropDown(v);
        } else {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            menuWindow.showAsDropDown(v, 0, -v.getHeight() - dp2px(120));
        }
    }

    /**
     * Asks the server to recall a message by chat id; success posts code 20 and failure posts -20,
     * both only as toasts.
     */
    private void quashMsg(String chatId) {
        String addr = String.format("http://%s/teacher/chatQuash?chatId=%s",
                iApp.getSchoolIp(), chatId);
        MyHttpUtils.getInstance().get(addr, iApp, ChatActivity.this,
                new MyHttpUtils.OnListener() {

                    @Override
                    public void onSuccess(String json) {
                        handler.sendEmptyMessage(20);

                    }

                    @Override
                    public void onFailed() {
                        handler.sendEmptyMessage(-20);
                    }
                });
    }
}

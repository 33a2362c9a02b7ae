/*
 * Shows a list of acts parsed from a JSON string and fills a settings panel for the act the JSON
 * marks as current, so the user can create, push or end an act. onCreate takes the string from the
 * "data" extra and calls update, which rebuilds the shared acts list and then runs initData.
 * initData picks currAct and chooses one of three screens: newCreate when nothing matches, noIssue
 * with an editable panel when the seq number is at most zero, and issued with a read-only panel
 * otherwise. Button clicks pass the chosen settings to ToolActivity.instance, always with "8" as
 * the first argument. Because update is public and the static instance points at the live
 * activity, update can run again while the screen is open; it then resets the current act and
 * wires the buttons again.
 */
package cn.cyronex.iatt.present;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.present.bean.GJAct;
import cn.cyronex.iatt.present.bean.Persent;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssuedActivity extends AppCompatActivity {
    /**
     * The view fields below are bound by ButterKnife.inject in onCreate and stay null until then.
     * Views without a suffix are filled by issued() inside closedLayout. Views ending in 2, and
     * the layouts numbered 3 and 4, are filled by noIssue() and newCreate() inside noxiafaLayout.
     */
    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.act_top_layout)
    RelativeLayout actTopLayout;
    @InjectView(R.id.act_list)
    ListView actList;
    @InjectView(R.id.data_text)
    TextView dataText;
    @InjectView(R.id.act_data_iv)
    ImageView actDataIv;
    @InjectView(R.id.old_option_layout)
    LinearLayout oldOptionLayout;
    @InjectView(R.id.score)
    TextView scoreText;
    @InjectView(R.id.score_layout)
    LinearLayout scoreLayout;
    @InjectView(R.id.allowMult_switch)
    Switch allowMultSwitch;
    @InjectView(R.id.optionNum)
    TextView optionNumText;
    @InjectView(R.id.optionNum_layout)
    LinearLayout optionNumLayout;
    @InjectView(R.id.xianshi_switch)
    Switch xianshiSwitch;
    @InjectView(R.id.xianshi_layout1)
    LinearLayout xianshiLayout1;
    @InjectView(R.id.xianshi_time)
    EditText xianshiTime;
    @InjectView(R.id.xianshi_layout2)
    LinearLayout xianshiLayout2;
    @InjectView(R.id.qiangda_switch)
    Switch qiangdaSwitch;
    @InjectView(R.id.qiangda_layout1)
    LinearLayout qiangdaLayout1;
    @InjectView(R.id.qiangda_num)
    TextView qiangdaNum;
    @InjectView(R.id.qiangda_layout2)
    LinearLayout qiangdaLayout2;
    @InjectView(R.id.tupian)
    TextView tupianText;
    @InjectView(R.id.wenzi)
    TextView wenziText;
    @InjectView(R.id.datigeshi_layout)
    LinearLayout datigeshiLayout;
    @InjectView(R.id.fenzu_switch)
    Switch fenzuSwitch;
    @InjectView(R.id.fenzu_layout)
    LinearLayout fenzuLayout;
    @InjectView(R.id.xiangqing_layout)
    LinearLayout xiangqingLayout;
    @InjectView(R.id.tijiao)
    TextView tijiaoText;
    @InjectView(R.id.tijiao_layout)
    LinearLayout tijiaoLayout;
    @InjectView(R.id.fenshu)
    TextView fenshuText;
    @InjectView(R.id.fenshu_layout)
    LinearLayout fenshuLayout;
    @InjectView(R.id.score_jian2)
    TextView scoreJian2;
    @InjectView(R.id.score2)
    TextView score2Text;
    @InjectView(R.id.score_jia2)
    TextView scoreJia2;
    @InjectView(R.id.score_layout2)
    LinearLayout scoreLayout2;
    @InjectView(R.id.textView4)
    TextView textView4;
    @InjectView(R.id.allowMult_line)
    View allowMultLine;
    @InjectView(R.id.optionNum_line)
    View optionNumLine;
    @InjectView(R.id.datigeshi_line)
    View datigeshiLine;
    @InjectView(R.id.xiangqing_line)
    View xiangqingLine;
    @InjectView(R.id.tijiao_line)
    View tijiaoLine;
    @InjectView(R.id.allowMult_line2)
    View allowMultLine2;
    @InjectView(R.id.optionNum_line2)
    View optionNumLine2;
    @InjectView(R.id.datigeshi_line2)
    View datigeshiLine2;
    @InjectView(R.id.qiangda_line1)
    View qiangdaLine1;
    @InjectView(R.id.qiangda_line2)
    View qiangdaLine2;
    @InjectView(R.id.qiangda_line3)
    View qiangdaLine3;
    @InjectView(R.id.qiangda_line4)
    View qiangdaLine4;
    @InjectView(R.id.fenzu_line)
    View fenzuLine;
    @InjectView(R.id.option_line)
    View optionLine;
    @InjectView(R.id.ziliao_txt)
    TextView ziliaoTxt;
    @InjectView(R.id.xinjian)
    TextView xinjianText;
    @InjectView(R.id.jieshu)
    TextView jieshuText;
    @InjectView(R.id.xuanzeti)
    TextView xuanzetiText;
    @InjectView(R.id.zhuguanti)
    TextView zhuguantiText;
    @InjectView(R.id.ziliao)
    TextView ziliaoText;
    @InjectView(R.id.type_layout)
    LinearLayout typeLayout;
    @InjectView(R.id.type_line)
    View typeLine;
    @InjectView(R.id.xianshi_line3)
    View xianshiLine3;
    @InjectView(R.id.xianshi_line4)
    View xianshiLine4;
    @InjectView(R.id.fenzu_line2)
    View fenzuLine2;
    /**
     * The six option toggles (A to F) are collected into imageViews in onCreate. Their selected
     * states become the six characters of the corrects string sent on push.
     */
    @InjectView(R.id.optionACBoximg)
    ImageView optionAcBoxImg;
    @InjectView(R.id.optionBCBoximg)
    ImageView optionBcBoxImg;
    @InjectView(R.id.optionCCBoximg)
    ImageView optionCcBoxImg;
    @InjectView(R.id.optionDCBoximg)
    ImageView optionDcBoxImg;
    @InjectView(R.id.optionECBoximg)
    ImageView optionEcBoxImg;
    @InjectView(R.id.optionFCBoximg)
    ImageView optionFcBoxImg;
    @InjectView(R.id.allowMult_switch2)
    Switch allowMultSwitch2;
    @InjectView(R.id.allowMult_layout)
    LinearLayout allowMultLayout;
    @InjectView(R.id.optionNum_jian2)
    TextView optionNumJian2;
    @InjectView(R.id.optionNum2)
    TextView optionNum2Text;
    @InjectView(R.id.optionNum_jia2)
    TextView optionNumJia2;
    @InjectView(R.id.optionNum_layout2)
    LinearLayout optionNumLayout2;
    @InjectView(R.id.tupian2)
    TextView tupian2Text;
    @InjectView(R.id.wenzi2)
    TextView wenzi2Text;
    @InjectView(R.id.datigeshi_layout2)
    LinearLayout datigeshiLayout2;
    @InjectView(R.id.xianshi_switch2)
    Switch xianshiSwitch2;
    @InjectView(R.id.xianshi_layout3)
    LinearLayout xianshiLayout3;
    @InjectView(R.id.time_jian2)
    TextView timeJian2;
    @InjectView(R.id.xianshi_time2)
    EditText xianshiTime2;
    @InjectView(R.id.time_jia2)
    TextView timeJia2;
    @InjectView(R.id.xianshi_layout4)
    LinearLayout xianshiLayout4;
    @InjectView(R.id.qiangda_switch2)
    Switch qiangdaSwitch2;
    @InjectView(R.id.qiangda_layout3)
    LinearLayout qiangdaLayout3;
    @InjectView(R.id.num_jian2)
    TextView numJian2;
    @InjectView(R.id.qiangda_num2)
    TextView qiangdaNum2;
    @InjectView(R.id.num_jia2)
    TextView numJia2;
    @InjectView(R.id.qiangda_layout4)
    LinearLayout qiangdaLayout4;
    @InjectView(R.id.fenzu_switch2)
    Switch fenzuSwitch2;
    @InjectView(R.id.fenzu_layout2)
    LinearLayout fenzuLayout2;
    @InjectView(R.id.allowMult_layout2)
    LinearLayout allowMultLayout2;
    @InjectView(R.id.closed_layout)
    LinearLayout closedLayout;
    @InjectView(R.id.noxiafa_layout)
    LinearLayout noxiafaLayout;
    @InjectView(R.id.time_title2)
    TextView timeTitle2;
    @InjectView(R.id.time_title)
    TextView timeTitle;
    @InjectView(R.id.paper_xiangqing_layout)
    LinearLayout paperXiangqingLayout;
    @InjectView(R.id.paper_xiangqing_line)
    View paperXiangqingLine;
    @InjectView(R.id.xianshi_line1)
    View xianshiLine1;
    @InjectView(R.id.xianshi_line2)
    View xianshiLine2;
    /**
     * This is the same list object handed to ActAdapter, so clearing and refilling it in update,
     * followed by notifyDataSetChanged, changes what the ListView shows. Top-level acts have pId
     * "-1". The items of a paper act come right after their parent in the list.
     */
    private List<GJAct> acts;
    /**
     * Null means no entry matched the highlight and the screen is in create mode. update resets it
     * on every call and initData sets it again. The click listeners read this field when they run,
     * not when they are created.
     */
    private GJAct currAct;
    /**
     * Holds 1, 2 or 3. newCreate sets 1, and the three type buttons it wires set 1, 2 or 3. The
     * push click sends it to createActOpt. Only value 2 triggers the check for an empty answer
     * key.
     */
    private int newMode;
    /**
     * Starts at 2 in newCreate. The wenzi2 and tupian2 clicks set it to 1 and 2, and createActOpt
     * receives it as a string. The subjective-type button does not reset it, so it keeps the last
     * choice.
     */
    private int replyMode;
    /**
     * Index i holds option A+i. Its isSelected() state gives character i of the corrects string,
     * so the order must match the dialog's optionViews array.
     */
    private ImageView[] imageViews;
    /**
     * The raw JSON string from the launching intent's "data" extra, kept as passed.
     */
    private String data;
    private ActAdapter adapter;
    /**
     * The JSON object from the last parse in update. newCreate reads its "type" and "data" keys to
     * show the material for a new act.
     */
    private JSONObject object;
    /**
     * Read from "paperContentId" only when that key exists, and null otherwise. When it is set,
     * initData and the adapter match on both act id and content id, which selects a single item of
     * a paper.
     */
    private String currContentId;
    /**
     * Read from "highlight". optString returns "" when the key is missing, and initData treats an
     * empty id the same as no highlight.
     */
    private String currActId;
    /**
     * Read from "GroupMode", where optInt gives 0 if the key is absent. Only a value of 1 enables
     * the fenzuSwitch2 group switch in noIssue and newCreate.
     */
    private int isGroup;//1 是分组 0不是
    /**
     * Read from "GroupNum". issued() uses it as the denominator for answer and score totals of a
     * grouped act.
     */
    private int groupCnt;
    /**
     * Read from "StudentNum". It is the denominator for totals of acts that are not grouped and of
     * paper acts.
     */
    private int studentNum;
    /**
     * Kept as a field so that the dialog's own buttons and a later update call can dismiss it.
     */
    private Dialog closeDialog;
    /**
     * A static handle to the running activity. It is set in onCreate and cleared in onDestroy, so
     * it is null whenever no IssuedActivity is alive.
     */
    public static IssuedActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issued);
        // Must come before any use of the injected fields. Every view reference in this class is
        // null until this call.
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Keeps the display on while this screen is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = this;
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The list must exist before the adapter is built and before update fills it.
        acts = new ArrayList<>();
        imageViews = new ImageView[6];
        imageViews[0] = optionAcBoxImg;
        imageViews[1] = optionBcBoxImg;
        imageViews[2] = optionCcBoxImg;
        imageViews[3] = optionDcBoxImg;
        imageViews[4] = optionEcBoxImg;
        imageViews[5] = optionFcBoxImg;

        // Each toggle first flips its own selected state. When allowMultSwitch2 is off, the other
        // five are then cleared, giving single choice. Example: B is selected and the user taps D;
        // D becomes selected and B is cleared. Tapping D again leaves nothing selected.
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < 6; j++) {
                        if (v.getId() == imageViews[j].getId()) {
                            imageViews[j].setSelected(!imageViews[j].isSelected());
                            break;
                        }
                    }
                    if (!allowMultSwitch2.isChecked()) {
                        for (int j = 5; j >= 0; j--) {
                            if (imageViews[j].getId() != v.getId()) {
                                imageViews[j].setSelected(false);
                            }
                        }
                    }
                }
            });
        }
        // Created before update runs, because update calls adapter.notifyDataSetChanged.
        adapter = new ActAdapter(this, acts);
        actList.setAdapter(adapter);
        data = getIntent().getStringExtra("data");
        // Parses the intent's JSON, fills the list, and sets up the panel through initData.
        update(data);
        // For a top-level row the content id is sent as an empty string. For a paper item (pId not
        // "-1") its content id is sent along with the shared act id, so the two can be told apart.
        actList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GJAct act= (GJAct)parent.getItemAtPosition(position);
                ToolActivity.instance.checkActOpt("8","Checked",act.getActId(),act.getpId().equals("-1")?"":act.getContentId());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The close call is made only when both ToolActivity.instance and ToolActivity.client are
        // non-null.
        if (ToolActivity.instance != null && ToolActivity.client != null) {
            ToolActivity.instance.openOrCloseWin("8","Close");
        }
        // Cleared so that nothing reaches this activity through the static handle after it is
        // destroyed.
        instance = null;
    }

    /**
     * Handles the +/- steppers and the two reply-format buttons of the editable panel. Each
     * stepper parses the current text; if parsing fails, the exception is printed and the text is
     * left as it was.
     */
    @OnClick({R.id.score_jian2, R.id.score_jia2, R.id.optionNum_jian2, R.id.optionNum_jia2, R.id.tupian2, R.id.wenzi2, R.id.time_jian2, R.id.time_jia2, R.id.num_jian2, R.id.num_jia2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Score decrement with a floor of 0: "3" becomes "2", and "0" stays "0".
            case R.id.score_jian2:
                String sc = score2Text.getText().toString();
                try {
                    if (Integer.parseInt(sc) > 0) {
                        score2Text.setText("" + (Integer.parseInt(sc) - 1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Score increment with no upper bound.
            case R.id.score_jia2:
                String sc2 = score2Text.getText().toString();
                try {
                    score2Text.setText("" + (Integer.parseInt(sc2) + 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Count decrement with a floor of 1: "2" becomes "1", and "1" stays "1".
            case R.id.num_jian2:
                String jian = qiangdaNum2.getText().toString();
                try {
                    if (Integer.parseInt(jian) > 1) {
                        qiangdaNum2.setText("" + (Integer.parseInt(jian) - 1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Count increment with no upper bound.
            case R.id.num_jia2:
                String jia = qiangdaNum2.getText().toString();
                try {
                    qiangdaNum2.setText("" + (Integer.parseInt(jia) + 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Option count decrement with a floor of 2. Afterwards the first n toggles are shown,
            // and the rest are hidden and deselected so that a hidden option cannot stay marked in
            // corrects. Example: going from 4 to 3 shows A to C and hides and clears D.
            case R.id.optionNum_jian2:
                String sc3 = optionNum2Text.getText().toString();
                try {
                    if (Integer.parseInt(sc3) > 2) {
                        optionNum2Text.setText("" + (Integer.parseInt(sc3) - 1));
                        for (int i = 0; i < imageViews.length; i++) {
                            if (i < Integer.parseInt(optionNum2Text.getText().toString())) {
                                imageViews[i].setVisibility(View.VISIBLE);
                            } else {
                                imageViews[i].setVisibility(View.GONE);
                                imageViews[i].setSelected(false);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Option count increment, capped at 6 because there are only six toggles. Going from 3
            // to 4 makes D visible again, unselected.
            case R.id.optionNum_jia2:
                String sc4 = optionNum2Text.getText().toString();
                try {
                    if (Integer.parseInt(sc4) < 6) {
                        optionNum2Text.setText("" + (Integer.parseInt(sc4) + 1));
                        for (int i = 0; i < imageViews.length; i++) {
                            if (i < Integer.parseInt(optionNum2Text.getText().toString())) {
                                imageViews[i].setVisibility(View.VISIBLE);
                            } else {
                                imageViews[i].setVisibility(View.GONE);
                                imageViews[i].setSelected(false);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // When there is no current act, or the act is not "试卷", the value steps down in tens.
            // It is first truncated to a multiple of ten and only reduced while the tens digit is
            // above 1. Examples: 35 gives 35/10=3, then (3-1)*10=20; 15 gives 1, which is not
            // above 1, so 15 stays. For "试卷" the value steps down by 5, and anything under 10
            // becomes 5: 12 gives 7, then 7 gives 5.
            case R.id.time_jian2:
                String js = xianshiTime2.getText().toString();
                try {
                    if (currAct == null) {
                        if (Integer.parseInt(js) / 10 > 1) {
                            xianshiTime2.setText("" + (Integer.parseInt(js) / 10 - 1) * 10);
                        }
                    } else {
                        if (currAct.getType().equals("试卷")) {
                            if (Integer.parseInt(js) < 10) {
                                xianshiTime2.setText("5");
                            } else {
                                xianshiTime2.setText("" + (Integer.parseInt(js) - 5));
                            }
                        } else {
                            if (Integer.parseInt(js) / 10 > 1) {
                                xianshiTime2.setText("" + (Integer.parseInt(js) / 10 - 1) * 10);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Mirrors the decrement. In tens mode, 35 gives (3+1)*10=40 and 30 gives 40. For "试卷"
            // it adds 5 with no cap.
            case R.id.time_jia2:
                String sc5 = xianshiTime2.getText().toString();
                try {
                    if (currAct == null) {
                        xianshiTime2.setText("" + (Integer.parseInt(sc5) / 10 + 1) * 10);
                    } else {
                        if (currAct.getType().equals("试卷")) {
                            xianshiTime2.setText("" + (Integer.parseInt(sc5) + 5));
                        } else {
                            xianshiTime2.setText("" + (Integer.parseInt(sc5) / 10 + 1) * 10);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Text reply format: highlights wenzi2, greys tupian2 and sets replyMode to 1, which
            // createActOpt later sends.
            case R.id.wenzi2:
                wenzi2Text.setBackgroundResource(R.color.title_back_ground);
                wenzi2Text.setTextColor(Color.WHITE);
                tupian2Text.setBackgroundColor(Color.WHITE);
                tupian2Text.setTextColor(Color.parseColor("#696969"));
                replyMode = 1;
                break;
            // Picture reply format: highlights tupian2, greys wenzi2 and sets replyMode to 2.
            case R.id.tupian2:
                tupian2Text.setBackgroundResource(R.color.title_back_ground);
                tupian2Text.setTextColor(Color.WHITE);
                wenzi2Text.setBackgroundColor(Color.WHITE);
                wenzi2Text.setTextColor(Color.parseColor("#696969"));
                replyMode = 2;
                break;
        }
    }

    /**
     * Rebuilds the list from a JSON string and redraws the panel. It can be called again while the
     * screen is open.
     */
    public void update(String jsonStr) {
        try {
            // The dialog's buttons read the currAct field, which this call replaces, so an open
            // dialog is closed first.
            if (closeDialog != null && closeDialog.isShowing()) {
                closeDialog.dismiss();
            }
            // The list is emptied before parsing. The current selection is cleared so that nothing
            // carries over from the previous JSON.
            acts.clear();
            object = new JSONObject(jsonStr);
            currContentId = null;
            currActId = null;
            currAct = null;
            isGroup = 0;
            currActId = object.optString("highlight");
            isGroup = object.optInt("GroupMode");
            groupCnt = object.optInt("GroupNum");
            studentNum = object.optInt("StudentNum");
            // Left null when the key is missing. A null value makes initData and the adapter match
            // on act id alone.
            if (object.has("paperContentId")) {
                currContentId = object.optString("paperContentId");
            }
            if (object != null && object.has("acts") && object.optJSONArray("acts").length() > 0) {
                JSONArray array = object.optJSONArray("acts");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject actJsonObj = array.optJSONObject(i);
                    // A top-level act gets pId "-1". Its id comes from "act_id", or from "seq_num"
                    // as a string when act_id is empty. Example: {"seq_num":3} with no act_id
                    // gives id "3" and seq number 3.
                    GJAct act = new GJAct(actJsonObj, "-1", actJsonObj.optString(TextUtils.isEmpty(actJsonObj.optString("act_id")) ? "seq_num" : "act_id"), actJsonObj.optInt("seq_num"));
                    acts.add(act);
                    // Each item of a "试卷" act becomes a child entry added right after its parent.
                    // The child inherits the parent's content id as its pId, along with the act id
                    // and seq number. A paper with two items therefore produces three consecutive
                    // entries that share one act id.
                    if (act.getType().equals("试卷")) {
                        if (actJsonObj.has("items") && actJsonObj.optJSONArray("items").length() > 0) {
                            JSONArray itemArray = actJsonObj.getJSONArray("items");
                            for (int j = 0; j < itemArray.length(); j++) {
                                JSONObject jsonObject = itemArray.getJSONObject(j);
                                GJAct childAct = new GJAct(jsonObject, act.getContentId(), act.getActId(), act.getSeqNum());
                                acts.add(childAct);
                            }
                        }
                    }
                }
            }
            // This notify is inside the try, so it only runs when parsing succeeds.
            adapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called outside the try, so the panel is set up again even after a JSONException.
        initData();
    }

    private void initData() {
        // Stays 0 when nothing matches, so the list scrolls to its first row.
        int num = 0;
        if (currActId != null && !TextUtils.isEmpty(currActId)) {
            // When a content id is given, both ids must match, which selects one paper item.
            // Otherwise the first entry with the act id wins. That is always the parent, because a
            // paper's items are added after it.
            if (currContentId != null && !TextUtils.isEmpty(currContentId)) {
                for (int i = 0; i < acts.size(); i++) {
                    if (acts.get(i).getActId().equals(currActId) && acts.get(i).getContentId().equals(currContentId)) {
                        num = i;
                        currAct = acts.get(i);
                        break;
                    }
                }
            } else {
                for (int i = 0; i < acts.size(); i++) {
                    if (acts.get(i).getActId().equals(currActId)) {
                        num = i;
                        currAct = acts.get(i);
                        break;
                    }
                }
            }
        }
        actList.setSelection(num);
        // No matching act: create mode, where the type buttons and the push button build a new
        // act.
        if (currAct == null) {
            newCreate();
            typeLayout.setVisibility(View.VISIBLE);
            typeLine.setVisibility(View.VISIBLE);
            jieshuText.setBackgroundResource(R.drawable.tiaoren_selector);
            jieshuText.setEnabled(true);
            jieshuText.setText("下发");
            xinjianText.setBackgroundResource(R.drawable.wangpan_selector);
            xinjianText.setEnabled(true);

            // Builds corrects from the six toggles, '1' for selected. Example: A and C selected
            // gives "101000". In newMode 2, an all-zero key is refused with a toast only when the
            // score is above 0; a zero score may be pushed without a key.
            jieshuText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    char[] chars = new char[6];
                    for (int i = 0; i < 6; i++) {
                        chars[i] = imageViews[i].isSelected() ? '1' : '0';
                    }
                    String corrects = new String(chars);
                    if (newMode == 2) {
                        if (corrects.equals("000000")) {
                            if (Integer.parseInt(score2Text.getText().toString()) > 0) {
                                Toast.makeText(IssuedActivity.this, "请设置正确答案！", Toast.LENGTH_SHORT).show();
                            } else {
                                // Arguments in order: mode, score, allow-mult "1" or "0", option
                                // count, reply mode, time text (or "0" if the time switch is off),
                                // count text only if qiangdaLayout3 is visible and its switch is
                                // on (else "0"), group "1" only if fenzuLayout2 is visible and its
                                // switch is on, then corrects.
                                ToolActivity.instance.createActOpt("8","Push","" + newMode, score2Text.getText()
                                        .toString(), allowMultSwitch2.isChecked() ? "1" : "0", optionNum2Text
                                        .getText().toString(), "" + replyMode, xianshiSwitch2
                                        .isChecked() ? xianshiTime2.getText().toString() : "0", qiangdaLayout3
                                        .getVisibility() == View.VISIBLE && qiangdaSwitch2.isChecked()? qiangdaNum2
                                        .getText().toString():"0", fenzuLayout2
                                        .getVisibility() == View.VISIBLE && fenzuSwitch2.isChecked() ? "1" : "0", corrects);
                            }
                        } else {
                            // Same arguments as the zero-score branch, reached when at least one
                            // option is marked.
                            ToolActivity.instance.createActOpt("8","Push","" + newMode, score2Text.getText()
                                    .toString(), allowMultSwitch2.isChecked() ? "1" : "0", optionNum2Text
                                    .getText().toString(), "" + replyMode, xianshiSwitch2
                                    .isChecked() ? xianshiTime2.getText().toString() : "0", qiangdaLayout3
                                    .getVisibility() == View.VISIBLE && qiangdaSwitch2.isChecked()? qiangdaNum2
                                    .getText().toString():"0", fenzuLayout2
                                    .getVisibility() == View.VISIBLE && fenzuSwitch2.isChecked() ? "1" : "0", corrects);
                        }
                    }else{
                        // Modes 1 and 3 skip the answer check. corrects is still sent with
                        // whatever the toggles hold.
                        ToolActivity.instance.createActOpt("8","Push","" + newMode, score2Text.getText()
                                .toString(), allowMultSwitch2.isChecked() ? "1" : "0", optionNum2Text
                                .getText().toString(), "" + replyMode, xianshiSwitch2
                                .isChecked() ? xianshiTime2.getText().toString() : "0", qiangdaLayout3
                                .getVisibility() == View.VISIBLE && qiangdaSwitch2.isChecked()? qiangdaNum2
                                .getText().toString():"0", fenzuLayout2
                                .getVisibility() == View.VISIBLE && fenzuSwitch2.isChecked() ? "1" : "0", corrects);
                    }
                }
            });
            // Opens the "New" option in ToolActivity, in create mode.
            xinjianText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToolActivity.instance.openNewOpt("8","New");
                }
            });
        } else if (currAct.getSeqNum() <= 0) {
            // seq_num <= 0: the act has not been issued yet
            typeLayout.setVisibility(View.GONE);
            typeLine.setVisibility(View.GONE);
            oldOptionLayout.setVisibility(View.GONE);
            optionLine.setVisibility(View.GONE);
            // Fills the editable panel from currAct, with fields locked to the act's values except
            // time, count and group.
            noIssue();
            // Looks at every entry, children included. One entry with isActive 1 is enough.
            boolean hasActiveAct = false;
            for (int i = 0; i < acts.size(); i++) {
                if (acts.get(i).getIsActive() == 1) {
                    hasActiveAct = true;
                    break;
                }
            }
            // Push is enabled only for a top-level act while no act is active. Paper items, and
            // any act while another is active, get a grey, disabled button.
            if (currAct.getpId().equals("-1") && !hasActiveAct) {
                jieshuText.setBackgroundResource(R.drawable.tiaoren_selector);
                jieshuText.setEnabled(true);
            } else {
                jieshuText.setBackgroundColor(Color.parseColor("#787673"));
                jieshuText.setEnabled(false);
            }
            jieshuText.setText("下发");
            // Creating is blocked while any act is active.
            if (hasActiveAct) {
                xinjianText.setBackgroundColor(Color.parseColor("#787673"));
                xinjianText.setEnabled(false);
            } else {
                xinjianText.setBackgroundResource(R.drawable.wangpan_selector);
                xinjianText.setEnabled(true);
            }
            // With the time switch on, a "试卷" act needs at least 5 minutes, and an empty field is
            // refused. The minutes are sent as seconds: "10" becomes "600". Other types need at
            // least 10 seconds, and the text is sent unchanged. With the switch off, "0" is sent.
            // The count and group arguments follow the same visibility-and-switch rule as in
            // create mode.
            jieshuText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (xianshiSwitch2.isChecked()) {
                        if (currAct.getType().equals("试卷")) {
                            if (TextUtils.isEmpty(xianshiTime2.getText().toString()) || Integer.parseInt(xianshiTime2.getText().toString()) < 5) {
                                Toast.makeText(IssuedActivity.this, "限时时间必须大于5分钟", Toast.LENGTH_SHORT).show();
                            } else {
                                ToolActivity.instance.pushActOpt("8","Push",currAct.getActId(),""+Integer.parseInt(xianshiTime2
                                        .getText().toString())*60,qiangdaLayout3
                                        .getVisibility() == View.VISIBLE && qiangdaSwitch2.isChecked()?qiangdaNum2.getText().toString():"0",
                                        fenzuLayout2
                                                .getVisibility() == View.VISIBLE && fenzuSwitch2.isChecked() ? "1" : "0");
                            }
                        } else {
                            if (Integer.parseInt(xianshiTime2.getText().toString()) < 10) {
                                Toast.makeText(IssuedActivity.this, "限时时间必须大于10秒", Toast.LENGTH_SHORT).show();
                            } else {
                                ToolActivity.instance.pushActOpt("8","Push",currAct.getActId(),xianshiTime2
                                        .getText().toString(),qiangdaLayout3
                                        .getVisibility() == View.VISIBLE && qiangdaSwitch2.isChecked()?qiangdaNum2.getText().toString():"0",
                                        fenzuLayout2
                                                .getVisibility() == View.VISIBLE && fenzuSwitch2.isChecked() ? "1" : "0");
                            }
                        }
                    } else {
                        // Time switch off, so the limit is sent as "0".
                        ToolActivity.instance.pushActOpt("8","Push",currAct.getActId(),"0",qiangdaLayout3
                                        .getVisibility() == View.VISIBLE && qiangdaSwitch2.isChecked()?qiangdaNum2.getText().toString():"0",
                                fenzuLayout2
                                        .getVisibility() == View.VISIBLE && fenzuSwitch2.isChecked() ? "1" : "0");
                    }
                }
            });
            xinjianText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToolActivity.instance.openNewOpt("8","New");
                }
            });
        } else {
            // Fills the read-only panel. The button rules below depend on whether the act is still
            // active.
            issued();
            typeLayout.setVisibility(View.GONE);
            typeLine.setVisibility(View.GONE);
            oldOptionLayout.setVisibility(View.GONE);
            optionLine.setVisibility(View.GONE);
            // Active act: creating is blocked, and the push button becomes the end button.
            if (currAct.getIsActive() == 1) {
                xinjianText.setBackgroundColor(Color.parseColor("#787673"));
                xinjianText.setEnabled(false);
                jieshuText.setBackgroundResource(R.drawable.tiaoren_selector);
                jieshuText.setEnabled(true);
                jieshuText.setText("结束");
                jieshuText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a top-level "选择题" with score above 0 and an all-zero key asks for
                        // an answer key before closing. Every other act is closed at once with an
                        // empty key.
                        if(currAct.getType().equals("选择题")&&currAct.getpId().equals("-1")&&currAct.getCorrects().equals("000000")&&currAct.getScore()>0){
                            // A new dialog is built on each tap. The field holds the latest one,
                            // so update and the dialog's buttons can dismiss it.
                            closeDialog = new Dialog(IssuedActivity.this,R.style.Dialog_FS);
                            View rootView = LayoutInflater.from(IssuedActivity.this).inflate(R.layout.close_act_dialog,null);
                            TextView sureText=(TextView) rootView.findViewById(R.id.sure);
                            ImageView optionAC=(ImageView)rootView.findViewById(R.id.optionACBoximg);
                            ImageView optionBC=(ImageView)rootView.findViewById(R.id.optionBCBoximg);
                            ImageView optionCC=(ImageView)rootView.findViewById(R.id.optionCCBoximg);
                            ImageView optionDC=(ImageView)rootView.findViewById(R.id.optionDCBoximg);
                            ImageView optionEC=(ImageView)rootView.findViewById(R.id.optionECBoximg);
                            ImageView optionFC=(ImageView)rootView.findViewById(R.id.optionFCBoximg);
                            TextView closeText=(TextView)rootView.findViewById(R.id.close);
                            // Same A-to-F order as imageViews, so character i of the key matches
                            // option i.
                            ImageView[] optionViews={optionAC,optionBC,optionCC,optionDC,optionEC,optionFC};
                            for (int i = 0; i < optionViews.length; i++){
                                // Only the act's own option count is shown. Toggles past it are
                                // hidden but not cleared here.
                                if(i<currAct.getOptionNum()){
                                    optionViews[i].setVisibility(View.VISIBLE);
                                }else{
                                    optionViews[i].setVisibility(View.GONE);
                                }
                                // Same toggle rule as the main panel, except that the single/multi
                                // choice comes from the act.
                                optionViews[i].setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        for (int j = 0; j < 6; j++) {
                                            if (v.getId() == optionViews[j].getId()) {
                                                optionViews[j].setSelected(!optionViews[j].isSelected());
                                                break;
                                            }
                                        }
                                        // Single or multiple selection here follows the act's own
                                        // allow_mult setting.
                                        if (!currAct.getAllowMult().equals("1")) {
                                            for (int j = 5; j >= 0; j--) {
                                                if (optionViews[j].getId() != v.getId()) {
                                                    optionViews[j].setSelected(false);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                            // Closes the dialog only. The act stays active.
                            closeText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    closeDialog.dismiss();
                                }
                            });
                            // Builds the key the same way as the push button. An all-zero key gets
                            // a toast and nothing is sent. The dialog is dismissed either way, so
                            // after an empty key the user must tap end again.
                            sureText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    char[] chars = new char[6];
                                    for (int i = 0; i < 6; i++) {
                                        chars[i] = optionViews[i].isSelected() ? '1' : '0';
                                    }
                                    String corrects=new String(chars);
                                    if(corrects.equals("000000")){
                                        Toast.makeText(IssuedActivity.this,"请设置正确答案！",Toast.LENGTH_SHORT).show();
                                    }else {
                                        ToolActivity.instance.closeActOpt("8","Close",currAct.getActId(),corrects);
                                    }
                                    closeDialog.dismiss();
                                }
                            });
                            closeDialog.setContentView(rootView);
                            // Tapping outside does not close the dialog; it is closed through its
                            // buttons.
                            closeDialog.setCanceledOnTouchOutside(false);
                            closeDialog.show();

                        }else{
                            // Empty key: no answer key is sent with the close.
                            ToolActivity.instance.closeActOpt("8","Close",currAct.getActId(),"");
                        }
                    }
                });
            } else {
                // An issued act that is no longer active cannot be pushed again from here, so the
                // button is greyed and disabled.
                jieshuText.setBackgroundColor(Color.parseColor("#787673"));
                jieshuText.setEnabled(false);
                jieshuText.setText("下发");
                // The same scan as in the unissued state. Creating is blocked while any entry is
                // active.
                boolean hasActiveAct = false;
                for (int i = 0; i < acts.size(); i++) {
                    if (acts.get(i).getIsActive() == 1) {
                        hasActiveAct = true;
                        break;
                    }
                }
                if (hasActiveAct) {
                    xinjianText.setBackgroundColor(Color.parseColor("#787673"));
                    xinjianText.setEnabled(false);
                } else {
                    xinjianText.setBackgroundResource(R.drawable.wangpan_selector);
                    xinjianText.setEnabled(true);
                }
                // Opens "New" in ToolActivity. The handler is attached even while the button is
                // disabled.
                xinjianText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToolActivity.instance.openNewOpt("8","New");
                    }
                });
            }
        }
    }

    /**
     * Read-only view of an issued act, split into question types, material ("资料") and anything
     * else. The last branch treats the act as a paper, summing its scores and showing time in
     * minutes.
     */
    private void issued() {
        if (currAct.getType().equals("选择题") || currAct.getType().equals("问卷调查") || currAct.getType()
                .equals("主观题")) {
            closedLayout.setVisibility(View.VISIBLE);
            noxiafaLayout.setVisibility(View.GONE);
            ziliaoTxt.setVisibility(View.GONE);
            // The time field only displays the act's value here.
            xianshiTime.setEnabled(false);
            // Data type "1" shows the act's data as text. Any other value shows an image instead.
            if (currAct.getDataType().equals("1")) {
                dataText.setVisibility(View.VISIBLE);
                actDataIv.setVisibility(View.GONE);
                dataText.setText(currAct.getData());
            } else {
                dataText.setVisibility(View.GONE);
                actDataIv.setVisibility(View.VISIBLE);
                // The image URL is built from the host and port of Persent.current plus the path
                // "tmp". The memory and network policies skip cached copies, so each call fetches
                // the image again.
                String url = String.format("http://" + Persent.current.getHost() + ":" + Persent.current.getPort() + "/%s", "tmp");
                Picasso.with(this)
                        .load(url)//地址
                        .placeholder(R.drawable.pic_loading)//占位图lading
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(actDataIv);
            }
            // The act's own score as a number.
            scoreText.setText(currAct.getScore() + "");
            // Choice and survey acts show option settings. Count and group rows appear only for
            // top-level acts, not for paper items.
            if (currAct.getType().equals("选择题") || currAct.getType().equals("问卷调查")) {
                if (currAct.getpId().equals("-1")) {
                    qiangdaLayout1.setVisibility(View.VISIBLE);
                    qiangdaLine1.setVisibility(View.VISIBLE);
                    qiangdaLayout2.setVisibility(View.VISIBLE);
                    qiangdaLine2.setVisibility(View.VISIBLE);
                    fenzuLayout.setVisibility(View.VISIBLE);
                    fenzuLine.setVisibility(View.VISIBLE);
                } else {
                    qiangdaLayout1.setVisibility(View.GONE);
                    qiangdaLine1.setVisibility(View.GONE);
                    qiangdaLayout2.setVisibility(View.GONE);
                    qiangdaLine2.setVisibility(View.GONE);
                    fenzuLayout.setVisibility(View.GONE);
                    fenzuLine.setVisibility(View.GONE);
                }
                allowMultLayout.setVisibility(View.VISIBLE);
                allowMultLine.setVisibility(View.VISIBLE);
                optionNumLayout.setVisibility(View.VISIBLE);
                optionNumLine.setVisibility(View.VISIBLE);
                datigeshiLayout.setVisibility(View.GONE);
                datigeshiLine.setVisibility(View.GONE);
                allowMultSwitch.setChecked(currAct.getAllowMult().equals("1"));
                optionNumText.setText(currAct.getOptionNum() + "");
                // The switch is on when the act's count is above 0, and the count is shown either
                // way.
                qiangdaSwitch.setChecked(currAct.getQuickNum() > 0);
                qiangdaNum.setText(currAct.getQuickNum() + "");
            } else {
                if (currAct.getpId().equals("-1")) {
                    fenzuLayout.setVisibility(View.VISIBLE);
                    fenzuLine.setVisibility(View.VISIBLE);
                } else {
                    fenzuLayout.setVisibility(View.GONE);
                    fenzuLine.setVisibility(View.GONE);
                }
                allowMultLayout.setVisibility(View.GONE);
                allowMultLine.setVisibility(View.GONE);
                optionNumLayout.setVisibility(View.GONE);
                optionNumLine.setVisibility(View.GONE);
                qiangdaLayout1.setVisibility(View.GONE);
                qiangdaLine1.setVisibility(View.GONE);
                qiangdaLayout2.setVisibility(View.GONE);
                qiangdaLine2.setVisibility(View.GONE);
                datigeshiLayout.setVisibility(View.VISIBLE);
                datigeshiLine.setVisibility(View.VISIBLE);
                if (currAct.getReplyType().equals("1")) {
                    wenziText.setBackgroundResource(R.color.title_back_ground);
                    wenziText.setTextColor(Color.WHITE);
                    tupianText.setBackgroundColor(Color.WHITE);
                    tupianText.setTextColor(Color.parseColor("#696969"));
                } else {
                    tupianText.setBackgroundResource(R.color.title_back_ground);
                    tupianText.setTextColor(Color.WHITE);
                    wenziText.setBackgroundColor(Color.WHITE);
                    wenziText.setTextColor(Color.parseColor("#696969"));
                }
            }
            // Time rows appear only for top-level acts.
            if (currAct.getpId().equals("-1")) {
                xianshiLayout1.setVisibility(View.VISIBLE);
                xianshiLine1.setVisibility(View.VISIBLE);
                xianshiLayout2.setVisibility(View.VISIBLE);
                xianshiLine2.setVisibility(View.VISIBLE);
            } else {
                xianshiLayout1.setVisibility(View.GONE);
                xianshiLine1.setVisibility(View.GONE);
                xianshiLayout2.setVisibility(View.GONE);
                xianshiLine2.setVisibility(View.GONE);
            }
            // The limit is in seconds for these types, and the switch is on when it is above 0.
            xianshiSwitch.setChecked(currAct.getLimitTime() > 0);
            timeTitle.setText("限时时间(秒)");
            xianshiTime.setText(currAct.getLimitTime() + "");
            fenzuSwitch.setChecked(currAct.getIsGroup() == 1);
            paperXiangqingLayout.setVisibility(View.GONE);
            paperXiangqingLine.setVisibility(View.GONE);
            xiangqingLayout.setVisibility(View.VISIBLE);
            xiangqingLine.setVisibility(View.VISIBLE);
            // While the act is active, the answer and score totals are hidden. After it ends they
            // are shown.
            if (currAct.getIsActive() == 1) {
                tijiaoLayout.setVisibility(View.GONE);
                tijiaoLine.setVisibility(View.GONE);
                fenshuLayout.setVisibility(View.GONE);
            } else {
                tijiaoLayout.setVisibility(View.VISIBLE);
                tijiaoLine.setVisibility(View.VISIBLE);
                fenshuLayout.setVisibility(View.VISIBLE);
                // Grouped acts count against groupCnt, the others against studentNum. Example:
                // grouped, 4 answers, groupCnt 5, score 2, scoreSum 8 gives "4/5人" and "8/10分".
                if (currAct.getIsGroup() == 1) {
                    tijiaoText.setText(currAct.getAnswerCnt() + "/" + groupCnt + "人");
                    fenshuText.setText(currAct.getScoreSum() + "/" + groupCnt * currAct
                            .getScore() + "分");
                } else {
                    tijiaoText.setText(currAct.getAnswerCnt() + "/" + studentNum + "人");
                    fenshuText.setText(currAct.getScoreSum() + "/" + studentNum * currAct
                            .getScore() + "分");
                }
            }
            // Opens the "Answer" option in ToolActivity.
            xiangqingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToolActivity.instance.openNewOpt("8","Answer");

                }
            });
        } else if (currAct.getType().equals("资料")) {
            // Material: only the content is shown, with no settings panel.
            closedLayout.setVisibility(View.GONE);
            noxiafaLayout.setVisibility(View.GONE);
            ziliaoTxt.setVisibility(View.VISIBLE);
            if (currAct.getDataType().equals("1")) {
                dataText.setVisibility(View.VISIBLE);
                actDataIv.setVisibility(View.GONE);
                dataText.setText(currAct.getData());
            } else {
                dataText.setVisibility(View.GONE);
                actDataIv.setVisibility(View.VISIBLE);
                String url = String.format("http://" + Persent.current.getHost() + ":" + Persent.current.getPort() + "/%s", "tmp");
                Picasso.with(this)
                        .load(url)//地址
                        .placeholder(R.drawable.pic_loading)//占位图lading
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(actDataIv);
            }
        } else {
            // Paper act: option, count, format and group rows are hidden, and only score, time and
            // paper details remain.
            closedLayout.setVisibility(View.VISIBLE);
            noxiafaLayout.setVisibility(View.GONE);
            ziliaoTxt.setVisibility(View.GONE);
            allowMultLayout.setVisibility(View.GONE);
            allowMultLine.setVisibility(View.GONE);
            optionNumLayout.setVisibility(View.GONE);
            optionNumLine.setVisibility(View.GONE);
            qiangdaLayout1.setVisibility(View.GONE);
            qiangdaLine1.setVisibility(View.GONE);
            qiangdaLayout2.setVisibility(View.GONE);
            qiangdaLine2.setVisibility(View.GONE);
            datigeshiLayout.setVisibility(View.GONE);
            datigeshiLine.setVisibility(View.GONE);
            fenzuLayout.setVisibility(View.GONE);
            fenzuLine.setVisibility(View.GONE);
            dataText.setVisibility(View.GONE);
            actDataIv.setVisibility(View.GONE);
            // Sums the score of every entry that shares the act id, the parent and all its items.
            // Example: entries scoring 0, 5 and 10 give 15.
            int allScore = 0;
            for (int i = 0; i < acts.size(); i++) {
                if (acts.get(i).getActId().equals(currAct.getActId())) {
                    allScore += acts.get(i).getScore();
                }
            }
            scoreText.setText("" + allScore);
            xianshiLayout1.setVisibility(View.VISIBLE);
            xianshiLine1.setVisibility(View.VISIBLE);
            xianshiLayout2.setVisibility(View.VISIBLE);
            xianshiLine2.setVisibility(View.VISIBLE);
            xiangqingLayout.setVisibility(View.GONE);
            xiangqingLine.setVisibility(View.GONE);
            paperXiangqingLayout.setVisibility(View.VISIBLE);
            paperXiangqingLine.setVisibility(View.VISIBLE);
            // The act stores its limit in seconds, shown here as whole minutes with integer
            // division: 600 gives "10", and 90 gives "1".
            timeTitle.setText("限时时间(分)");
            xianshiSwitch.setChecked(currAct.getLimitTime() > 0);
            xianshiTime.setText("" + (currAct.getLimitTime() / 60));
            if (currAct.getIsActive() == 1) {
                tijiaoLayout.setVisibility(View.GONE);
                tijiaoLine.setVisibility(View.GONE);
                fenshuLayout.setVisibility(View.GONE);
            } else {
                tijiaoLayout.setVisibility(View.VISIBLE);
                tijiaoLine.setVisibility(View.VISIBLE);
                fenshuLayout.setVisibility(View.VISIBLE);
                tijiaoText.setText(currAct.getAnswerCnt() + "/" + studentNum + "人");
                // The best possible total is studentNum times the summed score. Example: 30
                // students and a total of 15 gives "/450分".
                fenshuText.setText(""+currAct.getScoreSum() + "/" + studentNum * allScore + "分");
            }
            // Opens the "PaperAnswer" option in ToolActivity.
            paperXiangqingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToolActivity.instance.openNewOpt("8","PaperAnswer");
                }
            });
        }
    }

    /**
     * Create mode starts as material (newMode 1) with picture reply (replyMode 2). It shows the
     * material from the JSON's "type" and "data" keys and wires the three type buttons that change
     * the panel and newMode.
     */
    private void newCreate() {
        newMode = 1;
        replyMode = 2;
        String type = object.optString("type");
        String jsonData = object.optString("data");
        closedLayout.setVisibility(View.GONE);
        noxiafaLayout.setVisibility(View.GONE);
        xuanzetiText.setEnabled(true);
        zhuguantiText.setEnabled(true);
        ziliaoText.setEnabled(true);
        // Type "2" or "3" loads the image, and "1" shows the text. Any other value leaves both
        // data views as they were.
        if (type.equals("2") || type.equals("3")) {
            dataText.setVisibility(View.GONE);
            actDataIv.setVisibility(View.VISIBLE);
            String url = String.format("http://" + Persent.current.getHost() + ":" + Persent.current.getPort() + "/%s", "tmp");
            Picasso.with(this)
                    .load(url)//地址
                    .placeholder(R.drawable.pic_loading)//占位图lading
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(actDataIv);
        } else if (type.equals("1")) {
            dataText.setVisibility(View.VISIBLE);
            actDataIv.setVisibility(View.GONE);
            dataText.setText(jsonData);
        }
        // The material button is drawn as selected at the start, matching newMode 1.
        ziliaoText.setBackgroundResource(R.color.title_back_ground);
        ziliaoText.setTextColor(Color.WHITE);
        xuanzetiText.setBackgroundColor(Color.WHITE);
        xuanzetiText.setTextColor(Color.parseColor("#696969"));
        zhuguantiText.setBackgroundColor(Color.WHITE);
        zhuguantiText.setTextColor(Color.parseColor("#696969"));
        oldOptionLayout.setVisibility(View.GONE);
        optionLine.setVisibility(View.GONE);
        closedLayout.setVisibility(View.GONE);
        noxiafaLayout.setVisibility(View.GONE);
        ziliaoTxt.setVisibility(View.VISIBLE);
        // Back to material: hides option and settings panels and sets newMode to 1.
        ziliaoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ziliaoText.setBackgroundResource(R.color.title_back_ground);
                ziliaoText.setTextColor(Color.WHITE);
                xuanzetiText.setBackgroundColor(Color.WHITE);
                xuanzetiText.setTextColor(Color.parseColor("#696969"));
                zhuguantiText.setBackgroundColor(Color.WHITE);
                zhuguantiText.setTextColor(Color.parseColor("#696969"));
                oldOptionLayout.setVisibility(View.GONE);
                optionLine.setVisibility(View.GONE);
                closedLayout.setVisibility(View.GONE);
                noxiafaLayout.setVisibility(View.GONE);
                ziliaoTxt.setVisibility(View.VISIBLE);
                newMode = 1;
            }
        });
        // Choice type: shows and enables the option, count and time rows, then sets newMode to 2
        // so the push click checks the answer key.
        xuanzetiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xuanzetiText.setBackgroundResource(R.color.title_back_ground);
                xuanzetiText.setTextColor(Color.WHITE);
                ziliaoText.setBackgroundColor(Color.WHITE);
                ziliaoText.setTextColor(Color.parseColor("#696969"));
                zhuguantiText.setBackgroundColor(Color.WHITE);
                zhuguantiText.setTextColor(Color.parseColor("#696969"));
                oldOptionLayout.setVisibility(View.VISIBLE);
                optionLine.setVisibility(View.VISIBLE);
                closedLayout.setVisibility(View.GONE);
                noxiafaLayout.setVisibility(View.VISIBLE);
                ziliaoTxt.setVisibility(View.GONE);
                scoreLayout2.setVisibility(View.VISIBLE);
                scoreLayout2.setBackgroundColor(Color.WHITE);
                scoreJia2.setEnabled(true);
                scoreJian2.setEnabled(true);
                allowMultLayout2.setVisibility(View.VISIBLE);
                allowMultLayout2.setBackgroundColor(Color.WHITE);
                allowMultLine2.setVisibility(View.VISIBLE);
                allowMultSwitch2.setEnabled(true);
                // Any change to single/multi clears every selection and leaves the current option
                // count visible. Switching from multi to single therefore cannot leave several
                // options marked.
                allowMultSwitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        for (int i = 0; i < imageViews.length; i++) {
                            if (i < Integer.parseInt(optionNum2Text.getText().toString())) {
                                imageViews[i].setVisibility(View.VISIBLE);
                            } else {
                                imageViews[i].setVisibility(View.GONE);
                            }
                            imageViews[i].setSelected(false);
                        }
                    }
                });
                optionNumLayout2.setVisibility(View.VISIBLE);
                optionNumLayout2.setBackgroundColor(Color.WHITE);
                optionNumLine2.setVisibility(View.VISIBLE);
                optionNumJia2.setEnabled(true);
                optionNumJian2.setEnabled(true);
                qiangdaLayout3.setVisibility(View.VISIBLE);
                qiangdaLayout3.setBackgroundColor(Color.WHITE);
                qiangdaLine3.setVisibility(View.VISIBLE);
                // The count row starts greyed. The switch listener below enables its +/- buttons
                // only while the switch is on.
                qiangdaLayout4.setBackgroundResource(R.drawable.no_focus_shape);
                qiangdaLayout4.setVisibility(View.VISIBLE);
                qiangdaLine4.setVisibility(View.VISIBLE);
                qiangdaSwitch2.setEnabled(true);
                qiangdaSwitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            qiangdaLayout4.setBackgroundColor(Color.WHITE);
                            numJia2.setEnabled(true);
                            numJian2.setEnabled(true);
                        } else {
                            qiangdaLayout4.setBackgroundResource(R.drawable.no_focus_shape);
                            numJia2.setEnabled(false);
                            numJian2.setEnabled(false);
                        }
                    }
                });
                datigeshiLayout2.setVisibility(View.GONE);
                datigeshiLine2.setVisibility(View.GONE);
                xianshiLayout3.setBackgroundColor(Color.WHITE);
                xianshiLayout4.setBackgroundResource(R.drawable.no_focus_shape);
                xianshiSwitch2.setEnabled(true);
                // The time +/- buttons are enabled only while the time switch is on.
                xianshiSwitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            xianshiLayout4.setBackgroundColor(Color.WHITE);
                            timeJia2.setEnabled(true);
                            timeJian2.setEnabled(true);
                        } else {
                            xianshiLayout4.setBackgroundResource(R.drawable.no_focus_shape);
                            timeJia2.setEnabled(false);
                            timeJian2.setEnabled(false);
                        }
                    }
                });
                timeTitle2.setText("限时时间(秒)");
                // New acts start at 30 seconds. The text field is disabled, so only the +/-
                // buttons change it.
                xianshiTime2.setText("30");
                xianshiTime2.setEnabled(false);
                fenzuLayout2.setVisibility(View.VISIBLE);
                // The group switch can be used only when the JSON's GroupMode is 1.
                if (isGroup == 1) {
                    fenzuLayout2.setBackgroundColor(Color.WHITE);
                    fenzuSwitch2.setEnabled(true);
                } else {
                    fenzuLayout2.setBackgroundResource(R.drawable.no_focus_shape);
                    fenzuSwitch2.setEnabled(false);
                }
                newMode = 2;
            }
        });

        // Subjective type: hides option and count rows, shows the reply-format row and sets
        // newMode to 3. replyMode keeps its last value.
        zhuguantiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zhuguantiText.setBackgroundResource(R.color.title_back_ground);
                zhuguantiText.setTextColor(Color.WHITE);
                xuanzetiText.setBackgroundColor(Color.WHITE);
                xuanzetiText.setTextColor(Color.parseColor("#696969"));
                ziliaoText.setBackgroundColor(Color.WHITE);
                ziliaoText.setTextColor(Color.parseColor("#696969"));
                oldOptionLayout.setVisibility(View.GONE);
                optionLine.setVisibility(View.GONE);
                closedLayout.setVisibility(View.GONE);
                noxiafaLayout.setVisibility(View.VISIBLE);
                ziliaoTxt.setVisibility(View.GONE);
                scoreLayout2.setVisibility(View.VISIBLE);
                scoreLayout2.setBackgroundColor(Color.WHITE);
                scoreJia2.setEnabled(true);
                scoreJian2.setEnabled(true);
                allowMultLayout2.setVisibility(View.GONE);
                allowMultLine2.setVisibility(View.GONE);
                optionNumLayout2.setVisibility(View.GONE);
                optionNumLine2.setVisibility(View.GONE);
                qiangdaLayout3.setVisibility(View.GONE);
                qiangdaLine3.setVisibility(View.GONE);
                qiangdaLayout4.setVisibility(View.GONE);
                qiangdaLine4.setVisibility(View.GONE);
                datigeshiLayout2.setVisibility(View.VISIBLE);
                datigeshiLine2.setVisibility(View.VISIBLE);
                datigeshiLayout2.setBackgroundColor(Color.WHITE);
                wenzi2Text.setEnabled(true);
                tupian2Text.setEnabled(true);
                xianshiLayout3.setBackgroundColor(Color.WHITE);
                xianshiLayout4.setBackgroundResource(R.drawable.no_focus_shape);
                xianshiSwitch2.setEnabled(true);
                xianshiSwitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            xianshiLayout4.setBackgroundColor(Color.WHITE);
                            timeJia2.setEnabled(true);
                            timeJian2.setEnabled(true);
                        } else {
                            xianshiLayout4.setBackgroundResource(R.drawable.no_focus_shape);
                            timeJia2.setEnabled(false);
                            timeJian2.setEnabled(false);
                        }
                    }
                });
                // Same 30-second start and locked text field as the choice type.
                timeTitle2.setText("限时时间(秒)");
                xianshiTime2.setText("30");
                xianshiTime2.setEnabled(false);
                fenzuLayout2.setVisibility(View.VISIBLE);
                if (isGroup == 1) {
                    fenzuLayout2.setBackgroundColor(Color.WHITE);
                    fenzuSwitch2.setEnabled(true);
                } else {
                    fenzuLayout2.setBackgroundResource(R.drawable.no_focus_shape);
                    fenzuSwitch2.setEnabled(false);
                }
                newMode = 3;
            }
        });
    }

    /**
     * Editable panel for an act that has not been issued yet. Score, option settings and reply
     * format are shown locked to the act's values. Time, count and group can still be changed
     * where the act's type and level allow.
     */
    private void noIssue() {
        if (currAct.getType().equals("选择题") || currAct.getType().equals("问卷调查") || currAct.getType()
                .equals("主观题")) {
            closedLayout.setVisibility(View.GONE);
            noxiafaLayout.setVisibility(View.VISIBLE);
            ziliaoTxt.setVisibility(View.GONE);
            if (currAct.getDataType().equals("1")) {
                dataText.setVisibility(View.VISIBLE);
                actDataIv.setVisibility(View.GONE);
                dataText.setText(currAct.getData());
            } else {
                dataText.setVisibility(View.GONE);
                actDataIv.setVisibility(View.VISIBLE);
                String url = String.format("http://" + Persent.current.getHost() + ":" + Persent.current.getPort() + "/%s", "tmp");
                Picasso.with(this)
                        .load(url)//地址
                        .placeholder(R.drawable.pic_loading)//占位图lading
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(actDataIv);
            }
            // The act's score is shown, and its +/- buttons are disabled.
            score2Text.setText(currAct.getScore() + "");
            scoreJia2.setEnabled(false);
            scoreJian2.setEnabled(false);
            scoreLayout2.setBackgroundResource(R.drawable.no_focus_shape);
            // The count row is shown only for top-level choice and survey acts.
            if (currAct.getType().equals("选择题") || currAct.getType().equals("问卷调查")) {
                if (currAct.getpId().equals("-1")) {
                    qiangdaLayout3.setVisibility(View.VISIBLE);
                    qiangdaLayout3.setBackgroundResource(R.drawable.no_focus_shape);
                    qiangdaLine3.setVisibility(View.VISIBLE);
                    qiangdaLayout4.setVisibility(View.VISIBLE);
                    qiangdaLayout4.setBackgroundResource(R.drawable.no_focus_shape);
                    qiangdaSwitch2.setEnabled(true);
                    qiangdaLine4.setVisibility(View.VISIBLE);
                    // The listener is registered before setChecked, so a state change made by
                    // setChecked also updates the count's +/- buttons.
                    qiangdaSwitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                qiangdaLayout4.setBackgroundColor(Color.WHITE);
                                numJia2.setEnabled(true);
                                numJian2.setEnabled(true);
                            } else {
                                qiangdaLayout4.setBackgroundResource(R.drawable.no_focus_shape);
                                numJia2.setEnabled(false);
                                numJian2.setEnabled(false);
                            }
                        }
                    });
                    qiangdaSwitch2.setChecked(currAct.getQuickNum() > 0);
                    qiangdaNum2.setText(currAct.getQuickNum() + "");
                } else {
                    qiangdaLayout3.setVisibility(View.GONE);
                    qiangdaLine3.setVisibility(View.GONE);
                    qiangdaLayout4.setVisibility(View.GONE);
                    qiangdaLine4.setVisibility(View.GONE);
                }
                // Single/multi and option count show the act's values and cannot be changed.
                allowMultLayout2.setVisibility(View.VISIBLE);
                allowMultLayout2.setBackgroundResource(R.drawable.no_focus_shape);
                allowMultLine2.setVisibility(View.VISIBLE);
                allowMultSwitch2.setEnabled(false);
                optionNumLayout2.setVisibility(View.VISIBLE);
                optionNumLayout2.setBackgroundResource(R.drawable.no_focus_shape);
                optionNumLine2.setVisibility(View.VISIBLE);
                optionNumJia2.setEnabled(false);
                optionNumJian2.setEnabled(false);
                datigeshiLayout2.setVisibility(View.GONE);
                datigeshiLine2.setVisibility(View.GONE);
                allowMultSwitch2.setChecked(currAct.getAllowMult().equals("1"));
                optionNum2Text.setText(currAct.getOptionNum() + "");
            } else {
                allowMultLayout2.setVisibility(View.GONE);
                allowMultLine2.setVisibility(View.GONE);
                optionNumLayout2.setVisibility(View.GONE);
                optionNumLine2.setVisibility(View.GONE);
                qiangdaLayout3.setVisibility(View.GONE);
                qiangdaLine3.setVisibility(View.GONE);
                qiangdaLayout4.setVisibility(View.GONE);
                qiangdaLine4.setVisibility(View.GONE);
                datigeshiLayout2.setVisibility(View.VISIBLE);
                datigeshiLayout2.setBackgroundResource(R.drawable.no_focus_shape);
                datigeshiLine2.setVisibility(View.VISIBLE);
                wenzi2Text.setEnabled(false);
                tupian2Text.setEnabled(false);
                if (currAct.getReplyType().equals("1")) {
                    wenzi2Text.setBackgroundResource(R.color.title_back_ground);
                    wenzi2Text.setTextColor(Color.WHITE);
                    tupian2Text.setBackgroundColor(Color.WHITE);
                    tupian2Text.setTextColor(Color.parseColor("#696969"));
                } else {
                    tupian2Text.setBackgroundResource(R.color.title_back_ground);
                    tupian2Text.setTextColor(Color.WHITE);
                    wenzi2Text.setBackgroundColor(Color.WHITE);
                    wenzi2Text.setTextColor(Color.parseColor("#696969"));
                }
            }
            // Time and group rows appear only for top-level acts. The time field is reset to 30
            // seconds with the text locked, so only the +/- buttons change it.
            if (currAct.getpId().equals("-1")) {
                xianshiLayout3.setVisibility(View.VISIBLE);
                xianshiLine3.setVisibility(View.VISIBLE);
                xianshiLine4.setVisibility(View.VISIBLE);
                xianshiLayout4.setVisibility(View.VISIBLE);
                fenzuLayout2.setVisibility(View.VISIBLE);
                fenzuLine2.setVisibility(View.VISIBLE);
                xianshiLayout3.setBackgroundColor(Color.WHITE);
                xianshiLayout4.setBackgroundResource(R.drawable.no_focus_shape);
                xianshiSwitch2.setEnabled(true);
                xianshiSwitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            xianshiLayout4.setBackgroundColor(Color.WHITE);
                            timeJia2.setEnabled(true);
                            timeJian2.setEnabled(true);
                        } else {
                            xianshiLayout4.setBackgroundResource(R.drawable.no_focus_shape);
                            timeJia2.setEnabled(false);
                            timeJian2.setEnabled(false);
                        }
                    }
                });
                timeTitle2.setText("限时时间(秒)");
                xianshiTime2.setText("30");
                xianshiTime2.setEnabled(false);
                // Both switches start from the act's own limit and grouping, not as the act shown before left them.
                xianshiSwitch2.setChecked(currAct.getLimitTime() > 0);
                fenzuSwitch2.setChecked(currAct.getIsGroup() == 1);
                // The group switch can be used only when the JSON's GroupMode is 1. Otherwise it
                // only shows the act's value.
                if (isGroup == 1) {
                    fenzuLayout2.setBackgroundColor(Color.WHITE);
                    fenzuSwitch2.setEnabled(true);
                } else {
                    fenzuLayout2.setBackgroundResource(R.drawable.no_focus_shape);
                    fenzuSwitch2.setEnabled(false);
                }
            } else {
                // Paper items cannot set time or group, so both rows are hidden.
                xianshiLayout3.setVisibility(View.GONE);
                xianshiLayout4.setVisibility(View.GONE);
                fenzuLayout2.setVisibility(View.GONE);
                xianshiLine3.setVisibility(View.GONE);
                xianshiLine4.setVisibility(View.GONE);
                fenzuLine2.setVisibility(View.GONE);
            }
        } else if (currAct.getType().equals("资料")) {
            // Material: only the content is shown.
            closedLayout.setVisibility(View.GONE);
            noxiafaLayout.setVisibility(View.GONE);
            ziliaoTxt.setVisibility(View.VISIBLE);
            if (currAct.getDataType().equals("1")) {
                dataText.setVisibility(View.VISIBLE);
                actDataIv.setVisibility(View.GONE);
                dataText.setText(currAct.getData());
            } else {
                dataText.setVisibility(View.GONE);
                actDataIv.setVisibility(View.VISIBLE);
                String url = String.format("http://" + Persent.current.getHost() + ":" + Persent.current.getPort() + "/%s", "tmp");
                Picasso.with(this)
                        .load(url)//地址
                        .placeholder(R.drawable.pic_loading)//占位图lading
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(actDataIv);
            }
        } else {
            // Paper act: only score and time remain. The score is locked to the sum of all entries
            // with this act id, computed as in issued().
            closedLayout.setVisibility(View.GONE);
            noxiafaLayout.setVisibility(View.VISIBLE);
            ziliaoTxt.setVisibility(View.GONE);
            dataText.setVisibility(View.GONE);
            actDataIv.setVisibility(View.GONE);
            allowMultLayout2.setVisibility(View.GONE);
            allowMultLine2.setVisibility(View.GONE);
            optionNumLayout2.setVisibility(View.GONE);
            optionNumLine2.setVisibility(View.GONE);
            datigeshiLayout2.setVisibility(View.GONE);
            datigeshiLine2.setVisibility(View.GONE);
            fenzuLayout2.setVisibility(View.GONE);
            fenzuLine2.setVisibility(View.GONE);
            qiangdaLayout3.setVisibility(View.GONE);
            qiangdaLine3.setVisibility(View.GONE);
            qiangdaLayout4.setVisibility(View.GONE);
            qiangdaLine4.setVisibility(View.GONE);
            xianshiLayout3.setVisibility(View.VISIBLE);
            xianshiLayout4.setVisibility(View.VISIBLE);
            scoreLayout2.setVisibility(View.VISIBLE);
            int allScore = 0;
            for (int i = 0; i < acts.size(); i++) {
                if (acts.get(i).getActId().equals(currAct.getActId())) {
                    allScore += acts.get(i).getScore();
                }
            }
            score2Text.setText("" + allScore);
            scoreJia2.setEnabled(false);
            scoreJian2.setEnabled(false);
            // Time is in minutes for papers, starting at 5. The text field is enabled here, so a
            // value can be typed; the push click checks that it is at least 5.
            timeTitle2.setText("限时时间(分)");
            xianshiTime2.setText("5");
            xianshiTime2.setEnabled(true);
            scoreLayout2.setBackgroundResource(R.drawable.no_focus_shape);
            xianshiLayout3.setBackgroundColor(Color.WHITE);
            xianshiLayout4.setBackgroundResource(R.drawable.no_focus_shape);
            xianshiSwitch2.setEnabled(true);
            // The time +/- buttons are enabled only while the time switch is on.
            xianshiSwitch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        xianshiLayout4.setBackgroundColor(Color.WHITE);
                        timeJia2.setEnabled(true);
                        timeJian2.setEnabled(true);
                    } else {
                        xianshiLayout4.setBackgroundResource(R.drawable.no_focus_shape);
                        timeJia2.setEnabled(false);
                        timeJian2.setEnabled(false);
                    }
                }
            });
        }
    }

    /**
     * Adapter over the activity's own acts list. Row position doubles as the item id.
     */
    public class ActAdapter extends BaseAdapter {

        private Context context;
        private List<GJAct> acts;

        public ActAdapter(Context context, List<GJAct> acts) {
            this.context = context;
            this.acts = acts;
        }


        @Override
        public int getCount() {
            return acts.size();
        }

        @Override
        public Object getItem(int position) {
            return acts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final GJAct act = acts.get(position);
            ViewHolder holder;
            // A row view is inflated once and its holder is stored in the tag. Reused views get
            // the holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.act_type_item, null, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (act != null) {
                // Top-level rows hide tempView. With a seq number of 1 or more they show "seq
                // type", such as "3 选择题", and hide the no_xiafa icon. Below 1 they show the icon
                // and the type alone.
                if (act.getpId().equals("-1")) {
                    holder.tempView.setVisibility(View.GONE);
                    if (act.getSeqNum() >= 1) {
                        holder.noXiafaIcon.setVisibility(View.GONE);
                        holder.actTypeText.setText(act.getSeqNum() + " " + act.getType());
                    } else {
                        holder.noXiafaIcon.setVisibility(View.VISIBLE);
                        holder.actTypeText.setText(act.getType());
                    }
                } else {
                    // Paper item rows show tempView, use the item's own seq with its type, and use
                    // 14-point text.
                    holder.tempView.setVisibility(View.VISIBLE);
                    holder.noXiafaIcon.setVisibility(View.GONE);
                    holder.actTypeText.setText(act.getSeq() + " " + act.getType());
                    holder.actTypeText.setTextSize(14);
                }
                // Only an active top-level act is drawn in blue. Paper items stay grey even when
                // active.
                if (act.getIsActive() == 1&&act.getpId().equals("-1")) {
                    holder.actTypeText.setTextColor(Color.parseColor("#1159fd"));
                } else {
                    holder.actTypeText.setTextColor(Color.parseColor("#696969"));
                }
                // With a content id, the row whose act id and content id both match gets the
                // no_focus_shape background. Without one, only the top-level row with the act id
                // does, so items that share the paper's act id are not marked as well.
                if (currContentId != null && !TextUtils.isEmpty(currContentId)) {
                    if (act.getActId().equals(currActId) && act.getContentId().equals(currContentId)) {
                        holder.typeLayout.setBackgroundResource(R.drawable.no_focus_shape);
                    } else {
                        holder.typeLayout.setBackgroundColor(Color.WHITE);
                    }
                } else {
                    if (act.getActId().equals(currActId) && act.getpId().equals("-1")) {
                        holder.typeLayout.setBackgroundResource(R.drawable.no_focus_shape);
                    } else {
                        holder.typeLayout.setBackgroundColor(Color.WHITE);
                    }
                }
            }
            return convertView;
        }

        /**
         * Binds the four row views once per inflated row.
         */
        class ViewHolder {
            @InjectView(R.id.act_type)
            TextView actTypeText;
            @InjectView(R.id.no_xiafa)
            ImageView noXiafaIcon;
            @InjectView(R.id.type_layout)
            LinearLayout typeLayout;
            @InjectView(R.id.temp_view)
            View tempView;

            ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }
}

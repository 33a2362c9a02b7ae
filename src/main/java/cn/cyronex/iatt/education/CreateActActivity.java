package cn.cyronex.iatt.education;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.Course;
import cn.cyronex.iatt.education.bean.Lesson;
import cn.cyronex.iatt.education.bean.Point;
import cn.cyronex.iatt.education.bean.Term;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.bean.DataModule;
import cn.cyronex.iatt.main.utils.ImageCompereUtils;
import cn.cyronex.iatt.main.utils.MyHttpUtils;
import cn.cyronex.iatt.main.utils.Utils;

import com.linchaolong.android.imagepicker.ImagePicker;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.feezu.liuli.timeselector.TimeSelector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateActActivity extends AppCompatActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Request codes for startActivityForResult. Only CAMERA is started in this class; CROP is the
     * upper bound of the filter in onActivityResult, and PICK is the one code inside that range
     * that skips the file handling there.
     */
    private static final int CAMERA = 3;
    private static final int CROP = 5;
    private static final int PICK = 4;
    @InjectView(R.id.shijian)
    TextView timeText;
    @InjectView(R.id.tijiao)
    LinearLayout submitLayout;
    @InjectView(R.id.shangshi_line)
    View shangshiLine;
    @InjectView(R.id.pic_rb)
    RadioButton picRadio;
    @InjectView(R.id.txt_rb)
    RadioButton txtRadio;
    @InjectView(R.id.other_rb)
    RadioButton otherRadio;
    /**
     * Data source group; its listener in onCreate swaps dataType between "1" (text box), "2"
     * (picture) and "3" (hint only).
     */
    @InjectView(R.id.data_rg)
    RadioGroup dataGroup;
    @InjectView(R.id.leixing_layout)
    LinearLayout typeLayout;
    @InjectView(R.id.mingchen_layout)
    LinearLayout nameLayout;
    @InjectView(R.id.zhishidian_layout)
    LinearLayout pointLayout;
    @InjectView(R.id.shangfa_img)
    ImageView methodImg;
    @InjectView(R.id.shang_img)
    ImageView shangImg;
    @InjectView(R.id.shijian_img)
    ImageView timeImg;
    @InjectView(R.id.shangshi_layout1)
    LinearLayout shangshiLayout;
    @InjectView(R.id.shijian_layout2)
    LinearLayout timeLayout;
    @InjectView(R.id.leixing1)
    TextView typeText;
    @InjectView(R.id.leixing_layout1)
    LinearLayout typeLayout1;
    @InjectView(R.id.me_rb2)
    RadioButton meRadio;
    @InjectView(R.id.all_rb2)
    RadioButton allRadio;
    /**
     * Visibility group; at submit a checked meRadio gives lookType "1" and anything else gives
     * "2".
     */
    @InjectView(R.id.look_rg2)
    RadioGroup lookGroup;
    @InjectView(R.id.roll_data)
    ImageView rollDataImg;
    private EditText aEtid;
    private ImageView aImg;
    private ImageView answerImg2;
    /**
     * Score of a choice or subjective item, kept within 0..100 by the steppers and the text
     * watchers. Both editors read and write this one field, so the last editor saved sets the
     * score that is sent.
     */
    private int actScore;
    /**
     * "1", "2" or "3", set by the rows of showLeiXingDialog1 and sent as act_type.
     */
    private String actType;
    /**
     * "1" when the multi-select switch was on at the last choice-editor save. While the switch is
     * off, ticking one answer box clears the others.
     */
    private String allowMult;
    /**
     * Every knowledge point of the current course, filled once by syncKPoint. The lists points and
     * findpoints hold the same Point objects, so a tick set through one list shows in the others.
     */
    private List<Point> allpoints;
    private EditText answerEtid2;
    private EditText bEtid;
    private ImageView bImg;
    /**
     * Holds whichever content editor is open now. The save branches in onClick dismiss it, so a
     * save button must belong to the dialog stored here.
     */
    private Dialog cDialog;
    private EditText cEtid;
    private ImageView cImg;
    /**
     * Answer boxes for options a to f; box i matches character i of correct.
     */
    private CheckBox[] cbs;
    /**
     * "1" for material, "2" for a choice question and "3" for a subjective question. It decides
     * which editor the neirong row opens and which extra fields submit adds.
     */
    private String contentType;
    private String contenttitle;
    /**
     * Six '0' or '1' characters, one per option a to f. "000000" means no answer is marked, which
     * blocks a save when the score is above 0.
     */
    private String correct;
    /**
     * Text answer of a subjective item, stored only when its editor is saved with the text answer
     * kind chosen.
     */
    private String correctData;
    /**
     * Stays null until the subjective editor is saved once, then holds "1" for a text answer or
     * "2" for a picture answer. Submit refuses a subjective item while it is null.
     */
    private String correctType;
    private EditText dEtid;
    private ImageView dImg;
    private String data;
    /**
     * "1" text, "2" picture or "3" other; only the first two pass the submit check.
     */
    private String dataType;
    private EditText eEtid;
    private ImageView eImg;
    /**
     * Picture source sheet opened by showDialog; the camera and gallery handlers dismiss it.
     */
    private Dialog picDialog;
    private EditText[] edits;
    private EditText fEtid;
    private ImageView fImg;
    /**
     * Points from allpoints whose names contain the current search text; it is rebuilt on every
     * query change.
     */
    private List<Point> findpoints;
    private Handler handler;
    private IatApplication iApp;
    private ImagePicker imagePicker;
    private ImageView[] imgs;
    /**
     * Text of each option slot. It stays null until a choice-editor save with optionType "1" reads
     * the slot's text box.
     */
    private String[] itemDatas;
    /**
     * Kind of each option slot: 1 for text and 2 for picture. It is indexed the same way as
     * itemDatas and the option<i>.jpg files.
     */
    private int[] itemTypes;
    private TextView jiemiTime;
    private TextView jiemiTime2;
    /**
     * Shared by both type pickers; each one replaces it when it opens.
     */
    private Dialog lDialog;
    private View[] lines;
    private LinearLayout[] lls;
    /**
     * "1" when meRadio is checked at submit, otherwise "2"; it is sent as look_type.
     */
    private String lookType;
    private Dialog mDialog;
    private Switch multSwitch;
    @InjectView(R.id.img_back)
    ImageView backImg;
    @InjectView(R.id.input_name)
    TextView inputNameText;
    /**
     * Number of option rows saved in the choice editor. The +/- buttons keep the shown count
     * between 2 and 6, and it is copied here only on save.
     */
    private int optionCnt;
    private LinearLayout optionLayout;
    private TextView optionNum;
    private TextView optionNumJia;
    private TextView optionNumJian;
    private Switch optionSwitch;
    /**
     * "1" when the option switch is on, so each slot carries its own text or picture; "0" sends no
     * per-option data. Unlike the other editor fields, it changes as soon as the switch moves.
     */
    private String optionType;
    // Image target: 0 = activity data, 1-6 = options a-f, 7 = subjective answer
    private int optionWho;
    @InjectView(R.id.top_layout)
    RelativeLayout topLayout;
    private Dialog pDialog;
    private RadioButton picRb2;
    /**
     * Points the user has ticked in the points dialog. Submit needs at least one and sends their
     * ids.
     */
    private List<Point> points;
    @InjectView(R.id.data_img)
    ImageView dataImg;
    @InjectView(R.id.data_txt)
    EditText dataEdit;
    private RadioButton rbPicAnswer2;
    private RadioGroup replyRg2;
    /**
     * "1" when a text reply is chosen in the subjective editor, "2" for a picture reply; sent as
     * reply_type.
     */
    private String replyType;
    private RadioGroup rgAnswer2;
    private RadioButton[] rgPics;
    private RadioButton rgTxtAnswer2;
    private RadioButton rgTxta;
    private RadioButton rgTxtb;
    private RadioButton rgTxtc;
    private RadioButton rgTxtd;
    private RadioButton rgTxte;
    private RadioButton rgTxtf;
    private RadioButton[] rgTxts;
    private RadioGroup[] rgs;
    private ImageView rollCorr;
    /**
     * Rotate buttons for option slots a to f. Each one is visible only while its slot shows a
     * picture.
     */
    private ImageView[] rollivs;
    @InjectView(R.id.other_tishi)
    TextView otherHintText;
    private TextView save;
    private TextView save2;
    private EditText score;
    private EditText score2;
    private TextView scoreJia;
    private TextView scoreJia2;
    private TextView scoreJian;
    private TextView scoreJian2;
    /**
     * Time in epoch millis read from the jiemiTime or jiemiTime2 label on an editor save; 0 means
     * not set. It is sent as secret_time.
     */
    private long serTime;
    /**
     * Scheduled release time in epoch millis. It stays 0 until a submit with subType "3" parses
     * timeText, so the editors compare serTime against it only after such a submit.
     */
    private long subTime;
    /**
     * Release mode: "1" or "2" for the method and shang rows, or "3" for a scheduled time, which
     * also needs a time picked in timeText.
     */
    private String subType;
    @InjectView(R.id.leixing)
    TextView typeLabel;
    private RadioButton txtRb2;
    @InjectView(R.id.mingchen)
    TextView nameText;
    @InjectView(R.id.zhishidian)
    TextView pointText;
    @InjectView(R.id.neirong_line)
    View contentLine;
    @InjectView(R.id.neirong)
    LinearLayout contentLayout;
    @InjectView(R.id.shangfa)
    LinearLayout methodLayout;
    @InjectView(R.id.shang)
    LinearLayout shangLayout;
    /**
     * Shared format for every date string shown or parsed in this class; all of the uses shown run
     * in UI callbacks.
     */
    private SimpleDateFormat YMDHM = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    // Recompresses the bitmap and downsamples it to roughly 480x600
    private Bitmap comp(Bitmap bitmap) {
        // i becomes the inSampleSize and starts at 1, meaning no downsampling.
        int i = 1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // An encode above 1024 KB at quality 100 is redone at quality 50. For example, a 1.5 MB
        // first pass is reset and written again at half quality.
        if (baos.toByteArray().length / 1024 > 1024) {
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        }
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // This first decode reads only the bounds into outWidth and outHeight and allocates no
        // pixels.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        // The factor comes from the longer side: 1920x1080 gives 1920 / 480 = 4, and 900x1200
        // gives 1200 / 600 = 2. A square image matches neither branch and keeps a factor of 1.
        if (w > h && w > 480.0f) {
            i = (int) (newOpts.outWidth / 480.0f);
        } else if (w < h && h > 600.0f) {
            i = (int) (newOpts.outHeight / 600.0f);
        }
        // Each branch requires its side to exceed the limit, so the truncated factor is at least
        // 1; the guard still keeps inSampleSize from going below 1.
        if (i <= 0) {
            i = 1;
        }
        newOpts.inSampleSize = i;
        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, which halves memory for
        // the second decode.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, newOpts);
    }

    /**
     * Decodes the file at full size straight into the view, on the calling thread.
     */
    private void doFile(File file, ImageView img) {
        img.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
    }

    /**
     * Rotates by 90 degrees and writes the result back over the same file, so each tap on a roll
     * button turns the stored picture a further quarter turn.
     */
    private void doRotate(Bitmap bitmap, String fileName) {
        saveBmpToPath(rotatePicture(bitmap, 90), fileName);
    }

    /**
     * Resets every editor field to its default: text data, the first choice in each picker, four
     * options, single answer, score 5, no answer marked and text answers. These defaults are what
     * the editors show the first time they open and what submit sends if an editor is never saved.
     */
    private void init() {
        this.dataType = "1";
        this.contentType = "1";
        this.actType = "1";
        this.subType = "1";
        this.lookType = "1";
        this.optionWho = 0;
        this.optionCnt = 4;
        this.allowMult = "0";
        this.actScore = 5;
        this.correct = "000000";
        this.optionType = "0";
        this.replyType = "1";
        this.itemTypes = new int[6];
        for (int i = 0; i < this.itemTypes.length; i++) {
            this.itemTypes[i] = 1;
        }
        this.itemDatas = new String[6];
        this.points = new ArrayList<>();
        this.allpoints = new ArrayList<>();
        this.findpoints = new ArrayList<>();
    }

    /**
     * Binds the choice editor to a freshly inflated layout and fills it from the saved fields, so
     * reopening the dialog shows the last saved state rather than discarded edits. Each
     * showXContentDialog call runs this again and overwrites the view arrays, so they refer to the
     * views of the latest dialog.
     */
    private void initView(LinearLayout layout) {
        int i;
        this.save = (TextView) layout.findViewById(R.id.save);
        this.optionNumJian = (TextView) layout.findViewById(R.id.option_num_jian);
        this.optionNum = (TextView) layout.findViewById(R.id.option_num);
        this.optionNum.setText("" + this.optionCnt);
        this.optionNumJia = (TextView) layout.findViewById(R.id.option_num_jia);
        this.multSwitch = (Switch) layout.findViewById(R.id.mult_switch);
        // The switch is set before its listener is attached further down, so restoring it does not
        // clear the answer boxes.
        if (this.allowMult.equals("1")) {
            this.multSwitch.setChecked(true);
        } else {
            this.multSwitch.setChecked(false);
        }
        this.optionSwitch = (Switch) layout.findViewById(R.id.option_switch);
        // Set before its listener exists; the option layout's visibility is applied separately
        // below.
        this.optionSwitch.setChecked(this.optionType.equals("1"));
        this.scoreJian = (TextView) layout.findViewById(R.id.score_jian);
        this.scoreJia = (TextView) layout.findViewById(R.id.score_jia);
        this.score = (EditText) layout.findViewById(R.id.score);
        this.score.setText("" + this.actScore);
        this.rollivs = new ImageView[6];
        this.rollivs[0] = (ImageView) layout.findViewById(R.id.roll_a);
        this.rollivs[1] = (ImageView) layout.findViewById(R.id.roll_b);
        this.rollivs[2] = (ImageView) layout.findViewById(R.id.roll_c);
        this.rollivs[3] = (ImageView) layout.findViewById(R.id.roll_d);
        this.rollivs[4] = (ImageView) layout.findViewById(R.id.roll_e);
        this.rollivs[5] = (ImageView) layout.findViewById(R.id.roll_f);
        this.cbs = new CheckBox[6];
        this.cbs[0] = (CheckBox) layout.findViewById(R.id.cba);
        this.cbs[1] = (CheckBox) layout.findViewById(R.id.cbb);
        this.cbs[2] = (CheckBox) layout.findViewById(R.id.cbc);
        this.cbs[3] = (CheckBox) layout.findViewById(R.id.cbd);
        this.cbs[4] = (CheckBox) layout.findViewById(R.id.cbe);
        this.cbs[5] = (CheckBox) layout.findViewById(R.id.cbf);
        // correct must have at least six characters; character i ticks box i. The single-answer
        // listener is attached later, so restoring several ticks here is not undone.
        for (i = 0; i < this.cbs.length; i++) {
            if (this.correct.charAt(i) == '1') {
                this.cbs[i].setChecked(true);
            }
        }
        this.jiemiTime = (TextView) layout.findViewById(R.id.jiemi_time);
        // A serTime of 0 means unset, so the label keeps the text from the layout.
        if (this.serTime > 0) {
            this.jiemiTime.setText(this.YMDHM.format(new Date(this.serTime)));
        }
        this.rgs = new RadioGroup[6];
        this.rgs[0] = (RadioGroup) layout.findViewById(R.id.rg_a);
        this.rgs[1] = (RadioGroup) layout.findViewById(R.id.rg_b);
        this.rgs[2] = (RadioGroup) layout.findViewById(R.id.rg_c);
        this.rgs[3] = (RadioGroup) layout.findViewById(R.id.rg_d);
        this.rgs[4] = (RadioGroup) layout.findViewById(R.id.rg_e);
        this.rgs[5] = (RadioGroup) layout.findViewById(R.id.rg_f);
        this.rgTxta = (RadioButton) layout.findViewById(R.id.rb_txt_a);
        this.rgTxtb = (RadioButton) layout.findViewById(R.id.rb_txt_b);
        this.rgTxtc = (RadioButton) layout.findViewById(R.id.rb_txt_c);
        this.rgTxtd = (RadioButton) layout.findViewById(R.id.rb_txt_d);
        this.rgTxte = (RadioButton) layout.findViewById(R.id.rb_txt_e);
        this.rgTxtf = (RadioButton) layout.findViewById(R.id.rb_txt_f);
        this.rgTxts = new RadioButton[6];
        this.rgTxts[0] = this.rgTxta;
        this.rgTxts[1] = this.rgTxtb;
        this.rgTxts[2] = this.rgTxtc;
        this.rgTxts[3] = this.rgTxtd;
        this.rgTxts[4] = this.rgTxte;
        this.rgTxts[5] = this.rgTxtf;
        this.rgPics = new RadioButton[6];
        this.rgPics[0] = (RadioButton) layout.findViewById(R.id.rb_pic_a);
        this.rgPics[1] = (RadioButton) layout.findViewById(R.id.rb_pic_b);
        this.rgPics[2] = (RadioButton) layout.findViewById(R.id.rb_pic_c);
        this.rgPics[3] = (RadioButton) layout.findViewById(R.id.rb_pic_d);
        this.rgPics[4] = (RadioButton) layout.findViewById(R.id.rb_pic_e);
        this.rgPics[5] = (RadioButton) layout.findViewById(R.id.rb_pic_f);
        this.aImg = (ImageView) layout.findViewById(R.id.a_img);
        this.bImg = (ImageView) layout.findViewById(R.id.b_img);
        this.cImg = (ImageView) layout.findViewById(R.id.c_img);
        this.dImg = (ImageView) layout.findViewById(R.id.d_img);
        this.eImg = (ImageView) layout.findViewById(R.id.e_img);
        this.fImg = (ImageView) layout.findViewById(R.id.f_img);
        this.imgs = new ImageView[6];
        this.imgs[0] = this.aImg;
        this.imgs[1] = this.bImg;
        this.imgs[2] = this.cImg;
        this.imgs[3] = this.dImg;
        this.imgs[4] = this.eImg;
        this.imgs[5] = this.fImg;
        this.aEtid = (EditText) layout.findViewById(R.id.a_etid);
        this.bEtid = (EditText) layout.findViewById(R.id.b_etid);
        this.cEtid = (EditText) layout.findViewById(R.id.c_etid);
        this.dEtid = (EditText) layout.findViewById(R.id.d_etid);
        this.eEtid = (EditText) layout.findViewById(R.id.e_etid);
        this.fEtid = (EditText) layout.findViewById(R.id.f_etid);
        this.edits = new EditText[6];
        this.edits[0] = this.aEtid;
        this.edits[1] = this.bEtid;
        this.edits[2] = this.cEtid;
        this.edits[3] = this.dEtid;
        this.edits[4] = this.eEtid;
        this.edits[5] = this.fEtid;
        this.optionLayout = (LinearLayout) layout.findViewById(R.id.option_layout);
        this.lls = new LinearLayout[6];
        this.lls[0] = (LinearLayout) layout.findViewById(R.id.a_layout);
        this.lls[1] = (LinearLayout) layout.findViewById(R.id.b_layout);
        this.lls[2] = (LinearLayout) layout.findViewById(R.id.c_layout);
        this.lls[3] = (LinearLayout) layout.findViewById(R.id.d_layout);
        this.lls[4] = (LinearLayout) layout.findViewById(R.id.e_layout);
        this.lls[5] = (LinearLayout) layout.findViewById(R.id.f_layout);
        this.lines = new View[6];
        this.lines[0] = layout.findViewById(R.id.a_line);
        this.lines[1] = layout.findViewById(R.id.b_line);
        this.lines[2] = layout.findViewById(R.id.c_line);
        this.lines[3] = layout.findViewById(R.id.d_line);
        this.lines[4] = layout.findViewById(R.id.e_line);
        this.lines[5] = layout.findViewById(R.id.f_line);
        // Only the first optionCnt rows, lines and boxes are shown. Hidden boxes are also
        // unticked, so a saved correct never marks an option that is not displayed.
        for (i = 0; i < this.lls.length; i++) {
            if (i < this.optionCnt) {
                this.lls[i].setVisibility(View.VISIBLE);
                this.lines[i].setVisibility(View.VISIBLE);
                this.cbs[i].setVisibility(View.VISIBLE);
            } else {
                this.lls[i].setVisibility(View.GONE);
                this.lines[i].setVisibility(View.GONE);
                this.cbs[i].setChecked(false);
                this.cbs[i].setVisibility(View.GONE);
            }
        }
        if (this.optionType.equals("0")) {
            this.optionLayout.setVisibility(View.GONE);
        } else {
            this.optionLayout.setVisibility(View.VISIBLE);
            // Restores each visible slot. Text slots refill their box from itemDatas, and picture
            // slots load option<i>.jpg with Picasso's memory and network caches off, so a file
            // rewritten under the same name is read fresh.
            for (i = 0; i < this.optionCnt; i++) {
                if (this.itemTypes[i] == 1) {
                    this.rgTxts[i].setChecked(true);
                    this.rgPics[i].setChecked(false);
                    this.edits[i].setVisibility(View.VISIBLE);
                    this.rollivs[i].setVisibility(View.GONE);
                    this.imgs[i].setVisibility(View.GONE);
                    this.edits[i].setText(this.itemDatas[i]);
                } else {
                    this.rgTxts[i].setChecked(false);
                    this.rgPics[i].setChecked(true);
                    this.edits[i].setVisibility(View.GONE);
                    this.rollivs[i].setVisibility(View.VISIBLE);
                    this.imgs[i].setVisibility(View.VISIBLE);
                    File optionFile = new File(this.iApp.getUserDataPath() + "/option" + i + ".jpg");
                    if (optionFile.exists()) {
                        Picasso.with(this).load(optionFile).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE).into(this.imgs[i]);
                    }
                }
            }
        }
        this.optionNumJian.setOnClickListener(this);
        this.optionNumJia.setOnClickListener(this);
        this.scoreJian.setOnClickListener(this);
        this.scoreJia.setOnClickListener(this);
        this.jiemiTime.setOnClickListener(this);
        this.aImg.setOnClickListener(this);
        this.bImg.setOnClickListener(this);
        this.cImg.setOnClickListener(this);
        this.dImg.setOnClickListener(this);
        this.eImg.setOnClickListener(this);
        this.fImg.setOnClickListener(this);
        // Each roll button rotates the file of its own slot and reloads it. position is copied
        // into a final local so that each listener keeps its own index.
        for (i = 0; i < this.rollivs.length; i++) {
            final int position = i;
            this.rollivs[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    File optionFile = new File(CreateActActivity.this.iApp.getUserDataPath() + "/option" + position + ".jpg");
                    if (optionFile.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(optionFile.getAbsolutePath());
                        if (bitmap != null) {
                            CreateActActivity.this.doRotate(bitmap, optionFile.getAbsolutePath());
                            Picasso.with(CreateActActivity.this).load(optionFile).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE).into(CreateActActivity.this.imgs[position]);
                        }
                    }
                }
            });
        }
        this.score.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                // Typed scores are capped at 100. setText re-enters this watcher, which then sees
                // 100 and stops. The "0" prefix reads an emptied box as 0 here and wherever a
                // score box is parsed.
                if (Integer.parseInt("0" + CreateActActivity.this.score.getText().toString()) > 100) {
                    CreateActActivity.this.score.setText("100");
                }
            }
        });
        // In single-answer mode, ticking a box clears every other box. Those clearing calls come
        // back into this listener with isChecked false, which does nothing, so there is no loop.
        for (i = 0; i < this.cbs.length; i++) {
            this.cbs[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked && !CreateActActivity.this.multSwitch.isChecked()) {
                        for (int i = 0; i < CreateActActivity.this.cbs.length; i++) {
                            if (CreateActActivity.this.cbs[i].getId() != buttonView.getId()) {
                                CreateActActivity.this.cbs[i].setChecked(false);
                            }
                        }
                    }
                }
            });
        }
        // Turning multi-select on or off clears all ticks, so switching back to single answer
        // cannot leave several boxes ticked.
        this.multSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < CreateActActivity.this.cbs.length; i++) {
                    CreateActActivity.this.cbs[i].setChecked(false);
                }
            }
        });
        // Unlike the counts, ticks and score, optionType is written as soon as the switch moves,
        // even if the dialog is then closed with back.
        this.optionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    CreateActActivity.this.optionLayout.setVisibility(View.VISIBLE);
                    CreateActActivity.this.optionType = "1";
                    return;
                }
                CreateActActivity.this.optionLayout.setVisibility(View.GONE);
                CreateActActivity.this.optionType = "0";
            }
        });
        // Text/picture switches of all six slots are handled by the activity's onCheckedChanged.
        for (i = 0; i < this.rgs.length; i++) {
            this.rgs[i].setOnCheckedChangeListener(this);
        }
        this.save.setOnClickListener(this);
    }

    /**
     * Binds the subjective editor to a freshly inflated layout and restores the score, reply kind,
     * answer kind and last saved answer from the fields.
     */
    private void initView2(LinearLayout layout) {
        this.save2 = (TextView) layout.findViewById(R.id.save2);
        this.scoreJian2 = (TextView) layout.findViewById(R.id.score_jian2);
        this.scoreJia2 = (TextView) layout.findViewById(R.id.score_jia2);
        this.score2 = (EditText) layout.findViewById(R.id.score2);
        this.rollCorr = (ImageView) layout.findViewById(R.id.roll_corr);
        // This shows the same actScore the choice editor uses, so a value saved in either editor
        // appears in the other.
        this.score2.setText("" + this.actScore);
        this.replyRg2 = (RadioGroup) layout.findViewById(R.id.reply_rg);
        this.txtRb2 = (RadioButton) layout.findViewById(R.id.txt_rb2);
        this.picRb2 = (RadioButton) layout.findViewById(R.id.pic_rb2);
        if (this.replyType.equals("1")) {
            this.txtRb2.setChecked(true);
            this.picRb2.setChecked(false);
        } else {
            this.txtRb2.setChecked(false);
            this.picRb2.setChecked(true);
        }
        this.jiemiTime2 = (TextView) layout.findViewById(R.id.jiemi_time2);
        if (this.serTime > 0) {
            this.jiemiTime2.setText(this.YMDHM.format(new Date(this.serTime)));
        }
        this.rgAnswer2 = (RadioGroup) layout.findViewById(R.id.rg_answer);
        this.rgTxtAnswer2 = (RadioButton) layout.findViewById(R.id.rb_txt_answer);
        this.rbPicAnswer2 = (RadioButton) layout.findViewById(R.id.rb_pic_answer);
        this.answerImg2 = (ImageView) layout.findViewById(R.id.answer_img);
        this.answerEtid2 = (EditText) layout.findViewById(R.id.answer_etid);
        // A null correctType, meaning the editor was never saved, opens with the text answer kind.
        if (this.correctType == null || this.correctType.equals("1")) {
            this.rgTxtAnswer2.setChecked(true);
            this.rbPicAnswer2.setChecked(false);
            this.answerEtid2.setVisibility(View.VISIBLE);
            this.answerImg2.setVisibility(View.GONE);
            this.answerEtid2.setText(this.correctData);
            this.rollCorr.setVisibility(View.GONE);
        } else {
            this.rollCorr.setVisibility(View.VISIBLE);
            this.rgTxtAnswer2.setChecked(false);
            this.rbPicAnswer2.setChecked(true);
            this.answerEtid2.setVisibility(View.GONE);
            this.answerImg2.setVisibility(View.VISIBLE);
            // The picture answer is loaded with caches off, so it reflects rotations made with the
            // roll button.
            File correctFile = new File(this.iApp.getUserDataPath() + "/correct.jpg");
            if (correctFile.exists()) {
                Picasso.with(this).load(correctFile).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE).into(this.answerImg2);
            }
        }
        // Rotates correct.jpg by a quarter turn and reloads it into the answer image.
        this.rollCorr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                File correctFile = new File(CreateActActivity.this.iApp.getUserDataPath() + "/correct.jpg");
                if (correctFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(correctFile.getAbsolutePath());
                    if (bitmap != null) {
                        CreateActActivity.this.doRotate(bitmap, correctFile.getAbsolutePath());
                        Picasso.with(CreateActActivity.this).load(correctFile).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE).into(CreateActActivity.this.answerImg2);
                    }
                }
            }
        });
        this.save2.setOnClickListener(this);
        this.scoreJian2.setOnClickListener(this);
        this.scoreJia2.setOnClickListener(this);
        this.jiemiTime2.setOnClickListener(this);
        this.answerImg2.setOnClickListener(this);
        // Applies the same 100 cap and empty-box handling as the choice editor's score box.
        this.score2.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                if (Integer.parseInt("0" + CreateActActivity.this.score2.getText().toString()) > 100) {
                    CreateActActivity.this.score2.setText("100");
                }
            }
        });
        // Only the answer kind group is routed to onCheckedChanged; the reply group is read only
        // when save2 is tapped.
        this.rgAnswer2.setOnCheckedChangeListener(this);
    }

    /**
     * Returns a new bitmap, and passing true filters the result for smoother edges. With 90
     * degrees, width and height swap, so 800x600 becomes 600x800.
     */
    private Bitmap rotatePicture(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes bmp to path as a quality-100 JPEG, replacing any existing file. It returns false on a
     * null argument or any exception, and once opened the stream is closed in the finally block
     * whatever happens.
     */
    private boolean saveBmpToPath(Bitmap bmp, String path) {
        if (bmp == null || path == null) {
            return false;
        }
        File f = new File(path);
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(f);
            return bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the picture source sheet for the slot in optionWho. The camera path writes straight
     * into the slot's file and finishes in onActivityResult, while the gallery path copies the
     * picked image into the same file inside the ImagePicker callback. Both read optionWho only
     * when they run, so callers set it first.
     */
    private void showDialog() {
        this.picDialog = new Dialog(this, R.style.Dialog_FS);
        View showView = LayoutInflater.from(this).inflate(R.layout.edit_pic_dialog, null);
        TextView cancelText = (TextView) showView.findViewById(R.id.cancel);
        TextView cameraText = (TextView) showView.findViewById(R.id.camera);
        TextView albumText = (TextView) showView.findViewById(R.id.album);
        cancelText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CreateActActivity.this.picDialog.dismiss();
            }
        });
        cameraText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Asks the package manager whether this package holds the CAMERA permission;
                // without it only a toast is shown and the sheet stays open.
                if (CreateActActivity.this.getPackageManager().checkPermission("android.permission.CAMERA", "cn.cyronex.iatt") != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(CreateActActivity.this, "摄像头启动失败，请尝试在手机应用权限管理中打开权限", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                Uri mUri = null;
                File mFile;
                if (Build.VERSION.SDK_INT >= 24) {
                    // optionWho 0 maps to actdata.jpg, 1 to 6 map to option0.jpg to option5.jpg
                    // (one less than optionWho), and 7 maps to correct.jpg. The same mapping is
                    // repeated in the gallery callback and in onActivityResult.
                    if (CreateActActivity.this.optionWho == 0) {
                        mFile = new File(CreateActActivity.this.iApp.getUserDataPath() + "/actdata.jpg");
                        mUri = FileProvider.getUriForFile(CreateActActivity.this, "cn.cyronex.iatt.FileProvider", mFile);
                    } else if (CreateActActivity.this.optionWho == 1) {
                        mFile = new File(CreateActActivity.this.iApp.getUserDataPath() + "/option0.jpg");
                        mUri = FileProvider.getUriForFile(CreateActActivity.this, "cn.cyronex.iatt.FileProvider", mFile);
                    } else if (CreateActActivity.this.optionWho == 2) {
                        mFile = new File(CreateActActivity.this.iApp.getUserDataPath() + "/option1.jpg");
                        mUri = FileProvider.getUriForFile(CreateActActivity.this, "cn.cyronex.iatt.FileProvider", mFile);
                    } else if (CreateActActivity.this.optionWho == 3) {
                        mFile = new File(CreateActActivity.this.iApp.getUserDataPath() + "/option2.jpg");
                        mUri = FileProvider.getUriForFile(CreateActActivity.this, "cn.cyronex.iatt.FileProvider", mFile);
                    } else if (CreateActActivity.this.optionWho == 4) {
                        mFile = new File(CreateActActivity.this.iApp.getUserDataPath() + "/option3.jpg");
                        mUri = FileProvider.getUriForFile(CreateActActivity.this, "cn.cyronex.iatt.FileProvider", mFile);
                    } else if (CreateActActivity.this.optionWho == 5) {
                        mFile = new File(CreateActActivity.this.iApp.getUserDataPath() + "/option4.jpg");
                        mUri = FileProvider.getUriForFile(CreateActActivity.this, "cn.cyronex.iatt.FileProvider", mFile);
                    } else if (CreateActActivity.this.optionWho == 6) {
                        mFile = new File(CreateActActivity.this.iApp.getUserDataPath() + "/option5.jpg");
                        mUri = FileProvider.getUriForFile(CreateActActivity.this, "cn.cyronex.iatt.FileProvider", mFile);
                    } else if (CreateActActivity.this.optionWho == 7) {
                        mFile = new File(CreateActActivity.this.iApp.getUserDataPath() + "/correct.jpg");
                        mUri = FileProvider.getUriForFile(CreateActActivity.this, "cn.cyronex.iatt.FileProvider", mFile);
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else if (CreateActActivity.this.optionWho == 0) {
                    mFile = new File(CreateActActivity.this.iApp.getUserDataPath() + "/actdata.jpg");
                    mUri = Uri.fromFile(mFile);
                } else if (CreateActActivity.this.optionWho == 1) {
                    mFile = new File(CreateActActivity.this.iApp.getUserDataPath() + "/option0.jpg");
                    mUri = Uri.fromFile(mFile);
                } else if (CreateActActivity.this.optionWho == 2) {
                    mFile = new File(CreateActActivity.this.iApp.getUserDataPath() + "/option1.jpg");
                    mUri = Uri.fromFile(mFile);
                } else if (CreateActActivity.this.optionWho == 3) {
                    mFile = new File(CreateActActivity.this.iApp.getUserDataPath() + "/option2.jpg");
                    mUri = Uri.fromFile(mFile);
                } else if (CreateActActivity.this.optionWho == 4) {
                    mFile = new File(CreateActActivity.this.iApp.getUserDataPath() + "/option3.jpg");
                    mUri = Uri.fromFile(mFile);
                } else if (CreateActActivity.this.optionWho == 5) {
                    mFile = new File(CreateActActivity.this.iApp.getUserDataPath() + "/option4.jpg");
                    mUri = Uri.fromFile(mFile);
                } else if (CreateActActivity.this.optionWho == 6) {
                    mFile = new File(CreateActActivity.this.iApp.getUserDataPath() + "/option5.jpg");
                    mUri = Uri.fromFile(mFile);
                } else if (CreateActActivity.this.optionWho == 7) {
                    mFile = new File(CreateActActivity.this.iApp.getUserDataPath() + "/correct.jpg");
                    mUri = Uri.fromFile(mFile);
                }
                // "output" is the value of MediaStore.EXTRA_OUTPUT, so the camera saves the full
                // image into the slot's file instead of returning a thumbnail.
                intent.putExtra("output", mUri);
                // Request code CAMERA, which is 3, passes the filter in onActivityResult.
                CreateActActivity.this.startActivityForResult(intent, CAMERA);
                CreateActActivity.this.picDialog.dismiss();
            }
        });
        albumText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ImagePicker gets its result through onActivityResult, which forwards every
                // result to it; onPickImage then runs with the picked image's Uri.
                CreateActActivity.this.imagePicker.startGallery(CreateActActivity.this, new ImagePicker.Callback() {
                    public void onPickImage(Uri imageUri) {
                        String path = null;
                        if (CreateActActivity.this.optionWho == 0) {
                            path = CreateActActivity.this.iApp.getUserDataPath() + "/actdata.jpg";
                        } else if (CreateActActivity.this.optionWho == 1) {
                            path = CreateActActivity.this.iApp.getUserDataPath() + "/option0.jpg";
                        } else if (CreateActActivity.this.optionWho == 2) {
                            path = CreateActActivity.this.iApp.getUserDataPath() + "/option1.jpg";
                        } else if (CreateActActivity.this.optionWho == 3) {
                            path = CreateActActivity.this.iApp.getUserDataPath() + "/option2.jpg";
                        } else if (CreateActActivity.this.optionWho == 4) {
                            path = CreateActActivity.this.iApp.getUserDataPath() + "/option3.jpg";
                        } else if (CreateActActivity.this.optionWho == 5) {
                            path = CreateActActivity.this.iApp.getUserDataPath() + "/option4.jpg";
                        } else if (CreateActActivity.this.optionWho == 6) {
                            path = CreateActActivity.this.iApp.getUserDataPath() + "/option5.jpg";
                        } else if (CreateActActivity.this.optionWho == 7) {
                            path = CreateActActivity.this.iApp.getUserDataPath() + "/correct.jpg";
                        }
                        // The old slot file is deleted first. The picked path then goes through
                        // ImageCompereUtils.rotaingImageView and compressImg into f, and the
                        // result is shown in the slot's view.
                        File f = new File(path);
                        if (f.exists()) {
                            f.delete();
                        }
                        ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(imageUri.getPath()), f);
                        if (CreateActActivity.this.optionWho == 0) {
                            CreateActActivity.this.doFile(f, CreateActActivity.this.dataImg);
                        } else if (CreateActActivity.this.optionWho == 1) {
                            CreateActActivity.this.doFile(f, CreateActActivity.this.aImg);
                        } else if (CreateActActivity.this.optionWho == 2) {
                            CreateActActivity.this.doFile(f, CreateActActivity.this.bImg);
                        } else if (CreateActActivity.this.optionWho == 3) {
                            CreateActActivity.this.doFile(f, CreateActActivity.this.cImg);
                        } else if (CreateActActivity.this.optionWho == 4) {
                            CreateActActivity.this.doFile(f, CreateActActivity.this.dImg);
                        } else if (CreateActActivity.this.optionWho == 5) {
                            CreateActActivity.this.doFile(f, CreateActActivity.this.eImg);
                        } else if (CreateActActivity.this.optionWho == 6) {
                            CreateActActivity.this.doFile(f, CreateActActivity.this.fImg);
                        } else if (CreateActActivity.this.optionWho == 7) {
                            CreateActActivity.this.doFile(f, CreateActActivity.this.answerImg2);
                        }
                    }
                });
                // The sheet closes as soon as the gallery starts; the callback above runs later.
                CreateActActivity.this.picDialog.dismiss();
            }
        });
        this.picDialog.setContentView(showView);
        this.picDialog.setCanceledOnTouchOutside(true);
        this.picDialog.show();
    }

    /**
     * Full-screen picker for contentType. Each row updates contentType, the typeLabel text and
     * whether the content row is shown right away, so back and save only close the dialog and the
     * choice is kept either way.
     */
    private void showLeiXingDialog() {
        this.lDialog = new Dialog(this, R.style.Dialog_FS);
        LinearLayout llayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.leixing_dialog, null);
        ImageView back = (ImageView) llayout.findViewById(R.id.img_back);
        TextView save = (TextView) llayout.findViewById(R.id.save);
        LinearLayout leixing_layout1 = (LinearLayout) llayout.findViewById(R.id.ziliao_layout);
        LinearLayout leixing_layout2 = (LinearLayout) llayout.findViewById(R.id.xuanzhe_layout);
        LinearLayout leixing_layout3 = (LinearLayout) llayout.findViewById(R.id.zhuguan_layout);
        ImageView xuanzhong1 = (ImageView) llayout.findViewById(R.id.ziliao_img);
        ImageView xuanzhong2 = (ImageView) llayout.findViewById(R.id.xuanzhe_img);
        ImageView xuanzhong3 = (ImageView) llayout.findViewById(R.id.zhuguan_img);
        // Any contentType other than "1" or "2" marks the third row.
        if (this.contentType.equals("1")) {
            xuanzhong1.setVisibility(View.VISIBLE);
            xuanzhong2.setVisibility(View.GONE);
            xuanzhong3.setVisibility(View.GONE);
        } else if (this.contentType.equals("2")) {
            xuanzhong1.setVisibility(View.GONE);
            xuanzhong2.setVisibility(View.VISIBLE);
            xuanzhong3.setVisibility(View.GONE);
        } else {
            xuanzhong1.setVisibility(View.GONE);
            xuanzhong2.setVisibility(View.GONE);
            xuanzhong3.setVisibility(View.VISIBLE);
        }
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CreateActActivity.this.lDialog.dismiss();
            }
        });
        leixing_layout1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                xuanzhong1.setVisibility(View.VISIBLE);
                xuanzhong2.setVisibility(View.GONE);
                xuanzhong3.setVisibility(View.GONE);
                CreateActActivity.this.contentType = "1";
                CreateActActivity.this.typeLabel.setText("资料");
                // Material items have no content editor, so the content row and its divider are
                // hidden.
                CreateActActivity.this.contentLine.setVisibility(View.GONE);
                CreateActActivity.this.contentLayout.setVisibility(View.GONE);
            }
        });
        leixing_layout2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                xuanzhong1.setVisibility(View.GONE);
                xuanzhong2.setVisibility(View.VISIBLE);
                xuanzhong3.setVisibility(View.GONE);
                CreateActActivity.this.contentType = "2";
                CreateActActivity.this.typeLabel.setText("选择题");
                // Choice and subjective items need the content row, because it is the only entry
                // to their editors.
                CreateActActivity.this.contentLine.setVisibility(View.VISIBLE);
                CreateActActivity.this.contentLayout.setVisibility(View.VISIBLE);
            }
        });
        leixing_layout3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                xuanzhong1.setVisibility(View.GONE);
                xuanzhong2.setVisibility(View.GONE);
                xuanzhong3.setVisibility(View.VISIBLE);
                CreateActActivity.this.contentType = "3";
                CreateActActivity.this.typeLabel.setText("主观题");
                CreateActActivity.this.contentLine.setVisibility(View.VISIBLE);
                CreateActActivity.this.contentLayout.setVisibility(View.VISIBLE);
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CreateActActivity.this.lDialog.dismiss();
            }
        });
        this.lDialog.setContentView(llayout);
        this.lDialog.setCanceledOnTouchOutside(false);
        // Stretches the dialog window to the full screen and applies the dialogstyle2 animations;
        // the other full-screen dialogs here use the same setup.
        Window window = this.lDialog.getWindow();
        window.setWindowAnimations(R.style.dialogstyle2);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.alpha = 9.0f;
        window.setAttributes(layoutParams);
        this.lDialog.show();
    }

    /**
     * Full-screen picker for actType with the same pattern: a row tap sets actType and typeText at
     * once, and back and save only dismiss.
     */
    private void showLeiXingDialog1() {
        this.lDialog = new Dialog(this, R.style.Dialog_FS);
        LinearLayout llayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.leixing_dialog1, null);
        ImageView back = (ImageView) llayout.findViewById(R.id.img_back);
        TextView save = (TextView) llayout.findViewById(R.id.save);
        LinearLayout keqian_layout = (LinearLayout) llayout.findViewById(R.id.keqian_layout);
        LinearLayout kezhong_layout = (LinearLayout) llayout.findViewById(R.id.kezhong_layout);
        LinearLayout kehou_layout = (LinearLayout) llayout.findViewById(R.id.kehou_layout);
        ImageView xuanzhong1 = (ImageView) llayout.findViewById(R.id.keqian_img);
        ImageView xuanzhong2 = (ImageView) llayout.findViewById(R.id.kezhong_img);
        ImageView xuanzhong3 = (ImageView) llayout.findViewById(R.id.kehou_img);
        // Any actType other than "1" or "2" marks the third row.
        if (this.actType.equals("1")) {
            xuanzhong1.setVisibility(View.VISIBLE);
            xuanzhong2.setVisibility(View.GONE);
            xuanzhong3.setVisibility(View.GONE);
        } else if (this.actType.equals("2")) {
            xuanzhong1.setVisibility(View.GONE);
            xuanzhong2.setVisibility(View.VISIBLE);
            xuanzhong3.setVisibility(View.GONE);
        } else {
            xuanzhong1.setVisibility(View.GONE);
            xuanzhong2.setVisibility(View.GONE);
            xuanzhong3.setVisibility(View.VISIBLE);
        }
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CreateActActivity.this.lDialog.dismiss();
            }
        });
        keqian_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                xuanzhong1.setVisibility(View.VISIBLE);
                xuanzhong2.setVisibility(View.GONE);
                xuanzhong3.setVisibility(View.GONE);
                CreateActActivity.this.actType = "1";
                CreateActActivity.this.typeText.setText("课前");
            }
        });
        kezhong_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                xuanzhong1.setVisibility(View.GONE);
                xuanzhong2.setVisibility(View.VISIBLE);
                xuanzhong3.setVisibility(View.GONE);
                CreateActActivity.this.actType = "2";
                CreateActActivity.this.typeText.setText("课中");
            }
        });
        kehou_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                xuanzhong1.setVisibility(View.GONE);
                xuanzhong2.setVisibility(View.GONE);
                xuanzhong3.setVisibility(View.VISIBLE);
                CreateActActivity.this.actType = "3";
                CreateActActivity.this.typeText.setText("课后");
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CreateActActivity.this.lDialog.dismiss();
            }
        });
        this.lDialog.setContentView(llayout);
        this.lDialog.setCanceledOnTouchOutside(false);
        Window window = this.lDialog.getWindow();
        window.setWindowAnimations(R.style.dialogstyle2);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.alpha = 9.0f;
        window.setAttributes(layoutParams);
        this.lDialog.show();
    }

    /**
     * Edits the activity title. Both back and save copy the box into contenttitle and nameText, so
     * leaving by back also keeps the edit; only save hides the keyboard.
     */
    private void showMCDialog() {
        this.mDialog = new Dialog(this, R.style.Dialog_FS);
        LinearLayout mclayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.mingcheng_dialog, null);
        ImageView back = (ImageView) mclayout.findViewById(R.id.img_back);
        TextView save_mc = (TextView) mclayout.findViewById(R.id.save);
        final EditText input_name = (EditText) mclayout.findViewById(R.id.title);
        input_name.setText(this.contenttitle);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CreateActActivity.this.contenttitle = input_name.getText().toString();
                CreateActActivity.this.nameText.setText(CreateActActivity.this.contenttitle);
                CreateActActivity.this.mDialog.dismiss();
            }
        });
        save_mc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CreateActActivity.this.contenttitle = input_name.getText().toString();
                CreateActActivity.this.nameText.setText(CreateActActivity.this.contenttitle);
                InputMethodManager imm = (InputMethodManager) CreateActActivity.this.getSystemService("input_method");
                imm.hideSoftInputFromWindow(input_name.getWindowToken(), 0);
                CreateActActivity.this.mDialog.dismiss();
            }
        });
        this.mDialog.setContentView(mclayout);
        this.mDialog.setCanceledOnTouchOutside(false);
        Window window = this.mDialog.getWindow();
        window.setWindowAnimations(R.style.dialogstyle2);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.alpha = 9.0f;
        window.setAttributes(layoutParams);
        this.mDialog.show();
    }

    /**
     * Lists allpoints with tick marks and a search box. One ListView switches between two
     * adapters, adapter over allpoints and adapter2 over findpoints, as the query changes. Ticks
     * are stored on the Point objects and mirrored into points.
     */
    private void showPointDialog() {
        this.pDialog = new Dialog(this, R.style.Dialog_FS);
        LinearLayout playout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.point_dialog, null);
        ImageView back = (ImageView) playout.findViewById(R.id.img_back);
        ListView pointList = (ListView) playout.findViewById(R.id.pointList);
        SearchView searchEdit = (SearchView) playout.findViewById(R.id.searchEdit);
        TextView save = (TextView) playout.findViewById(R.id.save);
        final PointListAdapter adapter = new PointListAdapter(this, this.allpoints);
        final PointListAdapter adapter2 = new PointListAdapter(this, this.findpoints);
        pointList.setAdapter(adapter);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CreateActActivity.this.pDialog.dismiss();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CreateActActivity.this.pDialog.dismiss();
            }
        });
        searchEdit.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            // When Utils.isNoEmpty rejects the query, the full list comes back. Otherwise
            // findpoints is rebuilt from every point whose name contains the text, matching case,
            // so "ab" keeps "xabc" but not "AB".
            public boolean onQueryTextChange(String newText) {
                if (!Utils.isNoEmpty(newText)) {
                    pointList.setAdapter(adapter);
                } else {
                    CreateActActivity.this.findpoints.clear();
                    for (int i = 0; i < CreateActActivity.this.allpoints.size(); i++) {
                        Point p = CreateActActivity.this.allpoints.get(i);
                        if (p.getName().contains(newText)) {
                            CreateActActivity.this.findpoints.add(p);
                        }
                    }
                    pointList.setAdapter(adapter2);
                }
                return true;
            }
        });
        pointList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is read through the list's current adapter, so the position refers to
                // whichever list is on screen.
                Point point = (Point) ((ListView) adapterView).getItemAtPosition(i);
                // points is updated from the state before the toggle: a ticked point is removed
                // and an unticked one added, and the contains checks stop duplicates.
                if (point.isCheck()) {
                    if (CreateActActivity.this.points.contains(point)) {
                        CreateActActivity.this.points.remove(point);
                    }
                } else if (!CreateActActivity.this.points.contains(point)) {
                    CreateActActivity.this.points.add(point);
                }
                point.setCheck(!point.isCheck());
                // Both adapters are refreshed because the same Point can appear in both lists.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
            }
        });
        this.pDialog.setContentView(playout);
        this.pDialog.setCanceledOnTouchOutside(false);
        Window window = this.pDialog.getWindow();
        window.setWindowAnimations(R.style.dialogstyle2);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.alpha = 9.0f;
        window.setAttributes(layoutParams);
        this.pDialog.show();
        // On every dismiss the label is rebuilt from the ticked entries of points; ticks on "A"
        // and "B" give "[ A ]   [ B ]   ".
        this.pDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                String text = "";
                for (int i = 0; i < CreateActActivity.this.points.size(); i++) {
                    if (CreateActActivity.this.points.get(i).isCheck()) {
                        text = (text + "[ ") + CreateActActivity.this.points.get(i).getName() + " ]   ";
                    }
                }
                CreateActActivity.this.pointText.setText(text);
            }
        });
    }

    /**
     * Opens the time picker with a range from five minutes after now (300000 ms) to the end date
     * of the current course's term, and writes the picked string into textView. The save and
     * submit code later parse that text with YMDHM. If no term id matches, termEndDate stays 0 and
     * the end bound is the formatted epoch.
     */
    private void showTDialog(final TextView textView) {
        List<Term> terms = DataModule.instance.getTerms();
        long termEndDate = 0;
        for (int i = 0; i < terms.size(); i++) {
            if (terms.get(i).getTermId().equals(Course.current.getTermId())) {
                termEndDate = terms.get(i).getTermEndDate();
                break;
            }
        }
        new TimeSelector(this, new TimeSelector.ResultHandler() {
            public void handle(String time) {
                textView.setText(time);
            }
        }, this.YMDHM.format(new Date(System.currentTimeMillis() + 300000)), this.YMDHM.format(new Date(termEndDate))).show();
    }

    /**
     * Opens the choice editor, and initView fills it from the saved fields each time. Back
     * dismisses without storing counts, ticks, score or option contents, since only the save
     * branch of onClick writes those.
     */
    private void showXContentDialog() {
        this.cDialog = new Dialog(this, R.style.Dialog_FS);
        LinearLayout cllayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.content_dialog, null);
        ImageView back = (ImageView) cllayout.findViewById(R.id.img_back);
        initView(cllayout);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CreateActActivity.this.cDialog.dismiss();
            }
        });
        this.cDialog.setContentView(cllayout);
        this.cDialog.setCanceledOnTouchOutside(false);
        Window window = this.cDialog.getWindow();
        window.setWindowAnimations(R.style.dialogstyle2);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.alpha = 9.0f;
        window.setAttributes(layoutParams);
        this.cDialog.show();
    }

    /**
     * Opens the subjective editor, and initView2 fills it from the saved fields. As with the
     * choice editor, back keeps nothing except the file writes and rotations already done on disk.
     */
    private void showZContentDialog() {
        this.cDialog = new Dialog(this, R.style.Dialog_FS);
        LinearLayout cllayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.content_dialog2, null);
        ImageView back = (ImageView) cllayout.findViewById(R.id.img_back);
        initView2(cllayout);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CreateActActivity.this.cDialog.dismiss();
            }
        });
        this.cDialog.setContentView(cllayout);
        this.cDialog.setCanceledOnTouchOutside(false);
        Window window = this.cDialog.getWindow();
        window.setWindowAnimations(R.style.dialogstyle2);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.alpha = 9.0f;
        window.setAttributes(layoutParams);
        this.cDialog.show();
    }

    /**
     * Posts the collected map to actSave on the school server. The callbacks only send code 20 or
     * -20 to handler, so the toast, file cleanup and finish all run in MyHandler.
     */
    private void subAct(HashMap<String, Object> map) {
        MyHttpUtils.getInstance().post(String.format("http://%s/teacher/actSave", this.iApp.getSchoolIp()), this.iApp, this, map, new MyHttpUtils.OnListener() {
            public void onSuccess(String result) {
                CreateActActivity.this.handler.sendEmptyMessage(20);
            }

            public void onFailed() {
                CreateActActivity.this.handler.sendEmptyMessage(-20);
            }
        });
    }

    /**
     * Loads the course's knowledge points only when allpoints is empty. After the fetch, MyHandler
     * opens the dialog on code 10; otherwise the dialog opens at once. An empty points array still
     * sends 10 and opens an empty list, while a JSON error sends no message at all.
     */
    private void syncKPoint() {
        if (this.allpoints.size() <= 0) {
            String url = String.format("http://%s/teacher/syncLabels2?course_id=%s", this.iApp.getSchoolIp(), Course.current.getCourseId());
            MyHttpUtils.getInstance().get(url, this.iApp, this, new MyHttpUtils.OnListener() {
                public void onSuccess(String result) {
                    try {
                        JSONObject object = new JSONObject(result);
                        if (object.has("points") && object.optJSONArray("points").length() > 0) {
                            JSONArray array = object.optJSONArray("points");
                            for (int i = 0; i < array.length(); i++) {
                                CreateActActivity.this.allpoints.add(new Point(array.optJSONObject(i)));
                            }
                        }
                        CreateActActivity.this.handler.sendEmptyMessage(10);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                public void onFailed() {
                    CreateActActivity.this.handler.sendEmptyMessage(-10);
                }
            });
            return;
        }
        showPointDialog();
    }

    /**
     * Every result goes to imagePicker first so its gallery callback can fire. The filter then
     * admits codes 3 to 5 with RESULT_OK, and the inner check drops 4 (PICK), so only codes 3 and
     * 5 reach the file handling below.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.imagePicker.onActivityResult(this, requestCode, resultCode, data);
        if (requestCode >= 1 && requestCode <= CROP && resultCode == RESULT_OK && requestCode > 2) {
            if (data != null) {
                data.getData();
            }
            File mFile;
            if (requestCode != PICK) {
                // optionWho still holds the slot chosen before the camera opened. The mapping
                // matches showDialog's, so the file the camera wrote is the one read back.
                if (this.optionWho == 0) {
                    // The loading drawable shows until the in-place ImageCompereUtils pass and the
                    // full decode finish, all on the UI thread.
                    this.dataImg.setImageResource(R.drawable.pic_loading);
                    mFile = new File(this.iApp.getUserDataPath() + "/actdata.jpg");
                    ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(mFile.getAbsolutePath()), mFile);
                    doFile(mFile, this.dataImg);
                } else if (this.optionWho == 1) {
                    this.aImg.setImageResource(R.drawable.pic_loading);
                    mFile = new File(this.iApp.getUserDataPath() + "/option0.jpg");
                    ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(mFile.getAbsolutePath()), mFile);
                    doFile(mFile, this.aImg);
                } else if (this.optionWho == 2) {
                    this.bImg.setImageResource(R.drawable.pic_loading);
                    mFile = new File(this.iApp.getUserDataPath() + "/option1.jpg");
                    ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(mFile.getAbsolutePath()), mFile);
                    doFile(mFile, this.bImg);
                } else if (this.optionWho == 3) {
                    this.cImg.setImageResource(R.drawable.pic_loading);
                    mFile = new File(this.iApp.getUserDataPath() + "/option2.jpg");
                    ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(mFile.getAbsolutePath()), mFile);
                    doFile(mFile, this.cImg);
                } else if (this.optionWho == 4) {
                    this.dImg.setImageResource(R.drawable.pic_loading);
                    mFile = new File(this.iApp.getUserDataPath() + "/option3.jpg");
                    ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(mFile.getAbsolutePath()), mFile);
                    doFile(mFile, this.dImg);
                } else if (this.optionWho == 5) {
                    this.eImg.setImageResource(R.drawable.pic_loading);
                    mFile = new File(this.iApp.getUserDataPath() + "/option4.jpg");
                    ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(mFile.getAbsolutePath()), mFile);
                    doFile(mFile, this.eImg);
                } else if (this.optionWho == 6) {
                    this.fImg.setImageResource(R.drawable.pic_loading);
                    mFile = new File(this.iApp.getUserDataPath() + "/option5.jpg");
                    ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(mFile.getAbsolutePath()), mFile);
                    doFile(mFile, this.fImg);
                } else if (this.optionWho == 7) {
                    this.answerImg2.setImageResource(R.drawable.pic_loading);
                    mFile = new File(this.iApp.getUserDataPath() + "/correct.jpg");
                    ImageCompereUtils.compressImg(ImageCompereUtils.rotaingImageView(mFile.getAbsolutePath()), mFile);
                    doFile(mFile, this.answerImg2);
                }
            }
        }
    }

    /**
     * Handles the text/picture switch of each option slot and of the subjective answer: text shows
     * the edit box, while picture shows the image and its roll button. Only views change here;
     * itemTypes and correctType are written at save.
     */
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (radioGroup.getId()) {
            case R.id.rg_a:
                if (i == this.rgTxta.getId()) {
                    this.aEtid.setVisibility(View.VISIBLE);
                    this.aImg.setVisibility(View.GONE);
                    this.rollivs[0].setVisibility(View.GONE);
                    return;
                }
                this.aEtid.setVisibility(View.GONE);
                this.aImg.setVisibility(View.VISIBLE);
                this.rollivs[0].setVisibility(View.VISIBLE);
                return;
            case R.id.rg_b:
                if (i == this.rgTxtb.getId()) {
                    this.bEtid.setVisibility(View.VISIBLE);
                    this.bImg.setVisibility(View.GONE);
                    this.rollivs[1].setVisibility(View.GONE);
                    return;
                }
                this.bEtid.setVisibility(View.GONE);
                this.bImg.setVisibility(View.VISIBLE);
                this.rollivs[1].setVisibility(View.VISIBLE);
                return;
            case R.id.rg_c:
                if (i == this.rgTxtc.getId()) {
                    this.cEtid.setVisibility(View.VISIBLE);
                    this.cImg.setVisibility(View.GONE);
                    this.rollivs[2].setVisibility(View.GONE);
                    return;
                }
                this.cEtid.setVisibility(View.GONE);
                this.cImg.setVisibility(View.VISIBLE);
                this.rollivs[2].setVisibility(View.VISIBLE);
                return;
            case R.id.rg_d:
                if (i == this.rgTxtd.getId()) {
                    this.dEtid.setVisibility(View.VISIBLE);
                    this.dImg.setVisibility(View.GONE);
                    this.rollivs[3].setVisibility(View.GONE);
                    return;
                }
                this.dEtid.setVisibility(View.GONE);
                this.dImg.setVisibility(View.VISIBLE);
                this.rollivs[3].setVisibility(View.VISIBLE);
                return;
            case R.id.rg_e:
                if (i == this.rgTxte.getId()) {
                    this.eEtid.setVisibility(View.VISIBLE);
                    this.eImg.setVisibility(View.GONE);
                    this.rollivs[4].setVisibility(View.GONE);
                    return;
                }
                this.eEtid.setVisibility(View.GONE);
                this.eImg.setVisibility(View.VISIBLE);
                this.rollivs[4].setVisibility(View.VISIBLE);
                return;
            case R.id.rg_f:
                if (i == this.rgTxtf.getId()) {
                    this.fEtid.setVisibility(View.VISIBLE);
                    this.fImg.setVisibility(View.GONE);
                    this.rollivs[5].setVisibility(View.GONE);
                    return;
                }
                this.fEtid.setVisibility(View.GONE);
                this.fImg.setVisibility(View.VISIBLE);
                this.rollivs[5].setVisibility(View.VISIBLE);
                return;
            case R.id.rg_answer:
                if (i == this.rgTxtAnswer2.getId()) {
                    this.answerEtid2.setVisibility(View.VISIBLE);
                    this.answerImg2.setVisibility(View.GONE);
                    this.rollCorr.setVisibility(View.GONE);
                    return;
                }
                this.answerEtid2.setVisibility(View.GONE);
                this.answerImg2.setVisibility(View.VISIBLE);
                this.rollCorr.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    /**
     * Handles taps inside the two content editors. Each image tap sets optionWho to its slot (a =
     * 1 through f = 6, answer = 7) before opening the source sheet.
     */
    public void onClick(View v) {
        int i;
        switch (v.getId()) {
            case R.id.a_img:
                this.optionWho = 1;
                showDialog();
                return;
            case R.id.b_img:
                this.optionWho = 2;
                showDialog();
                return;
            case R.id.c_img:
                this.optionWho = 3;
                showDialog();
                return;
            case R.id.d_img:
                this.optionWho = 4;
                showDialog();
                return;
            case R.id.e_img:
                this.optionWho = 5;
                showDialog();
                return;
            case R.id.f_img:
                this.optionWho = 6;
                showDialog();
                return;
            case R.id.save:
                // The counts, switch, score and ticks are stored before any check, so a save that
                // is then refused still updates optionCnt, allowMult, actScore and correct.
                this.optionCnt = Integer.parseInt(this.optionNum.getText().toString());
                this.allowMult = this.multSwitch.isChecked() ? "1" : "0";
                this.actScore = Integer.parseInt("0" + this.score.getText().toString());
                // Builds correct from the boxes; ticks on b and d give "010100".
                char[] correctArr = new char[6];
                for (int i2 = 0; i2 < this.cbs.length; i2++) {
                    correctArr[i2] = this.cbs[i2].isChecked() ? '1' : '0';
                }
                this.correct = new String(correctArr);
                // A score of 0 allows no marked answer, but any positive score needs at least one
                // tick.
                if (this.actScore > 0 && this.correct.equals("000000")) {
                    Toast.makeText(this, "答案不能为空！", Toast.LENGTH_SHORT).show();
                    return;
                }
                String jiemiTimeStr = this.jiemiTime.getText().toString();
                // A label still showing the default text is skipped and leaves serTime as it was.
                // If parsing fails, serTime keeps its earlier value for the checks below.
                if (Utils.isNoEmpty(jiemiTimeStr) && !jiemiTimeStr.equals("默认")) {
                    try {
                        this.serTime = this.YMDHM.parse(jiemiTimeStr).getTime();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The time must lie in the future and, once a scheduled release time is known,
                    // after that release time.
                    if (System.currentTimeMillis() > this.serTime) {
                        Toast.makeText(this, "解密时间不能小于当前时间", Toast.LENGTH_SHORT).show();
                        showTDialog(this.jiemiTime);
                        return;
                    } else if (this.subTime > 0 && this.serTime <= this.subTime) {
                        Toast.makeText(this, "解密时间不能小于发布时间", Toast.LENGTH_SHORT).show();
                        showTDialog(this.jiemiTime);
                        return;
                    }
                }
                if (this.optionType.equals("1")) {
                    // Only visible slots are checked: a text slot needs a non-empty box, and a
                    // picture slot needs option<i>.jpg on disk. Slots are stored one by one, so
                    // those before a failing slot are already saved.
                    for (i = 0; i < this.optionCnt; i++) {
                        if (this.rgTxts[i].isChecked()) {
                            this.itemTypes[i] = 1;
                            this.itemDatas[i] = this.edits[i].getText().toString();
                            if (!Utils.isNoEmpty(this.itemDatas[i])) {
                                Toast.makeText(this, "选项内容不能为空", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            this.itemTypes[i] = 2;
                            if (!new File(this.iApp.getUserDataPath() + "/option" + i + ".jpg").exists()) {
                                Toast.makeText(this, "选项内容不能为空", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                    }
                }
                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(this.save.getWindowToken(), 0);
                // cDialog is the editor that owns this save button, because showXContentDialog
                // stored it there.
                this.cDialog.dismiss();
                return;
            case R.id.score_jian:
                // The steppers keep the score within 0..100, while the text watcher caps typed
                // values.
                i = Integer.parseInt("0" + this.score.getText().toString());
                if (i > 0) {
                    this.score.setText("" + (i - 1));
                    return;
                }
                return;
            case R.id.score_jia:
                i = Integer.parseInt("0" + this.score.getText().toString());
                if (i < 100) {
                    this.score.setText("" + (i + 1));
                    return;
                }
                return;
            case R.id.jiemi_time:
                showTDialog(this.jiemiTime);
                return;
            // Removing an option leaves at least two. Rows that get hidden lose their tick, and
            // the new count reaches optionCnt only on save.
            case R.id.option_num_jian:
                int num = Integer.parseInt(this.optionNum.getText().toString());
                if (num > 2) {
                    num--;
                    this.optionNum.setText("" + num);
                    for (i = 0; i < this.lls.length; i++) {
                        if (i < num) {
                            this.lls[i].setVisibility(View.VISIBLE);
                            this.lines[i].setVisibility(View.VISIBLE);
                            this.cbs[i].setVisibility(View.VISIBLE);
                        } else {
                            this.lls[i].setVisibility(View.GONE);
                            this.lines[i].setVisibility(View.GONE);
                            this.cbs[i].setChecked(false);
                            this.cbs[i].setVisibility(View.GONE);
                        }
                    }
                    return;
                }
                return;
            case R.id.option_num_jia:
                // Adding an option allows at most six. Rows shown again were unticked when they
                // were hidden.
                num = Integer.parseInt(this.optionNum.getText().toString());
                if (num < 6) {
                    num++;
                    this.optionNum.setText("" + num);
                    for (i = 0; i < this.lls.length; i++) {
                        if (i < num) {
                            this.lls[i].setVisibility(View.VISIBLE);
                            this.lines[i].setVisibility(View.VISIBLE);
                            this.cbs[i].setVisibility(View.VISIBLE);
                        } else {
                            this.lls[i].setVisibility(View.GONE);
                            this.lines[i].setVisibility(View.GONE);
                            this.cbs[i].setVisibility(View.GONE);
                        }
                    }
                    return;
                }
                return;
            case R.id.save2:
                // Score and reply kind are stored before the time checks, so they are kept even
                // when the time is refused.
                this.actScore = Integer.parseInt("0" + this.score2.getText().toString());
                this.replyType = this.txtRb2.isChecked() ? "1" : "2";
                String jiemiTimeStr2 = this.jiemiTime2.getText().toString();
                if (Utils.isNoEmpty(jiemiTimeStr2) && !jiemiTimeStr2.equals("默认")) {
                    try {
                        this.serTime = this.YMDHM.parse(jiemiTimeStr2).getTime();
                    } catch (ParseException e2) {
                        e2.printStackTrace();
                    }
                    if (System.currentTimeMillis() > this.serTime) {
                        Toast.makeText(this, "解密时间不能小于当前时间", Toast.LENGTH_SHORT).show();
                        showTDialog(this.jiemiTime2);
                        return;
                    } else if (this.subTime > 0 && this.serTime <= this.subTime) {
                        Toast.makeText(this, "解密时间不能小于发布时间", Toast.LENGTH_SHORT).show();
                        showTDialog(this.jiemiTime2);
                        return;
                    }
                }
                // A text answer keeps its text in correctData. A picture answer stores only the
                // kind, and correct.jpg is read from disk at submit.
                if (this.rgTxtAnswer2.isChecked()) {
                    this.correctType = "1";
                    this.correctData = this.answerEtid2.getText().toString();
                } else {
                    this.correctType = "2";
                }
                Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
                ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(this.save2.getWindowToken(), 0);
                // cDialog is the subjective editor here, because showZContentDialog stored it.
                this.cDialog.dismiss();
                return;
            case R.id.score_jian2:
                i = Integer.parseInt("0" + this.score2.getText().toString());
                if (i > 0) {
                    this.score2.setText("" + (i - 1));
                    return;
                }
                return;
            case R.id.score_jia2:
                i = Integer.parseInt("0" + this.score2.getText().toString());
                if (i < 100) {
                    this.score2.setText("" + (i + 1));
                    return;
                }
                return;
            case R.id.jiemi_time2:
                showTDialog(this.jiemiTime2);
                return;
            case R.id.answer_img:
                this.optionWho = 7;
                showDialog();
                return;
            default:
                return;
        }
    }

    /**
     * Sets up the form: binds views, creates the handler and a non-cropping gallery picker, resets
     * the fields with init, then wires the data source group and the actdata.jpg roll button.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_act);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Injection must happen before any of the annotated view fields is used below.
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        this.iApp = (IatApplication) getApplicationContext();
        this.handler = new MyHandler(this);
        this.imagePicker = new ImagePicker();
        this.imagePicker.setCropImage(false);
        init();
        if (this.dataType.equals("2")) {
            File dataFile = new File(this.iApp.getUserDataPath() + "/actdata.jpg");
            if (dataFile.exists()) {
                Picasso.with(this).load(dataFile).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE).into(this.dataImg);
            }
            this.rollDataImg.setVisibility(View.VISIBLE);
        }
        // Switching the data source only toggles views and dataType; text already typed and a
        // saved actdata.jpg both stay and can be used again.
        this.dataGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == CreateActActivity.this.picRadio.getId()) {
                    CreateActActivity.this.dataType = "2";
                    CreateActActivity.this.dataImg.setVisibility(View.VISIBLE);
                    CreateActActivity.this.rollDataImg.setVisibility(View.VISIBLE);
                    CreateActActivity.this.dataEdit.setVisibility(View.GONE);
                } else if (i == CreateActActivity.this.txtRadio.getId()) {
                    CreateActActivity.this.dataType = "1";
                    CreateActActivity.this.dataImg.setVisibility(View.GONE);
                    CreateActActivity.this.rollDataImg.setVisibility(View.GONE);
                    CreateActActivity.this.dataEdit.setVisibility(View.VISIBLE);
                } else {
                    CreateActActivity.this.dataType = "3";
                    CreateActActivity.this.dataImg.setVisibility(View.GONE);
                    CreateActActivity.this.rollDataImg.setVisibility(View.GONE);
                    CreateActActivity.this.dataEdit.setVisibility(View.GONE);
                    CreateActActivity.this.otherHintText.setVisibility(View.VISIBLE);
                    return;
                }
                CreateActActivity.this.otherHintText.setVisibility(View.GONE);
            }
        });
        // Rotates actdata.jpg by a quarter turn and reloads it with caches off.
        this.rollDataImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                File dataFile = new File(CreateActActivity.this.iApp.getUserDataPath() + "/actdata.jpg");
                if (dataFile.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(dataFile.getAbsolutePath());
                    if (bitmap != null) {
                        CreateActActivity.this.doRotate(bitmap, dataFile.getAbsolutePath());
                        Picasso.with(CreateActActivity.this).load(dataFile).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE).into(CreateActActivity.this.dataImg);
                    }
                }
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
        // Removes messages already queued on handler when the activity goes away.
        this.handler.removeCallbacksAndMessages(null);
    }

    @OnClick({R.id.img_back, R.id.data_img, R.id.roll_data, R.id.leixing, R.id.leixing_layout, R.id.leixing1, R.id.leixing_layout1, R.id.mingchen, R.id.mingchen_layout, R.id.zhishidian, R.id.zhishidian_layout, R.id.neirong, R.id.shangfa_img, R.id.shangfa, R.id.shang_img, R.id.shang, R.id.shijian_img, R.id.shangshi_layout1, R.id.shijian, R.id.shijian_layout2, R.id.tijiao})
    public void onViewClicked(View v) {
        int i;
        switch (v.getId()) {
            case R.id.data_img:
                this.optionWho = 0;
                showDialog();
                return;
            case R.id.img_back:
                finish();
                return;
            // The three release modes exclude each other: each case shows one mark, and only mode
            // "3" shows the time row and opens the picker.
            case R.id.shangfa:
            case R.id.shangfa_img:
                this.methodImg.setVisibility(View.VISIBLE);
                this.shangImg.setVisibility(View.GONE);
                this.timeImg.setVisibility(View.GONE);
                this.shangshiLine.setVisibility(View.GONE);
                this.timeLayout.setVisibility(View.GONE);
                this.subType = "1";
                return;
            case R.id.shang:
            case R.id.shang_img:
                this.methodImg.setVisibility(View.GONE);
                this.shangImg.setVisibility(View.VISIBLE);
                this.timeImg.setVisibility(View.GONE);
                this.shangshiLine.setVisibility(View.GONE);
                this.timeLayout.setVisibility(View.GONE);
                this.subType = "2";
                return;
            case R.id.shijian:
            case R.id.shijian_img:
            case R.id.shijian_layout2:
                this.methodImg.setVisibility(View.GONE);
                this.shangImg.setVisibility(View.GONE);
                this.timeImg.setVisibility(View.VISIBLE);
                this.shangshiLine.setVisibility(View.VISIBLE);
                this.timeLayout.setVisibility(View.VISIBLE);
                this.subType = "3";
                showTDialog(this.timeText);
                return;
            case R.id.shangshi_layout1:
                this.methodImg.setVisibility(View.GONE);
                this.shangImg.setVisibility(View.GONE);
                this.timeImg.setVisibility(View.VISIBLE);
                this.shangshiLine.setVisibility(View.VISIBLE);
                this.timeLayout.setVisibility(View.VISIBLE);
                this.subType = "3";
                showTDialog(this.timeText);
                return;
            // Material items ("1") have no editor, so the tap does nothing for them.
            case R.id.neirong:
                if (this.contentType.equals("2")) {
                    showXContentDialog();
                    return;
                } else if (this.contentType.equals("3")) {
                    showZContentDialog();
                    return;
                } else {
                    return;
                }
            case R.id.mingchen:
            case R.id.mingchen_layout:
                showMCDialog();
                return;
            case R.id.leixing:
            case R.id.leixing_layout:
                showLeiXingDialog();
                return;
            case R.id.leixing1:
            case R.id.leixing_layout1:
                showLeiXingDialog1();
                return;
            case R.id.zhishidian:
            case R.id.zhishidian_layout:
                syncKPoint();
                return;
            // Builds the request map and checks it in order: data, title, points, release time,
            // then the editor for the content type. The first failure shows a toast and, where a
            // dialog can supply the missing value, reopens it.
            case R.id.tijiao:
                HashMap<String, Object> map = new HashMap<>();
                map.put("lesson_id", Lesson.current.getLessonId());
                // Text data needs a non-empty box and picture data needs actdata.jpg on disk; the
                // "other" source ("3") is refused.
                if (this.dataType.equals("1")) {
                    map.put("data_type", "1");
                    this.data = this.dataEdit.getText().toString();
                    if (Utils.isNoEmpty(this.data)) {
                        map.put("data", this.data);
                    } else {
                        Toast.makeText(this, "互动内容不能为空", Toast.LENGTH_SHORT).show();
                        this.dataEdit.setText("");
                        return;
                    }
                } else if (this.dataType.equals("2")) {
                    map.put("data_type", "2");
                    File mFile = new File(this.iApp.getUserDataPath() + "/actdata.jpg");
                    if (mFile.exists()) {
                        map.put("file", mFile);
                    } else {
                        Toast.makeText(this, "互动内容不能为空", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    Toast.makeText(this, "互动内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                map.put("act_type", this.actType);
                map.put("type", this.contentType);
                // The title is read from the label, which holds the layout's placeholder until a
                // name is set; that placeholder counts as no title.
                this.contenttitle = this.nameText.getText().toString();
                if (Utils.isNoEmpty(this.contenttitle) && !this.contenttitle.equals("未设置")) {
                    map.put("content_name", this.contenttitle);
                    if (this.points.size() <= 0) {
                        Toast.makeText(this, "请选择知识点", Toast.LENGTH_SHORT).show();
                        syncKPoint();
                        return;
                    }
                    // Point ids are joined with a trailing comma, so ids 3 and 8 give "3,8,".
                    String pids = "";
                    for (i = 0; i < this.points.size(); i++) {
                        pids = pids + this.points.get(i).getId() + ",";
                    }
                    map.put("points", pids);
                    // A scheduled release needs a picked time in the future. subTime is stored
                    // here and later limits the secret time in the editors.
                    if (this.subType.equals("3")) {
                        String timeStr = this.timeText.getText().toString();
                        if (Utils.isNoEmpty(timeStr)) {
                            try {
                                this.subTime = this.YMDHM.parse(timeStr).getTime();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (System.currentTimeMillis() > this.subTime) {
                                Toast.makeText(this, "发布时间不能小于当前时间", Toast.LENGTH_SHORT).show();
                                showTDialog(this.timeText);
                                return;
                            }
                            map.put("time", this.subTime);
                        } else {
                            Toast.makeText(this, "请选择定时发布时间", Toast.LENGTH_SHORT).show();
                            showTDialog(this.timeText);
                            return;
                        }
                    }
                    map.put("sub_type", this.subType);
                    this.lookType = this.meRadio.isChecked() ? "1" : "2";
                    map.put("look_type", this.lookType);
                    // A choice item sends the editor's last saved values, or init's defaults if it
                    // was never saved. The default score of 5 with no marked answer sends the user
                    // back to the editor.
                    if (this.contentType.equals("2")) {
                        if (this.actScore > 0 && this.correct.equals("000000")) {
                            Toast.makeText(this, "请设置选择题内容", Toast.LENGTH_SHORT).show();
                            showXContentDialog();
                            return;
                        } else {
                            map.put("option_num", this.optionCnt);
                            map.put("allow_mult", this.allowMult);
                            map.put("score", this.actScore);
                            map.put("correct", this.correct);
                            // serTime 0 is sent when no secret time was set.
                            map.put("secret_time", this.serTime);
                            map.put("option_type", this.optionType);
                            // Option fields use the slot index 0..optionCnt-1 as suffix: type 1
                            // sends item_data_i, and type 2 sends option<i>.jpg as file_i.
                            if (this.optionType.equals("1")) {
                                for (i = 0; i < this.optionCnt; i++) {
                                    map.put("item_data_type_" + i, this.itemTypes[i]);
                                    if (this.itemTypes[i] == 1) {
                                        map.put("item_data_" + i, this.itemDatas[i]);
                                    } else {
                                        File optionFile = new File(this.iApp.getUserDataPath() + "/option" + i + ".jpg");
                                        map.put("file_" + i, optionFile);
                                    }
                                }
                            }
                        }
                    }
                    if (this.contentType.equals("3")) {
                        // A subjective item needs one save in its editor first, because that save
                        // sets correctType.
                        if (this.correctType == null) {
                            Toast.makeText(this, "请设置主观题答复方式", Toast.LENGTH_SHORT).show();
                            showZContentDialog();
                            return;
                        }
                        map.put("reply_type", this.replyType);
                        map.put("score", this.actScore);
                        map.put("secret_time", this.serTime);
                        map.put("reply_data_type", this.correctType);
                        if (this.correctType.equals("1")) {
                            map.put("reply_data", this.correctData);
                        } else {
                            // A picture answer whose correct.jpg is missing is sent without
                            // reply_file.
                            File correctFile = new File(this.iApp.getUserDataPath() + "/correct.jpg");
                            if (correctFile.exists()) {
                                map.put("reply_file", correctFile);
                            }
                        }
                    }
                    subAct(map);
                    return;
                }
                Toast.makeText(this, "互动名称不能为空", Toast.LENGTH_SHORT).show();
                showMCDialog();
                return;
            default:
                return;
        }
    }

    /**
     * Adapter over the caller's list reference, so changes to allpoints or findpoints appear after
     * notifyDataSetChanged.
     */
    public class PointListAdapter extends BaseAdapter {
        private Activity context;
        private List<Point> points;

        public PointListAdapter(Activity context, List<Point> points) {
            this.context = context;
            this.points = points;
        }

        public int getCount() {
            return this.points.size();
        }

        public Object getItem(int i) {
            return this.points.get(i);
        }

        /**
         * The item id is just the position in the current list.
         */
        public long getItemId(int i) {
            return i;
        }

        /**
         * Recycles rows through a ViewHolder kept in the view tag; the tick image follows
         * Point.isCheck.
         */
        public View getView(int i, View view, ViewGroup viewGroup) {
            Point point = this.points.get(i);
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(this.context).inflate(R.layout.point_item, null, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.pointNameText.setText(point.getName());
            holder.pointCheckImg.setVisibility(point.isCheck() ? View.VISIBLE : View.GONE);
            return view;
        }

        class ViewHolder {
            @InjectView(R.id.point_img)
            ImageView pointCheckImg;
            @InjectView(R.id.point_tv)
            TextView pointNameText;

            ViewHolder(View view) {
                ButterKnife.inject(this, view);
            }
        }
    }

    /**
     * Runs network results on the thread that created it in onCreate, the main thread. Code 10
     * opens the points dialog, and -10 and -20 show failure toasts. Code 20 deletes the picture
     * files, adds Lesson.current to the application's updates list once and closes the form.
     */
    private class MyHandler extends Handler {
        private WeakReference<CreateActActivity> activityWeakReference;

        public MyHandler(CreateActActivity activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            // All work is skipped once the weak reference is cleared.
            if (this.activityWeakReference.get() != null) {
                int i = 0;
                if (msg.what == 10) {
                    CreateActActivity.this.showPointDialog();
                } else if (msg.what == -10) {
                    Toast.makeText(CreateActActivity.this, "知识点同步失败！", Toast.LENGTH_SHORT).show();
                } else if (msg.what == 20) {
                    Toast.makeText(CreateActActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    // Deleting the files stops a later form from showing this activity's pictures,
                    // because the editors and onCreate load whatever files exist.
                    Utils.deleteDir(new File(CreateActActivity.this.iApp.getUserDataPath() + "/actdata.jpg"));
                    while (i < 6) {
                        Utils.deleteDir(new File(CreateActActivity.this.iApp.getUserDataPath() + "/option" + i + ".jpg"));
                        i++;
                    }
                    Utils.deleteDir(new File(CreateActActivity.this.iApp.getUserDataPath() + "/correct.jpg"));
                    // The contains check keeps the lesson from being listed twice in the updates
                    // list.
                    if (!CreateActActivity.this.iApp.getUpdates().contains(Lesson.current)) {
                        CreateActActivity.this.iApp.getUpdates().add(Lesson.current);
                    }
                    CreateActActivity.this.finish();
                } else if (msg.what == -20) {
                    Toast.makeText(CreateActActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}

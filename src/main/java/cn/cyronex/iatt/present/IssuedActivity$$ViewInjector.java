/*
 * Looks up the views of the IssuedActivity screen by resource id, stores them in the activity's
 * fields, and routes clicks on ten of them to the activity's onViewClicked. reset later sets each
 * of those fields back to null. The source is whatever the ButterKnife.Finder searches, and target
 * is declared final so the anonymous listeners can capture it. The call order matters: inject must
 * run after the layout is in place and before the activity reads any field, and after reset the
 * fields stay null until inject runs again.
 */
package cn.cyronex.iatt.present;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

/**
 * Has only two static methods and keeps no state; both methods work purely on the fields of the
 * target passed in.
 */
public class IssuedActivity$$ViewInjector {
  /**
   * Works down the layout in one pass. Each findRequiredView call fails with an error naming the
   * quoted description when the id is not found under source. A layout that drops any of these ids
   * therefore stops the injection at that line, leaving earlier fields set and later ones null.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.present.IssuedActivity target, Object source) {
    // The cast is not checked against the layout: if the view with this id is of another class,
    // the cast throws ClassCastException. Changing a widget's type in the layout therefore
    // requires changing the field type too.
    target.imgBack = (ImageView) finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.actTopLayout = (RelativeLayout) finder.findRequiredView(source, R.id.act_top_layout, "field 'actTopLayout'");
    target.actList = (ListView) finder.findRequiredView(source, R.id.act_list, "field 'actList'");
    target.dataText = (TextView) finder.findRequiredView(source, R.id.data_text, "field 'dataText'");
    target.actDataIv = (ImageView) finder.findRequiredView(source, R.id.act_data_iv, "field 'actDataIv'");
    // The quoted description only feeds the error message, so it may spell the field differently
    // from the assigned field, as here, without changing what is bound.
    target.optionAcBoxImg = (ImageView) finder.findRequiredView(source, R.id.optionACBoximg, "field 'optionACBoximg'");
    target.optionBcBoxImg = (ImageView) finder.findRequiredView(source, R.id.optionBCBoximg, "field 'optionBCBoximg'");
    target.optionCcBoxImg = (ImageView) finder.findRequiredView(source, R.id.optionCCBoximg, "field 'optionCCBoximg'");
    target.optionDcBoxImg = (ImageView) finder.findRequiredView(source, R.id.optionDCBoximg, "field 'optionDCBoximg'");
    target.optionEcBoxImg = (ImageView) finder.findRequiredView(source, R.id.optionECBoximg, "field 'optionECBoximg'");
    target.optionFcBoxImg = (ImageView) finder.findRequiredView(source, R.id.optionFCBoximg, "field 'optionFCBoximg'");
    target.oldOptionLayout = (LinearLayout) finder.findRequiredView(source, R.id.old_option_layout, "field 'oldOptionLayout'");
    target.scoreText = (TextView) finder.findRequiredView(source, R.id.score, "field 'score'");
    target.scoreLayout = (LinearLayout) finder.findRequiredView(source, R.id.score_layout, "field 'scoreLayout'");
    target.allowMultSwitch = (Switch) finder.findRequiredView(source, R.id.allowMult_switch, "field 'allowMultSwitch'");
    target.optionNumText = (TextView) finder.findRequiredView(source, R.id.optionNum, "field 'optionNum'");
    target.optionNumLayout = (LinearLayout) finder.findRequiredView(source, R.id.optionNum_layout, "field 'optionNumLayout'");
    target.xianshiSwitch = (Switch) finder.findRequiredView(source, R.id.xianshi_switch, "field 'xianshiSwitch'");
    target.xianshiLayout1 = (LinearLayout) finder.findRequiredView(source, R.id.xianshi_layout1, "field 'xianshiLayout1'");
    // xianshiTime is cast to EditText, so the view under this id must be an EditText or a subclass
    // of it, not a plain TextView.
    target.xianshiTime = (EditText) finder.findRequiredView(source, R.id.xianshi_time, "field 'xianshiTime'");
    target.xianshiLayout2 = (LinearLayout) finder.findRequiredView(source, R.id.xianshi_layout2, "field 'xianshiLayout2'");
    target.qiangdaSwitch = (Switch) finder.findRequiredView(source, R.id.qiangda_switch, "field 'qiangdaSwitch'");
    target.qiangdaLayout1 = (LinearLayout) finder.findRequiredView(source, R.id.qiangda_layout1, "field 'qiangdaLayout1'");
    target.qiangdaNum = (TextView) finder.findRequiredView(source, R.id.qiangda_num, "field 'qiangdaNum'");
    target.qiangdaLayout2 = (LinearLayout) finder.findRequiredView(source, R.id.qiangda_layout2, "field 'qiangdaLayout2'");
    target.tupianText = (TextView) finder.findRequiredView(source, R.id.tupian, "field 'tupian'");
    target.wenziText = (TextView) finder.findRequiredView(source, R.id.wenzi, "field 'wenzi'");
    target.datigeshiLayout = (LinearLayout) finder.findRequiredView(source, R.id.datigeshi_layout, "field 'datigeshiLayout'");
    target.fenzuSwitch = (Switch) finder.findRequiredView(source, R.id.fenzu_switch, "field 'fenzuSwitch'");
    target.fenzuLayout = (LinearLayout) finder.findRequiredView(source, R.id.fenzu_layout, "field 'fenzuLayout'");
    target.xiangqingLayout = (LinearLayout) finder.findRequiredView(source, R.id.xiangqing_layout, "field 'xiangqingLayout'");
    target.tijiaoText = (TextView) finder.findRequiredView(source, R.id.tijiao, "field 'tijiao'");
    target.tijiaoLayout = (LinearLayout) finder.findRequiredView(source, R.id.tijiao_layout, "field 'tijiaoLayout'");
    target.fenshuText = (TextView) finder.findRequiredView(source, R.id.fenshu, "field 'fenshu'");
    target.fenshuLayout = (LinearLayout) finder.findRequiredView(source, R.id.fenshu_layout, "field 'fenshuLayout'");
    // For views that also take a click, the field is assigned first and the listener is then
    // attached through that field, so the lookup must have succeeded by that point. The
    // description names both the field and the method.
    target.scoreJian2 = (TextView) finder.findRequiredView(source, R.id.score_jian2, "field 'scoreJian2' and method 'onViewClicked'");
    // Each listener is its own anonymous class that captures target and passes the clicked view on
    // unchanged. onViewClicked therefore receives p0 and must tell the ten bound views apart from
    // that view alone.
    target.scoreJian2.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // score2Text sits between two clickable views but gets no listener; only the views whose
    // description includes "and method" are wired.
    target.score2Text = (TextView) finder.findRequiredView(source, R.id.score2, "field 'score2'");
    target.scoreJia2 = (TextView) finder.findRequiredView(source, R.id.score_jia2, "field 'scoreJia2' and method 'onViewClicked'");
    target.scoreJia2.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.scoreLayout2 = (LinearLayout) finder.findRequiredView(source, R.id.score_layout2, "field 'scoreLayout2'");
    target.allowMultSwitch2 = (Switch) finder.findRequiredView(source, R.id.allowMult_switch2, "field 'allowMultSwitch2'");
    target.allowMultLayout = (LinearLayout) finder.findRequiredView(source, R.id.allowMult_layout, "field 'allowMultLayout'");
    target.optionNumJian2 = (TextView) finder.findRequiredView(source, R.id.optionNum_jian2, "field 'optionNumJian2' and method 'onViewClicked'");
    target.optionNumJian2.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.optionNum2Text = (TextView) finder.findRequiredView(source, R.id.optionNum2, "field 'optionNum2'");
    target.optionNumJia2 = (TextView) finder.findRequiredView(source, R.id.optionNum_jia2, "field 'optionNumJia2' and method 'onViewClicked'");
    target.optionNumJia2.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.optionNumLayout2 = (LinearLayout) finder.findRequiredView(source, R.id.optionNum_layout2, "field 'optionNumLayout2'");
    // tupian2Text and wenzi2Text are also routed to onViewClicked, while tupianText and wenziText
    // above have no listener.
    target.tupian2Text = (TextView) finder.findRequiredView(source, R.id.tupian2, "field 'tupian2' and method 'onViewClicked'");
    target.tupian2Text.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.wenzi2Text = (TextView) finder.findRequiredView(source, R.id.wenzi2, "field 'wenzi2' and method 'onViewClicked'");
    target.wenzi2Text.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.datigeshiLayout2 = (LinearLayout) finder.findRequiredView(source, R.id.datigeshi_layout2, "field 'datigeshiLayout2'");
    target.xianshiSwitch2 = (Switch) finder.findRequiredView(source, R.id.xianshi_switch2, "field 'xianshiSwitch2'");
    target.xianshiLayout3 = (LinearLayout) finder.findRequiredView(source, R.id.xianshi_layout3, "field 'xianshiLayout3'");
    // timeJian2 and timeJia2 are wired to onViewClicked, while xianshiTime2 between them is only
    // looked up here.
    target.timeJian2 = (TextView) finder.findRequiredView(source, R.id.time_jian2, "field 'timeJian2' and method 'onViewClicked'");
    target.timeJian2.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.xianshiTime2 = (EditText) finder.findRequiredView(source, R.id.xianshi_time2, "field 'xianshiTime2'");
    target.timeJia2 = (TextView) finder.findRequiredView(source, R.id.time_jia2, "field 'timeJia2' and method 'onViewClicked'");
    target.timeJia2.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.xianshiLayout4 = (LinearLayout) finder.findRequiredView(source, R.id.xianshi_layout4, "field 'xianshiLayout4'");
    target.qiangdaSwitch2 = (Switch) finder.findRequiredView(source, R.id.qiangda_switch2, "field 'qiangdaSwitch2'");
    target.qiangdaLayout3 = (LinearLayout) finder.findRequiredView(source, R.id.qiangda_layout3, "field 'qiangdaLayout3'");
    target.numJian2 = (TextView) finder.findRequiredView(source, R.id.num_jian2, "field 'numJian2' and method 'onViewClicked'");
    target.numJian2.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.qiangdaNum2 = (TextView) finder.findRequiredView(source, R.id.qiangda_num2, "field 'qiangdaNum2'");
    target.numJia2 = (TextView) finder.findRequiredView(source, R.id.num_jia2, "field 'numJia2' and method 'onViewClicked'");
    target.numJia2.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // From here to the end of inject no more listeners are attached; the remaining views are only
    // looked up and stored.
    target.qiangdaLayout4 = (LinearLayout) finder.findRequiredView(source, R.id.qiangda_layout4, "field 'qiangdaLayout4'");
    target.fenzuSwitch2 = (Switch) finder.findRequiredView(source, R.id.fenzu_switch2, "field 'fenzuSwitch2'");
    target.fenzuLayout2 = (LinearLayout) finder.findRequiredView(source, R.id.fenzu_layout2, "field 'fenzuLayout2'");
    target.allowMultLayout2 = (LinearLayout) finder.findRequiredView(source, R.id.allowMult_layout2, "field 'allowMultLayout2'");
    target.closedLayout = (LinearLayout) finder.findRequiredView(source, R.id.closed_layout, "field 'closedLayout'");
    target.noxiafaLayout = (LinearLayout) finder.findRequiredView(source, R.id.noxiafa_layout, "field 'noxiafaLayout'");
    target.textView4 = (TextView) finder.findRequiredView(source, R.id.textView4, "field 'textView4'");
    // Fields such as allowMultLine are stored without a cast, so any View under these ids
    // satisfies the lookup; only a missing id fails.
    target.allowMultLine = finder.findRequiredView(source, R.id.allowMult_line, "field 'allowMultLine'");
    target.optionNumLine = finder.findRequiredView(source, R.id.optionNum_line, "field 'optionNumLine'");
    target.datigeshiLine = finder.findRequiredView(source, R.id.datigeshi_line, "field 'datigeshiLine'");
    target.xiangqingLine = finder.findRequiredView(source, R.id.xiangqing_line, "field 'xiangqingLine'");
    target.tijiaoLine = finder.findRequiredView(source, R.id.tijiao_line, "field 'tijiaoLine'");
    target.allowMultLine2 = finder.findRequiredView(source, R.id.allowMult_line2, "field 'allowMultLine2'");
    target.optionNumLine2 = finder.findRequiredView(source, R.id.optionNum_line2, "field 'optionNumLine2'");
    target.datigeshiLine2 = finder.findRequiredView(source, R.id.datigeshi_line2, "field 'datigeshiLine2'");
    target.qiangdaLine1 = finder.findRequiredView(source, R.id.qiangda_line1, "field 'qiangdaLine1'");
    target.qiangdaLine2 = finder.findRequiredView(source, R.id.qiangda_line2, "field 'qiangdaLine2'");
    target.qiangdaLine3 = finder.findRequiredView(source, R.id.qiangda_line3, "field 'qiangdaLine3'");
    target.qiangdaLine4 = finder.findRequiredView(source, R.id.qiangda_line4, "field 'qiangdaLine4'");
    target.fenzuLine = finder.findRequiredView(source, R.id.fenzu_line, "field 'fenzuLine'");
    target.optionLine = finder.findRequiredView(source, R.id.option_line, "field 'optionLine'");
    // ziliaoTxt and ziliaoText are bound from two different ids, ziliao_txt and ziliao, so both
    // views must exist in the layout.
    target.ziliaoTxt = (TextView) finder.findRequiredView(source, R.id.ziliao_txt, "field 'ziliaoTxt'");
    target.xinjianText = (TextView) finder.findRequiredView(source, R.id.xinjian, "field 'xinjian'");
    target.jieshuText = (TextView) finder.findRequiredView(source, R.id.jieshu, "field 'jieshu'");
    target.xuanzetiText = (TextView) finder.findRequiredView(source, R.id.xuanzeti, "field 'xuanzeti'");
    target.zhuguantiText = (TextView) finder.findRequiredView(source, R.id.zhuguanti, "field 'zhuguanti'");
    target.ziliaoText = (TextView) finder.findRequiredView(source, R.id.ziliao, "field 'ziliao'");
    // The id type_layout is also bound by the row holder's injector; each lookup runs under its
    // own source.
    target.typeLayout = (LinearLayout) finder.findRequiredView(source, R.id.type_layout, "field 'typeLayout'");
    target.typeLine = finder.findRequiredView(source, R.id.type_line, "field 'typeLine'");
    target.xianshiLine3 = finder.findRequiredView(source, R.id.xianshi_line3, "field 'xianshiLine3'");
    target.xianshiLine4 = finder.findRequiredView(source, R.id.xianshi_line4, "field 'xianshiLine4'");
    target.fenzuLine2 = finder.findRequiredView(source, R.id.fenzu_line2, "field 'fenzuLine2'");
    // timeTitle2 is bound before timeTitle; each lookup is independent, so their order does not
    // change the result.
    target.timeTitle2 = (TextView) finder.findRequiredView(source, R.id.time_title2, "field 'timeTitle2'");
    target.timeTitle = (TextView) finder.findRequiredView(source, R.id.time_title, "field 'timeTitle'");
    target.paperXiangqingLayout = (LinearLayout) finder.findRequiredView(source, R.id.paper_xiangqing_layout, "field 'paperXiangqingLayout'");
    target.paperXiangqingLine = finder.findRequiredView(source, R.id.paper_xiangqing_line, "field 'paperXiangqingLine'");
    target.xianshiLine1 = finder.findRequiredView(source, R.id.xianshi_line1, "field 'xianshiLine1'");
    target.xianshiLine2 = finder.findRequiredView(source, R.id.xianshi_line2, "field 'xianshiLine2'");
  }

  /**
   * Nulls the same 97 fields that inject assigned, in the same order, so the activity holds no
   * view references through these fields afterwards. It does not remove the click listeners from
   * the views themselves. Any access to these fields after reset and before the next inject sees
   * null.
   */
  public static void reset(cn.cyronex.iatt.present.IssuedActivity target) {
    target.imgBack = null;
    target.actTopLayout = null;
    target.actList = null;
    target.dataText = null;
    target.actDataIv = null;
    target.optionAcBoxImg = null;
    target.optionBcBoxImg = null;
    target.optionCcBoxImg = null;
    target.optionDcBoxImg = null;
    target.optionEcBoxImg = null;
    target.optionFcBoxImg = null;
    target.oldOptionLayout = null;
    target.scoreText = null;
    target.scoreLayout = null;
    target.allowMultSwitch = null;
    target.optionNumText = null;
    target.optionNumLayout = null;
    target.xianshiSwitch = null;
    target.xianshiLayout1 = null;
    target.xianshiTime = null;
    target.xianshiLayout2 = null;
    target.qiangdaSwitch = null;
    target.qiangdaLayout1 = null;
    target.qiangdaNum = null;
    target.qiangdaLayout2 = null;
    target.tupianText = null;
    target.wenziText = null;
    target.datigeshiLayout = null;
    target.fenzuSwitch = null;
    target.fenzuLayout = null;
    target.xiangqingLayout = null;
    target.tijiaoText = null;
    target.tijiaoLayout = null;
    target.fenshuText = null;
    target.fenshuLayout = null;
    target.scoreJian2 = null;
    target.score2Text = null;
    target.scoreJia2 = null;
    target.scoreLayout2 = null;
    target.allowMultSwitch2 = null;
    target.allowMultLayout = null;
    target.optionNumJian2 = null;
    target.optionNum2Text = null;
    target.optionNumJia2 = null;
    target.optionNumLayout2 = null;
    target.tupian2Text = null;
    target.wenzi2Text = null;
    target.datigeshiLayout2 = null;
    target.xianshiSwitch2 = null;
    target.xianshiLayout3 = null;
    target.timeJian2 = null;
    target.xianshiTime2 = null;
    target.timeJia2 = null;
    target.xianshiLayout4 = null;
    target.qiangdaSwitch2 = null;
    target.qiangdaLayout3 = null;
    target.numJian2 = null;
    target.qiangdaNum2 = null;
    target.numJia2 = null;
    target.qiangdaLayout4 = null;
    target.fenzuSwitch2 = null;
    target.fenzuLayout2 = null;
    target.allowMultLayout2 = null;
    target.closedLayout = null;
    target.noxiafaLayout = null;
    target.textView4 = null;
    target.allowMultLine = null;
    target.optionNumLine = null;
    target.datigeshiLine = null;
    target.xiangqingLine = null;
    target.tijiaoLine = null;
    target.allowMultLine2 = null;
    target.optionNumLine2 = null;
    target.datigeshiLine2 = null;
    target.qiangdaLine1 = null;
    target.qiangdaLine2 = null;
    target.qiangdaLine3 = null;
    target.qiangdaLine4 = null;
    target.fenzuLine = null;
    target.optionLine = null;
    target.ziliaoTxt = null;
    target.xinjianText = null;
    target.jieshuText = null;
    target.xuanzetiText = null;
    target.zhuguantiText = null;
    target.ziliaoText = null;
    target.typeLayout = null;
    target.typeLine = null;
    target.xianshiLine3 = null;
    target.xianshiLine4 = null;
    target.fenzuLine2 = null;
    target.timeTitle2 = null;
    target.timeTitle = null;
    target.paperXiangqingLayout = null;
    target.paperXiangqingLine = null;
    target.xianshiLine1 = null;
    // This is the last field inject assigns; a field added to inject needs a matching line here,
    // or it keeps its view after reset.
    target.xianshiLine2 = null;
  }
}

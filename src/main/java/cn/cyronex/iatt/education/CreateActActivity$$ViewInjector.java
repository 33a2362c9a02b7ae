/*
 * Connects CreateActActivity to its layout. inject looks up 34 views by id in source through the
 * ButterKnife Finder and stores each in a field of target. It gives 21 of them a click listener
 * that forwards the clicked view to target.onViewClicked. reset sets the same 34 fields back to
 * null. inject must run after the activity's layout is in place, since every lookup is required,
 * and the fields hold views only between inject and reset.
 */
package cn.cyronex.iatt.education;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

/**
 * 按ButterKnife 5生成的格式手写：绑定CreateActActivity的全部@InjectView字段，
 * @OnClick所列的21个控件的点击都交给onViewClicked，由它按id区分。
 */
public class CreateActActivity$$ViewInjector {
  /**
   * source is the object the finder searches in, such as the activity or a root view; target is
   * final because every anonymous listener below captures it.
   */
  public static void inject(ButterKnife.Finder finder, final CreateActActivity target, Object source) {
    // view is reused for each binding that also gets a listener, so it has to be reassigned before
    // each setOnClickListener or the listener would land on the previous view.
    View view;
    // findRequiredView fails with an error carrying this description when the id is absent from
    // source, so a layout lacking any of these ids stops inject at that point instead of leaving a
    // null field.
    view = finder.findRequiredView(source, R.id.shijian, "field 'timeText' and method 'onViewClicked'");
    // The cast throws ClassCastException if the layout puts a different kind of view under this
    // id.
    target.timeText = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          // Each listener hands over the clicked view itself, and all 21 hold the same target, so
          // the views keep the activity reachable for as long as they keep their listeners.
          target.onViewClicked(p0);
        }
      });
    // The submit row is bound and made clickable in the same way; what submitting does is decided
    // entirely in onViewClicked.
    view = finder.findRequiredView(source, R.id.tijiao, "field 'submitLayout' and method 'onViewClicked'");
    target.submitLayout = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // shangshiLine is kept as a plain View with no cast, so any view type under shangshi_line is
    // accepted.
    target.shangshiLine = finder.findRequiredView(source, R.id.shangshi_line, "field 'shangshiLine'");
    // The three data radio buttons and their group get no listener here; any reaction to their
    // checked state has to be registered by the activity itself.
    target.picRadio = (RadioButton) finder.findRequiredView(source, R.id.pic_rb, "field 'picRadio'");
    target.txtRadio = (RadioButton) finder.findRequiredView(source, R.id.txt_rb, "field 'txtRadio'");
    target.otherRadio = (RadioButton) finder.findRequiredView(source, R.id.other_rb, "field 'otherRadio'");
    target.dataGroup = (RadioGroup) finder.findRequiredView(source, R.id.data_rg, "field 'dataGroup'");
    // typeLayout is bound to leixing_layout while typeLayout1 further down is bound to
    // leixing_layout1; both are separate fields that send clicks to the same handler.
    view = finder.findRequiredView(source, R.id.leixing_layout, "field 'typeLayout' and method 'onViewClicked'");
    target.typeLayout = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mingchen_layout, "field 'nameLayout' and method 'onViewClicked'");
    target.nameLayout = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.zhishidian_layout, "field 'pointLayout' and method 'onViewClicked'");
    target.pointLayout = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // methodImg (shangfa_img) and methodLayout (shangfa) are both clickable, so a tap on either
    // reaches onViewClicked with a different view.
    view = finder.findRequiredView(source, R.id.shangfa_img, "field 'methodImg' and method 'onViewClicked'");
    target.methodImg = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.shang_img, "field 'shangImg' and method 'onViewClicked'");
    target.shangImg = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.shijian_img, "field 'timeImg' and method 'onViewClicked'");
    target.timeImg = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // shangshiLayout is bound to shangshi_layout1 and timeLayout to shijian_layout2; the field
    // names don't carry these suffixes, so match by id, not by field name, when editing the
    // layout.
    view = finder.findRequiredView(source, R.id.shangshi_layout1, "field 'shangshiLayout' and method 'onViewClicked'");
    target.shangshiLayout = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.shijian_layout2, "field 'timeLayout' and method 'onViewClicked'");
    target.timeLayout = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // typeText is bound to leixing1 and typeLabel later to leixing; both are clickable TextViews.
    view = finder.findRequiredView(source, R.id.leixing1, "field 'typeText' and method 'onViewClicked'");
    target.typeText = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.leixing_layout1, "field 'typeLayout1' and method 'onViewClicked'");
    target.typeLayout1 = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // meRadio, allRadio and lookGroup use ids ending in 2 and get no listener.
    target.meRadio = (RadioButton) finder.findRequiredView(source, R.id.me_rb2, "field 'meRadio'");
    target.allRadio = (RadioButton) finder.findRequiredView(source, R.id.all_rb2, "field 'allRadio'");
    target.lookGroup = (RadioGroup) finder.findRequiredView(source, R.id.look_rg2, "field 'lookGroup'");
    view = finder.findRequiredView(source, R.id.roll_data, "field 'rollDataImg' and method 'onViewClicked'");
    target.rollDataImg = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // The back image goes through onViewClicked like the other controls, so leaving the screen is
    // handled there.
    view = finder.findRequiredView(source, R.id.img_back, "field 'backImg' and method 'onViewClicked'");
    target.backImg = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // inputNameText and topLayout are only stored; they have no listener.
    target.inputNameText = (TextView) finder.findRequiredView(source, R.id.input_name, "field 'inputNameText'");
    target.topLayout = (RelativeLayout) finder.findRequiredView(source, R.id.top_layout, "field 'topLayout'");
    // dataImg is clickable, while dataEdit just below is only stored for reading and writing text.
    view = finder.findRequiredView(source, R.id.data_img, "field 'dataImg' and method 'onViewClicked'");
    target.dataImg = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    target.dataEdit = (EditText) finder.findRequiredView(source, R.id.data_txt, "field 'dataEdit'");
    target.otherHintText = (TextView) finder.findRequiredView(source, R.id.other_tishi, "field 'otherHintText'");
    view = finder.findRequiredView(source, R.id.leixing, "field 'typeLabel' and method 'onViewClicked'");
    target.typeLabel = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.mingchen, "field 'nameText' and method 'onViewClicked'");
    target.nameText = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.zhishidian, "field 'pointText' and method 'onViewClicked'");
    target.pointText = (TextView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    // contentLine, like shangshiLine, is stored as a plain View without a cast.
    target.contentLine = finder.findRequiredView(source, R.id.neirong_line, "field 'contentLine'");
    // contentLayout is bound to the neirong id itself, with no _layout suffix.
    view = finder.findRequiredView(source, R.id.neirong, "field 'contentLayout' and method 'onViewClicked'");
    target.contentLayout = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.shangfa, "field 'methodLayout' and method 'onViewClicked'");
    target.methodLayout = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.shang, "field 'shangLayout' and method 'onViewClicked'");
    target.shangLayout = (LinearLayout) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View p0
        ) {
          target.onViewClicked(p0);
        }
      });
  }

  /**
   * Clears the fields in the same order inject set them; the listeners set during inject stay on
   * their views and still refer to target.
   */
  public static void reset(CreateActActivity target) {
    target.timeText = null;
    target.submitLayout = null;
    target.shangshiLine = null;
    target.picRadio = null;
    target.txtRadio = null;
    target.otherRadio = null;
    target.dataGroup = null;
    target.typeLayout = null;
    target.nameLayout = null;
    target.pointLayout = null;
    target.methodImg = null;
    target.shangImg = null;
    target.timeImg = null;
    target.shangshiLayout = null;
    target.timeLayout = null;
    target.typeText = null;
    target.typeLayout1 = null;
    target.meRadio = null;
    target.allRadio = null;
    target.lookGroup = null;
    target.rollDataImg = null;
    target.backImg = null;
    target.inputNameText = null;
    target.topLayout = null;
    target.dataImg = null;
    target.dataEdit = null;
    target.otherHintText = null;
    target.typeLabel = null;
    target.nameText = null;
    target.pointText = null;
    target.contentLine = null;
    target.contentLayout = null;
    target.methodLayout = null;
    // After this line every bound field reads null, so the activity must not touch them until
    // inject runs again.
    target.shangLayout = null;
  }
}

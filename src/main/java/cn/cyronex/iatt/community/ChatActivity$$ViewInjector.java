/*
 * Binds the views of a ChatActivity's layout to its fields and sends clicks on five of them (back,
 * more, the voice/text toggle, send and picture choice) to its onViewClicked. inject must run
 * after the activity's layout is set, because every lookup is required and fails when the id is
 * missing. reset sets the same nineteen fields back to null.
 */
package cn.cyronex.iatt.community;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

import com.haibuzou.library.PullToRefreshListView;

public class ChatActivity$$ViewInjector {
  /**
   * The third argument of each findRequiredView call is only the description ButterKnife puts into
   * its error when the view is absent. Each cast must match the layout's real view class, or the
   * assignment throws ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.community.ChatActivity target, Object source) {
    View view;
    // All five click listeners pass the clicked view through unchanged, so onViewClicked tells
    // them apart by view id, not by which listener fired.
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.backButton = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clickedView
        ) {
          target.onViewClicked(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.more, "field 'more' and method 'onViewClicked'");
    target.moreButton = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clickedView
        ) {
          target.onViewClicked(clickedView);
        }
      });
    // Views that only need a reference get no listener: the list, the input box, the record
    // button, the hint layouts and the labels.
    target.chatListView = (PullToRefreshListView) finder.findRequiredView(source, R.id.chat_listView, "field 'chatListView'");
    view = finder.findRequiredView(source, R.id.yuyinwenben_qiehuan, "field 'yuyinwenbenQiehuan' and method 'onViewClicked'");
    target.voiceToggleButton = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clickedView
        ) {
          target.onViewClicked(clickedView);
        }
      });
    target.msgEditText = (EditText) finder.findRequiredView(source, R.id.msg_edittext, "field 'msgEdittext'");
    view = finder.findRequiredView(source, R.id.msg_send, "field 'msgSend' and method 'onViewClicked'");
    target.sendButton = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clickedView
        ) {
          target.onViewClicked(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.choosepic, "field 'choosepic' and method 'onViewClicked'");
    target.choosePicButton = (ImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clickedView
        ) {
          target.onViewClicked(clickedView);
        }
      });
    target.voiceRecordButton = (TextView) finder.findRequiredView(source, R.id.luyin_btn, "field 'luyinBtn'");
    target.msgLayout = (LinearLayout) finder.findRequiredView(source, R.id.msg_layout, "field 'msgLayout'");
    target.voiceVolumeIcon = (ImageView) finder.findRequiredView(source, R.id.imageView1, "field 'imageView1'");
    target.voiceRecordHintLayout = (RelativeLayout) finder.findRequiredView(source, R.id.voice_rcd_hint_rcding, "field 'voiceRcdHintRcding'");
    target.recordPopupLayout = (LinearLayout) finder.findRequiredView(source, R.id.rcChat_popup, "field 'rcChatPopup'");
    target.slideUpHintText = (TextView) finder.findRequiredView(source, R.id.shanghua, "field 'shanghua'");
    target.voiceHintIcon = (ImageView) finder.findRequiredView(source, R.id.imageView2, "field 'imageView2'");
    target.cancelHintText = (TextView) finder.findRequiredView(source, R.id.shanghua2, "field 'shanghua2'");
    target.cancelHintLayout = (RelativeLayout) finder.findRequiredView(source, R.id.cancel_short, "field 'cancelShort'");
    target.teamNameText = (TextView) finder.findRequiredView(source, R.id.team_name, "field 'teamName'");
    target.sendLayout = (LinearLayout) finder.findRequiredView(source, R.id.send_layout, "field 'sendLayout'");
    // moreRedPoint is stored as a plain View with no cast, so any view class in the layout is
    // accepted for this id.
    target.moreRedPoint = finder.findRequiredView(source, R.id.more_red_point, "field 'moreRedPoint'");
  }

  /**
   * Clears the same nineteen fields that inject filled. Listeners set by inject stay on the views
   * themselves, and each still refers to target.
   */
  public static void reset(cn.cyronex.iatt.community.ChatActivity target) {
    target.backButton = null;
    target.moreButton = null;
    target.chatListView = null;
    target.voiceToggleButton = null;
    target.msgEditText = null;
    target.sendButton = null;
    target.choosePicButton = null;
    target.voiceRecordButton = null;
    target.msgLayout = null;
    target.voiceVolumeIcon = null;
    target.voiceRecordHintLayout = null;
    target.recordPopupLayout = null;
    target.slideUpHintText = null;
    target.voiceHintIcon = null;
    target.cancelHintText = null;
    target.cancelHintLayout = null;
    target.teamNameText = null;
    target.sendLayout = null;
    target.moreRedPoint = null;
  }
}

/*
 * Binds the five views of the notice detail screen to NoticeActivity fields, and clears them in
 * reset. Each lookup throws when its id is absent from source.
 */
package cn.cyronex.iatt.community;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class NoticeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.community.NoticeActivity target, Object source) {
    target.noticeTitle = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.notice_title, "field 'noticeTitle'");
    target.createrName = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.creater_name, "field 'createrName'");
    target.noticeTime = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.notice_time, "field 'noticeTime'");
    target.noticeData = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.notice_data, "field 'noticeData'");
    target.imgBack = (ImageView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.img_back, "field 'imgBack'");
  }

  /**
   * Nulls every field set by inject, so the two lists must stay matched.
   */
  public static void reset(cn.cyronex.iatt.community.NoticeActivity target) {
    target.noticeTitle = null;
    target.createrName = null;
    target.noticeTime = null;
    target.noticeData = null;
    target.imgBack = null;
  }
}

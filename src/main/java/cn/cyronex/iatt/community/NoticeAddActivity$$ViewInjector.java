/*
 * Binds the back button, submit button and the title and body inputs of the new-notice form, and
 * clears them in reset. A missing id makes inject throw.
 */
package cn.cyronex.iatt.community;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class NoticeAddActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.community.NoticeAddActivity target, Object source) {
    target.imgBack = (ImageView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.img_back, "field 'imgBack'");
    target.addNoticeButton = (TextView) finder.findRequiredView(source, cn.cyronex.iatt.R.id.add_notice, "field 'addNotice'");
    target.titleEdit = (EditText) finder.findRequiredView(source, cn.cyronex.iatt.R.id.title, "field 'title'");
    target.dataEdit = (EditText) finder.findRequiredView(source, cn.cyronex.iatt.R.id.data, "field 'data'");
  }

  /**
   * Nulls the four fields that inject set.
   */
  public static void reset(cn.cyronex.iatt.community.NoticeAddActivity target) {
    target.imgBack = null;
    target.addNoticeButton = null;
    target.titleEdit = null;
    target.dataEdit = null;
  }
}

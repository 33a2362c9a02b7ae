/*
 * Binds CourseCountActivity's view fields to the views with the matching ids in source, and clears
 * them again. inject needs the layout already set, since findRequiredView looks each id up in
 * source and fails when one is absent, using the quoted text to describe the field. reset sets
 * every field back to null so the activity no longer holds its views.
 */
package cn.cyronex.iatt.education;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

public class CourseCountActivity$$ViewInjector {
  /**
   * Each cast assumes that the view with that id is of the cast widget type; a view of another
   * type ends in a ClassCastException.
   */
  public static void inject(ButterKnife.Finder finder, final CourseCountActivity target, Object source) {
    target.imgBack = (ImageView) finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
    target.subjectName = (TextView) finder.findRequiredView(source, R.id.subject_name, "field 'subjectName'");
    target.defenImage = (ImageView) finder.findRequiredView(source, R.id.defenimg, "field 'defenimg'");
    target.hudongImage = (ImageView) finder.findRequiredView(source, R.id.hudongimg, "field 'hudongimg'");
    target.qiandaoImage = (ImageView) finder.findRequiredView(source, R.id.qiandaoimg, "field 'qiandaoimg'");
    target.dafuImage = (ImageView) finder.findRequiredView(source, R.id.dafuimg, "field 'dafuimg'");
    target.defenText = (TextView) finder.findRequiredView(source, R.id.defentxt, "field 'defentxt'");
    target.hudongText = (TextView) finder.findRequiredView(source, R.id.hudongtxt, "field 'hudongtxt'");
    target.qiandaoText = (TextView) finder.findRequiredView(source, R.id.qiandaotxt, "field 'qiandaotxt'");
    target.dafuText = (TextView) finder.findRequiredView(source, R.id.dafutxt, "field 'dafutxt'");
  }

  public static void reset(CourseCountActivity target) {
    target.imgBack = null;
    target.subjectName = null;
    target.defenImage = null;
    target.hudongImage = null;
    target.qiandaoImage = null;
    target.dafuImage = null;
    target.defenText = null;
    target.hudongText = null;
    target.qiandaoText = null;
    target.dafuText = null;
  }
}

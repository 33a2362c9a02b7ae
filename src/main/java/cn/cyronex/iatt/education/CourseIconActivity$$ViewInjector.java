/*
 * Binds CourseIconActivity's back image and routes its clicks to onViewClicked, passing the
 * clicked view along. reset drops that reference again.
 */
package cn.cyronex.iatt.education;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

public class CourseIconActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final CourseIconActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_back, "field 'imgBack' and method 'onViewClicked'");
    target.imgBack = (ImageView) view;
    // target is final so the anonymous listener can call back into it. The activity's switch on
    // the view id then decides what the click does.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View clicked
        ) {
          target.onViewClicked(clicked);
        }
      });
  }

  public static void reset(CourseIconActivity target) {
    target.imgBack = null;
  }
}

/*
 * Binds the list screen's five annotated view fields to views in its inflated layout and clears
 * them again. inject looks up each id through the finder and casts the view to the field's type.
 * findRequiredView fails, naming the field in its message, when an id is absent.
 */
package cn.cyronex.iatt.education;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

public class ActListActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final cn.cyronex.iatt.education.ActListActivity target, Object source) {
        target.imgBack = (ImageView) finder.findRequiredView(source, R.id.img_back, "field 'imgBack'");
        target.subjectName = (TextView) finder.findRequiredView(source, R.id.subject_name, "field 'subjectName'");
        target.lessonActList = (ListView) finder.findRequiredView(source, R.id.act_list, "field 'lessonActList'");
        target.lessonHeader = (LinearLayout) finder.findRequiredView(source, R.id.lesson_header, "field 'lessonHeader'");
        target.allMark = (ImageView) finder.findRequiredView(source, R.id.all_mark, "field 'allMark'");
    }

    /**
     * Clears the same five fields, so the activity no longer holds its views.
     */
    public static void reset(cn.cyronex.iatt.education.ActListActivity target) {
        target.imgBack = null;
        target.subjectName = null;
        target.lessonActList = null;
        target.lessonHeader = null;
        target.allMark = null;
    }
}

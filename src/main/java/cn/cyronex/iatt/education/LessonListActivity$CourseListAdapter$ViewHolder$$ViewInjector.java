/*
 * Binds the row views of a lesson list item to the fields of the adapter's ViewHolder, one view
 * per field, by resource id. inject fills the fields from a row view, and reset clears them again,
 * so a holder's views are only usable between the two calls.
 */
package cn.cyronex.iatt.education;

import android.widget.TextView;

import butterknife.ButterKnife;

import cn.cyronex.iatt.R;

public class LessonListActivity$CourseListAdapter$ViewHolder$$ViewInjector
{
    /**
     * Each lookup goes through ButterKnife's Finder on the given source; a required view that is
     * missing from the row layout makes findRequiredView fail, and the quoted description text is
     * used in that failure message.
     */
    public static void inject(ButterKnife.Finder finder, LessonListActivity.CourseListAdapter.ViewHolder holder, Object source)
    {
        holder.lessonNum = ((TextView)finder.findRequiredView(source, R.id.lesson_num, "field 'lessonNum'"));
        holder.lessonWeek = ((TextView)finder.findRequiredView(source, R.id.lesson_week, "field 'lessonWeek'"));
        holder.lessonDate = ((TextView)finder.findRequiredView(source, R.id.lesson_date, "field 'lessonDate'"));
        holder.markButton = ((TextView)finder.findRequiredView(source, R.id.lesson_py, "field 'lessonPy'"));
        holder.markCount = ((TextView)finder.findRequiredView(source, R.id.lesson_pynum, "field 'lessonPynum'"));
        holder.beforeStatus = ((TextView)finder.findRequiredView(source, R.id.lesson_kq, "field 'lessonKq'"));
        holder.duringStatus = ((TextView)finder.findRequiredView(source, R.id.lesson_kz, "field 'lessonKz'"));
        holder.afterStatus = ((TextView)finder.findRequiredView(source, R.id.lesson_kh, "field 'lessonKh'"));
        holder.signinRate = ((TextView)finder.findRequiredView(source, R.id.qiandao, "field 'qiandao'"));
        holder.scoreRate = ((TextView)finder.findRequiredView(source, R.id.defen, "field 'defen'"));
        holder.replyRate = ((TextView)finder.findRequiredView(source, R.id.dafu, "field 'dafu'"));
    }

    /**
     * Sets every field filled by inject back to null, so the holder no longer refers to the row's
     * views; any later use of those fields before another inject would hit null.
     */
    public static void reset(LessonListActivity.CourseListAdapter.ViewHolder holder)
    {
        holder.lessonNum = null;
        holder.lessonWeek = null;
        holder.lessonDate = null;
        holder.markButton = null;
        holder.markCount = null;
        holder.beforeStatus = null;
        holder.duringStatus = null;
        holder.afterStatus = null;
        holder.signinRate = null;
        holder.scoreRate = null;
        holder.replyRate = null;
    }
}

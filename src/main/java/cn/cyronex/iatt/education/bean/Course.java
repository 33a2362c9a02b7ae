/*
 * Holds one course of a term, built either from a server JSON object or from a row of the local
 * course table, and writes itself back to that table. Its lessons are loaded lazily from the
 * lesson table on the first call to getLesson or getLessons and then cached in one list. addLesson
 * appends to that list, and getLessons sorts and numbers it. Inserts and updates of the course row
 * are keyed by course_id, while equality also needs termId to match. A static field can hold one
 * instance that other code can reach.
 */
package cn.cyronex.iatt.education.bean;

import android.content.ContentValues;
import android.database.Cursor;

import cn.cyronex.iatt.main.utils.EachDBManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 课程
 */
public class Course {
    private String courseId;// 课程id
    private String courseName;// 课程名称
    private String teacherId;// 老师id
    private String teacherName;// 老师姓名
    private String termId;// 学期id
    private String teamId;// 课程的班级id
    /**
     * Null until first loaded. After that it is the cache every lesson method shares, and it is
     * never reloaded, so rows changed in the database by other code are not seen here.
     */
    private List<Lesson> lessons;// 课程的考勤记录
    /**
     * dahu, defen, hudong and qiandao are filled only through their setters. They are never read
     * from JSON or a cursor and never written by save.
     */
    private String dahu;
    private String defen;
    private String hudong;
    private String qiandao;
    /**
     * Stored in the iconIdx column. The JSON constructor leaves it at 0.
     */
    private int iconIdx;

    /**
     * Missing JSON keys become empty strings through optString, and iconIdx stays 0.
     */
    public Course(JSONObject jsonObject, String termId) {
        this.termId = termId;
        courseId = jsonObject.optString("courseId");
        courseName = jsonObject.optString("courseName");
        teacherId = jsonObject.optString("teacherId");
        teacherName = jsonObject.optString("teacherName");
        teamId = jsonObject.optString("teamId");
    }

    /**
     * Reads the same columns that save writes, so a saved course comes back intact except for the
     * four score strings.
     */
    public Course(Cursor cursor) {
        termId = cursor.getString(cursor.getColumnIndex("term_id"));
        courseId = cursor.getString(cursor.getColumnIndex("course_id"));
        courseName = cursor.getString(cursor.getColumnIndex("course_name"));
        teacherId = cursor.getString(cursor.getColumnIndex("teacher_id"));
        teacherName = cursor.getString(cursor.getColumnIndex("teacher_name"));
        iconIdx = cursor.getInt(cursor.getColumnIndex("iconIdx"));
        teamId = cursor.getString(cursor.getColumnIndex("team_id"));
    }

    /**
     * Stores the lesson with a last sync time of 0, then adds it to the cache unless an equal
     * lesson is already there; Lesson.equals decides this by lessonId alone. The cache must
     * already have been loaded by getLesson or getLessons.
     */
    public void addLesson(Lesson lesson, EachDBManager dbManager) {
        lesson.save(dbManager, 0);
        if (!lessons.contains(lesson)) {
            lessons.add(lesson);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two courses match only when both courseId and termId are equal, so the same course id in
        // two terms gives two distinct courses.
        return courseId.equals(((Course) o).getCourseId()) && termId.equals(((Course) o).getTermId());
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getDahu() {
        return dahu;
    }

    public String getDefen() {
        return defen;
    }

    public String getHudong() {
        return hudong;
    }

    public int getIconIdx() {
        return iconIdx;
    }

    public Lesson getLesson(String lessonId, EachDBManager dbManager) {
        Lesson lesson = null;
        // On first use, loads every lesson row of this course in ascending date order. getLessons
        // shares this same cache.
        if (lessons == null) {
            lessons = new ArrayList<Lesson>();
            Cursor cursor = dbManager.rawQuery("lesson", null, "course_id = ?", new String[]{courseId},
                    "date asc", null);
            while (cursor.moveToNext()) {
                lessons.add(new Lesson(cursor));
            }
            cursor.close();
        }
        // Scans the whole list, so if several cached lessons share the id, the last one wins.
        // Returns null when none matches.
        for (int i = 0; i < lessons.size(); i++) {
            if (lessons.get(i).getLessonId().equals(lessonId)) {
                lesson = lessons.get(i);
            }
        }
        return lesson;
    }

    public List<Lesson> getLessons(final EachDBManager dbManager, final Map<Integer, String> periodTimes, int sortType) {
        // Both comparators parse "date + space + period start time" with this pattern, so the
        // values in periodTimes must be in HH:mm form.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Locks this course so that two getLessons calls cannot load or sort the cache at the same
        // time.
        synchronized (this) {
            if (lessons == null) {
                lessons = new ArrayList<Lesson>();
                Cursor cursor = dbManager.rawQuery("lesson", null, "course_id = ?",
                        new String[]{courseId}, "date asc", null);
                while (cursor.moveToNext()) {
                    lessons.add(new Lesson(cursor));
                }
                cursor.close();
            }
            // sortType 1 sorts a shallow copy and leaves the cache in database order, but setNum
            // still changes the shared Lesson objects. Any other value sorts the cache itself.
            if (sortType == 1) {
                List<Lesson> list = (List<Lesson>) ((ArrayList<Lesson>) lessons).clone();
                Collections.sort(list, new Comparator<Lesson>() {
                    @Override
                    public int compare(Lesson lhs, Lesson rhs) {
                        try {
                            // For example, a lesson on date d whose staNum 3 maps to "08:00" is
                            // ordered by "d 08:00". A staNum with no entry in periodTimes gives "d
                            // null", which fails to parse.
                            long leftTime = format.parse(lhs.getDate() + " " + periodTimes.get(lhs.getStaNum())).getTime();
                            long rightTime = format.parse(rhs.getDate() + " " + periodTimes.get(rhs.getStaNum())).getTime();
                            if (leftTime > rightTime) {
                                return 1;
                            } else if (format.parse(lhs.getDate() + " " + periodTimes.get(lhs.getStaNum())).getTime() == format
                                    .parse(rhs.getDate() + " " + periodTimes.get(rhs.getStaNum())).getTime()) {
                                return 0;
                            }
                        } catch (ParseException e) {
                            // When either key fails to parse, the exception is printed and the
                            // pair is reported as lhs before rhs.
                            e.printStackTrace();
                        }
                        return -1;
                    }
                });
                // Numbers the sorted lessons 1 to n, so num follows time order.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setNum(i + 1);
                }
                return list;
            } else {
                Collections.sort(lessons, new Comparator<Lesson>() {
                    @Override
                    public int compare(Lesson lhs, Lesson rhs) {
                        try {
                            long leftTime = format.parse(lhs.getDate() + " " + periodTimes.get(lhs.getStaNum())).getTime();
                            long rightTime = format.parse(rhs.getDate() + " " + periodTimes.get(rhs.getStaNum())).getTime();
                            if (leftTime > rightTime) {
                                return 1;
                            } else if (format.parse(lhs.getDate() + " " + periodTimes.get(lhs.getStaNum())).getTime() == format
                                    .parse(rhs.getDate() + " " + periodTimes.get(rhs.getStaNum())).getTime()) {
                                return 0;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        return -1;
                    }
                });
                for (int i = 0; i < lessons.size(); i++) {
                    lessons.get(i).setNum(i + 1);
                }
                return lessons;
            }

        }
    }

    public String getQiandao() {
        return qiandao;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getTermId() {
        return termId;
    }

    /**
     * Writes every persisted column, passing course_id as the key clause to rawInsert.
     */
    public void save(EachDBManager dbManager) {
        ContentValues values = new ContentValues();
        values.put("term_id", termId);
        values.put("course_id", courseId);
        values.put("course_name", courseName);
        values.put("teacher_id", teacherId);
        values.put("teacher_name", teacherName);
        values.put("iconIdx", iconIdx);
        values.put("team_id", teamId);
        dbManager.rawInsert("course", values, "course_id = ?", new String[]{courseId});
    }

    public void setDahu(String dahu) {
        this.dahu = dahu;
    }

    public void setDefen(String defen) {
        this.defen = defen;
    }

    public void setHudong(String hudong) {
        this.hudong = hudong;
    }

    /**
     * Skips the database write when the index is unchanged. Otherwise it updates memory first and
     * then writes only the iconIdx column.
     */
    public void setIcon(int iconIdx, EachDBManager dbManager) {
        if (this.iconIdx == iconIdx) {
            return;
        }
        this.iconIdx = iconIdx;
        ContentValues values = new ContentValues();
        values.put("iconIdx", iconIdx);
        dbManager.updateTable("course", values, "course_id = ?", new String[]{courseId});
    }

    public void setQiandao(String qiandao) {
        this.qiandao = qiandao;
    }

    /**
     * Refreshes only the name and teacher fields, both in memory and in the row; termId, teamId
     * and iconIdx keep their values. Missing keys overwrite the fields with empty strings.
     */
    public void update(JSONObject jsonObject, EachDBManager dbManager) {
        ContentValues values = new ContentValues();
        courseName = jsonObject.optString("courseName");
        teacherId = jsonObject.optString("teacherId");
        teacherName = jsonObject.optString("teacherName");
        values.put("course_name", courseName);
        values.put("teacher_id", teacherId);
        values.put("teacher_name", teacherName);
        dbManager.updateTable("course", values, "course_id = ?", new String[]{courseId});
    }

    /**
     * Static field for one Course; nothing in this class sets it.
     */
    public static Course current = null;
}

/*
 * Keeps an in-memory cache of one teacher's school data (courses, teams, periods, classrooms,
 * terms and the teacher record) and keeps it in step with JSON sync payloads. init must run first:
 * it sets the static application, context and root path, opens the shared system database, reads
 * the last logged-in teacher from it, then opens that teacher's own database and builds the static
 * instance from it. The getters fill their lists lazily from the user database when a list is null
 * or empty, and build lookup maps from those lists. The update methods parse a payload, write rows
 * and cached objects, record the sync time through Utils.updateTime, and post refreshes to the UI
 * thread through Activity.runOnUiThread, a fragment's static current, or EventBus.
 */
package cn.cyronex.iatt.main.bean;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import cn.cyronex.iatt.community.GroupFragment;
import cn.cyronex.iatt.community.bean.Member;
import cn.cyronex.iatt.community.bean.Team;
import cn.cyronex.iatt.education.PastFragment;
import cn.cyronex.iatt.education.bean.Act;
import cn.cyronex.iatt.education.bean.ClassRoom;
import cn.cyronex.iatt.education.bean.Course;
import cn.cyronex.iatt.education.bean.Lesson;
import cn.cyronex.iatt.education.bean.Period;
import cn.cyronex.iatt.education.bean.SyncTime;
import cn.cyronex.iatt.education.bean.SysConfig;
import cn.cyronex.iatt.education.bean.Term;
import cn.cyronex.iatt.education.utils.DataChangeEvent;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.utils.ComDBHelper;
import cn.cyronex.iatt.main.utils.ComDBManager;
import cn.cyronex.iatt.main.utils.EachDBHelper;
import cn.cyronex.iatt.main.utils.EachDBManager;
import cn.cyronex.iatt.main.utils.Utils;
import cn.cyronex.iatt.own.MemberFragment;
import cn.cyronex.iatt.own.bean.Teacher;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach the data through the static instance; the update methods also go through instance
 * rather than this.
 */
public class DataModule {

    /**
     * Loaded by the constructor only for the viewing term id, and returned as the live list by
     * getAllCourses when the viewing and current terms match.
     */
    private List<Course> courses = new ArrayList<>();
    /**
     * Period id to end time; built from periods on first use and rebuilt directly by updatePeriod.
     */
    private Map<Integer, String> periodEndMap = new HashMap<>();
    private Map<Integer, String> periodStaMap = new HashMap<>();
    /**
     * Loaded by the constructor newest last_readed_msg_time first; getTeams reloads only when this
     * is null, not when it is empty.
     */
    private List<Team> teams = new ArrayList<>();
    /**
     * One list reused by every getTermTeams call, so a list returned earlier changes when the
     * method is called again.
     */
    private List<Team> termTeams = new ArrayList<>();
    /**
     * Classroom id to classroom name; an id seen twice keeps the later name.
     */
    private Map<String, String> classRoomMap = new HashMap<>();
    private List<Period> periods = new ArrayList<>();
    private List<ClassRoom> classRooms = new ArrayList<>();
    private List<Term> terms = new ArrayList<>();
    /**
     * Set by init; if the constructor throws, it keeps its previous value.
     */
    public static DataModule instance;
    private static IatApplication iApp;
    private static Context context;
    private static String rootPath;

    // Loads config, sync times, courses, teams and teacher from the user database
    private DataModule(int tag) {
        // Only the first sysconfig row is read; with no row the app's term ids are left as they
        // are.
        Cursor rawQuery = iApp.getEachDBManager().rawQuery("sysconfig", null, null, null, null, null);
        if (rawQuery.moveToNext()) {
            SysConfig sysConfig = new SysConfig(rawQuery);
            iApp.setSysConfig(sysConfig);

            // tag 1 always takes the stored current term, otherwise only fills in missing ones
            if (tag == 1) {
                iApp.setTermId(sysConfig.getCurrTermId());
                iApp.setCurrTermId(sysConfig.getCurrTermId());
            } else {
                // Term ids already set in the app survive a reload unless tag is 1;
                // Utils.isNoEmpty being false is what lets the stored term fill them.
                if (!Utils.isNoEmpty(iApp.getTermId())) {
                    iApp.setTermId(sysConfig.getCurrTermId());
                }
                if (!Utils.isNoEmpty(iApp.getCurrTermId())) {
                    iApp.setCurrTermId(sysConfig.getCurrTermId());
                }
            }
        }
        rawQuery.close();
        // Every synctime row replaces the app's sync time list, so an empty table leaves an empty
        // list.
        Cursor cursor = iApp.getEachDBManager().rawQuery("synctime", null, null, null, null, null);
        List<SyncTime> syncTimes = new ArrayList<>();
        while (cursor.moveToNext()) {
            syncTimes.add(new SyncTime(cursor));
        }
        iApp.setSyncTimes(syncTimes);
        cursor.close();
        // Courses and teams load only when a viewing term id is set; teams are not filtered by
        // term here, only courses are.
        if (iApp.getTermId() != null) {
            cursor = iApp.getEachDBManager().rawQuery("course", null, "term_id = ?", new String[]{iApp.getTermId()}, null, null);
            while (cursor.moveToNext()) {
                courses.add(new Course(cursor));
            }
            cursor.close();

            cursor = iApp.getEachDBManager().rawQuery("team", null, null, null, "last_readed_msg_time desc", null);
            while (cursor.moveToNext()) {
                teams.add(new Team(cursor));
            }
            cursor.close();
        }
        // Only the first teacher row is used; with none, the app keeps whatever teacher it had.
        cursor = iApp.getEachDBManager().rawQuery("teacher", null, null, null, null, null);
        if (cursor.moveToNext()) {
            iApp.setTeacher(new Teacher(cursor));
        }
        cursor.close();


    }

    //创建对象
    public static void init(String rp, IatApplication app, Context ctx, int tag) {
        // The statics must be set before the two database steps below, because both read iApp,
        // context and rootPath.
        iApp = app;
        context = ctx;
        rootPath = rp;
        // Tag 1 forgets the last login and drops both managers, so initSysDB reopens the system
        // database and rereads the last login, and initUserDb then opens a fresh user database.
        if (tag == 1) {
            iApp.setLastTeaId(null);
            iApp.setLastTeaPwd(null);
            if (iApp.getEachDBManager() != null) {
                iApp.getEachDBManager().closeDatabase();
            }
            iApp.setComDBManager(null);
            iApp.setEachDBManager(null);
        }
        // The system database goes first because the user database path depends on the last
        // teacher id it reads.
        initSysDB();
        initUserDb(rootPath, tag);
        try {
            // An exception here, for example from a missing table, is only printed.
            instance = new DataModule(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initSysDB() {
        try {
            //创建系统数据库
            if (iApp.getComDBManager() == null) {
                ComDBHelper comDbHelper = new ComDBHelper(context);
                comDbHelper.createDataBase();
                iApp.setComDBManager(ComDBManager.getInstance(comDbHelper));
            }

            // Reads the id and password from the first user row marked isLastLogin = 1; with no
            // such row the last login stays as it was.
            Cursor rawQuery = iApp.getComDBManager().rawQuery("user", new String[]{"teacher_id", "teacher_pwd"}, "isLastLogin = ?", new String[]{"1"}, null, null);
            if (rawQuery != null) {
                if (rawQuery.moveToNext()) {
                    iApp.setLastTeaId(rawQuery.getString(0));
                    iApp.setLastTeaPwd(rawQuery.getString(1));
                }
                rawQuery.close();
            }

            // The school address comes from the first sysconfig row of the system database.
            rawQuery = iApp.getComDBManager().rawQuery("sysconfig", new String[]{"school_ip"}, null, null, null, null);
            if (rawQuery != null) {
                if (rawQuery.moveToNext()) {
                    iApp.setSchoolIp(rawQuery.getString(0));
                }
                rawQuery.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //初始化登录用户数据库
    private static void initUserDb(String rootPath, int tag) {
        try {
            // With a last teacher id the user data sits in its own folder, e.g. root "/r" and id
            // "T01" give "/r/T01".
            if (Utils.isNoEmpty(iApp.getLastTeaId())) {
                String userDataPath = rootPath + "/" + iApp.getLastTeaId();
                iApp.setUserDataPath(userDataPath);
                // An open user database is kept unless tag is 1.
                if (iApp.getEachDBManager() != null && tag != 1) {
                    return;
                }
                EachDBHelper eachDbHelper = new EachDBHelper(context, userDataPath);
                eachDbHelper.createDataBase();
                iApp.setEachDBManager(EachDBManager.getInstance(eachDbHelper));
            } else {
                // With no last login the root path itself holds the user data, and any manager
                // already open is kept.
                iApp.setUserDataPath(rootPath);
                if (iApp.getEachDBManager() == null) {
                    EachDBHelper eachDbHelper = new EachDBHelper(context, rootPath);
                    eachDbHelper.createDataBase();
                    iApp.setEachDBManager(EachDBManager.getInstance(eachDbHelper));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The course is always saved, but added to the cache only when the list does not already
     * contain an equal course.
     */
    public void addCourse(Course course, EachDBManager db) {
        course.save(db);
        if (!courses.contains(course)) {
            courses.add(course);
        }
    }

    public void addTeam(Team team) {
        // A null list is first loaded from the database, then the team is appended.
        if (teams == null) {
            getTeams();
        }
        teams.add(team);
    }

    /**
     * Returns the current term's courses: the cached list itself when the viewing term is the
     * current term, otherwise a fresh list read from db, which is empty when no current term is
     * set.
     */
    public List<Course> getAllCourses(EachDBManager db) {
        if (Utils.isNoEmpty(iApp.getTermId()) && Utils.isNoEmpty(iApp.getCurrTermId())) {
            if (iApp.getTermId().equals(iApp.getCurrTermId())) {
                return courses;
            }
        }
        List<Course> resualt = new ArrayList<>();
        if (Utils.isNoEmpty(iApp.getCurrTermId())) {
            Cursor cursor = db.rawQuery("course", null, "term_id = ?", new String[]{iApp.getCurrTermId()}, null, null);
            while (cursor.moveToNext()) {
                resualt.add(new Course(cursor));
            }
            cursor.close();
        }
        return resualt;
    }

    /**
     * Always queries db; the result is empty when no current term id is set.
     */
    public List<Lesson> getAllLessons(EachDBManager db) {
        List<Lesson> resualt = new ArrayList<>();
        if (Utils.isNoEmpty(iApp.getCurrTermId())) {
            Cursor cursor = db.rawQuery("lesson", null, "term_id = ?", new String[]{iApp.getCurrTermId()}, null, null);
            while (cursor.moveToNext()) {
                resualt.add(new Lesson(cursor));
            }
            cursor.close();
        }
        return resualt;

    }

    public Map<String, String> getClassRoomMap() {
        // Rebuilt whenever the map is empty, so with an empty classroom table the rebuild runs on
        // every call.
        if (classRoomMap == null || classRoomMap.size() <= 0) {
            classRoomMap = new HashMap<>();
            if (classRooms == null || classRooms.size() <= 0) {
                getClassRooms();
            }
            for (int i = 0; i < classRooms.size(); i++) {
                classRoomMap.put(classRooms.get(i).getClassRoomId(), classRooms.get(i).getClassRoomName());
            }
        }
        return classRoomMap;
    }

    public List<ClassRoom> getClassRooms() {
        // The table is read again on each call while the cache is null or empty.
        if (classRooms == null || classRooms.size() <= 0) {
            classRooms = new ArrayList<>();
            Cursor cursor = iApp.getEachDBManager().rawQuery("classroom", null, null, null, null, null);
            while (cursor.moveToNext()) {
                classRooms.add(new ClassRoom(cursor));
            }
            cursor.close();
        }
        return classRooms;
    }

    public Course getCourse(String courseId) {
        Course course = null;
        // A null id skips the loop and returns null; with several equal ids the last match wins.
        for (int i = 0; courseId != null && i < courses.size(); i++) {
            if (courses.get(i).getCourseId().equals(courseId)) {
                course = courses.get(i);
            }
        }
        return course;
    }

    public int getCourseIcon(String courseId) {
        Course course = getCourse(courseId);
        // 0 is returned for an unknown or null course id.
        return course == null ? 0 : course.getIconIdx();
    }

    public List<Course> getCourses() {
        return courses;
    }

    public Map<Integer, String> getPeriodEndMap() {
        // Built from periods on first use, mapping each period id to its end time.
        if (periodEndMap == null || periodEndMap.size() <= 0) {
            periodEndMap = new HashMap<>();
            if (periods == null || periods.size() <= 0) {
                getPeriods();
            }
            for (int i = 0; i < periods.size(); i++) {
                periodEndMap.put(periods.get(i).getPeriodId(), periods.get(i).getEndTime());
            }
        }
        return periodEndMap;
    }

    public Map<Integer, String> getPeriodStaMap() {
        // Same lazy build as getPeriodEndMap, but with start times.
        if (periodStaMap == null || periodStaMap.size() <= 0) {
            periodStaMap = new HashMap<>();
            if (periods == null || periods.size() <= 0) {
                getPeriods();
            }
            for (int i = 0; i < periods.size(); i++) {
                periodStaMap.put(periods.get(i).getPeriodId(), periods.get(i).getStartTime());
            }
        }
        return periodStaMap;
    }

    public List<Period> getPeriods() {
        // Loaded from the period table while the cache is null or empty.
        if (periods == null || periods.size() <= 0) {
            periods = new ArrayList<>();
            Cursor cursor = iApp.getEachDBManager().rawQuery("period", null, null, null, null, null);
            while (cursor.moveToNext()) {
                periods.add(new Period(cursor));
            }
            cursor.close();
        }
        // The list is sorted by ascending period id on every call, cached or not: ids 3 and 1
        // compare as 1, so period 1 comes first.
        Collections.sort(periods, new Comparator<Period>() {
            @Override
            public int compare(Period lhs, Period rhs) {
                if (lhs.getPeriodId() > rhs.getPeriodId()) {
                    return 1;
                } else if (lhs.getPeriodId() == rhs.getPeriodId()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        return periods;
    }

    public Team getTeam(String teamId) {
        // The list is loaded from the database only when it is null.
        if (teams == null) {
            getTeams();
        }
        Team team = null;
        // Scans every team, so with duplicate ids the last match wins; a null teamId matches
        // nothing and gives null.
        for (int i = 0; i < teams.size(); i++) {
            if (teams.get(i).getTeamId().equals(teamId)) {
                team = teams.get(i);
            }
        }
        return team;
    }

    public List<Team> getTeams() {
        // Only a null list triggers loading, and unlike the constructor this load is unordered.
        if (teams == null) {
            teams = new ArrayList<>();
            Cursor rawQuery = iApp.getEachDBManager().rawQuery("team", null, null, null, null, null);
            while (rawQuery.moveToNext()) {
                teams.add(new Team(rawQuery));
            }
            rawQuery.close();
        }
        return teams;
    }

    public Term getTerm(EachDBManager db, String termId) {
        // The terms cache is loaded from the given database only when it is null or empty.
        // Otherwise the cached list is searched as it is, and the last match wins.
        if (terms == null || terms.size() <= 0) {
            terms = new ArrayList<>();
            Cursor cursor = db.rawQuery("term", null, null, null, null, null);
            while (cursor.moveToNext()) {
                terms.add(new Term(cursor));
            }
            cursor.close();
        }
        Term term = null;
        for (int i = 0; i < terms.size(); i++) {
            if (terms.get(i).getTermId().equals(termId)) {
                term = terms.get(i);
            }
        }
        return term;

    }

    /**
     * Holds the viewing term's teams, plus the CLAZZ teams when that term is the current one; e.g.
     * with teams of T2, T1 and CLAZZ, asking for T2 while T2 is current gives the T2 team then the
     * CLAZZ team, while T1 is current only the T2 team. A null termId gives an empty list.
     */
    public List<Team> getTermTeams(String termId) {
        if (termTeams == null) {
            termTeams = new ArrayList<>();
        } else {
            termTeams.clear();
        }
        if (teams == null) {
            getTeams();
        }
        if (termId != null) {
            for (int i = 0; i < teams.size(); i++) {
                if (teams.get(i).getTermId().equals(termId)) {
                    termTeams.add(teams.get(i));
                }
            }
        }
        // Class teams belong to the current term
        if (termId != null && iApp.getCurrTermId() != null) {
            if (termId.equals(iApp.getCurrTermId())) {
                for (int i = 0; i < teams.size(); i++) {
                    if (teams.get(i).getTermId().equals("CLAZZ")) {
                        termTeams.add(teams.get(i));
                    }
                }
            }
        }
        return termTeams;
    }

    public List<Term> getTerms() {
        // This shares the cache with getTerm but reads through the application's user database
        // manager.
        if (terms == null || terms.size() <= 0) {
            terms = new ArrayList<>();
            Cursor cursor = iApp.getEachDBManager().rawQuery("term", null, null, null, null, null);
            while (cursor.moveToNext()) {
                terms.add(new Term(cursor));
            }
            cursor.close();
        }

        // Sorted by ascending start date on every call, so the last element is the term that
        // starts latest.
        Collections.sort(terms, new Comparator<Term>() {
            @Override
            public int compare(Term i, Term j) {
                if (i.getTermStaDate() > j.getTermStaDate()) {
                    return 1;
                } else if (i.getTermStaDate() == j.getTermStaDate()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        return terms;
    }

    /**
     * Picks the current term from the cached terms and stores it; the cache must hold at least one
     * term, as the fallback reads its last element.
     */
    public void setTerm() {
        // Sorting first makes the scan below find the earliest-starting match and makes the
        // fallback the latest-starting term.
        Collections.sort(terms, new Comparator<Term>() {
            @Override
            public int compare(Term i, Term j) {
                if (i.getTermStaDate() > j.getTermStaDate()) {
                    return 1;
                } else if (i.getTermStaDate() == j.getTermStaDate()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        Term currTerm = null;
        long currTime = System.currentTimeMillis();
        for (int i = 0; i < terms.size(); i++) {
            // Both ends are inclusive: for terms 100 to 150 and 200 to 300, time 250 picks the
            // second, while 170 matches neither and falls back to the term starting at 200.
            if (currTime >= terms.get(i).getTermStaDate() && currTime <= terms.get(i).getTermEndDate()) {
                currTerm = terms.get(i);
                break;
            }
        }
        // Fall back to the latest term
        if (currTerm == null) {
            currTerm = terms.get(terms.size() - 1);
        }
        if (currTerm != null) {
            //设置当前学期
            ContentValues values = new ContentValues();
            values.put("curr_term_id", currTerm.getTermId());
            // No where clause is given, so the id is written to every sysconfig row.
            iApp.getEachDBManager().updateTable("sysconfig", values, null, null);
            // The viewing term is set only when empty, so a term the user is browsing is kept,
            // while the current term is always replaced.
            if (!Utils.isNoEmpty(iApp.getTermId())) {
                iApp.setTermId(currTerm.getTermId());
            }
            iApp.setCurrTermId(currTerm.getTermId());
        }
    }

    /**
     * info must hold an acts array; each act is matched by act_id within the lesson, added when
     * new or updated in place otherwise.
     */
    public void updateAct(String info, Lesson lesson, final Activity act, String msgId) throws JSONException {
        JSONObject jsonObject = new JSONObject(info);
        JSONArray acts = jsonObject.optJSONArray("acts");
        for (int i = 0; acts.length() > 0 && i < acts.length(); i++) {
            JSONObject actJson;
            actJson = acts.optJSONObject(i);
            Act storedAct = lesson.getAct(iApp.getEachDBManager(), actJson.optString("act_id"));
            if (storedAct == null) {
                lesson.addAct(new Act(actJson, lesson.getLessonId()), iApp.getEachDBManager(), actJson);
            } else if (storedAct != null) {
                storedAct.updateCenterAct(actJson, iApp.getEachDBManager());
            }
        }
        // The lesson's sync time is recorded even when the array is empty; a missing
        // last_sync_time stores 0.
        lesson.setLastSyncTime(iApp.getEachDBManager(), jsonObject.optLong("last_sync_time"));
        // Event 7 is posted only when acts arrived, and on the UI thread.
        if (acts.length() > 0) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new DataChangeEvent(7));
                }
            });
        }
    }

    public void updateClassroom(String info, Activity act) throws JSONException {
        JSONObject jsonObject = new JSONObject(info);
        // The cache is emptied even when the payload brings no classrooms; the table is then kept,
        // and the next getClassRooms reads it back.
        if (classRooms != null) {
            classRooms.clear();
        } else {
            classRooms = new ArrayList<>();
        }
        if (jsonObject.optJSONArray("classrooms").length() > 0) {
            // A non-empty list replaces the whole classroom table rather than merging.
            iApp.getEachDBManager().deleteTable("classroom", null, null);

            JSONArray jsonArray = jsonObject.optJSONArray("classrooms");
            JSONObject temObj;
            for (int i = 0; i < jsonArray.length(); i++) {
                temObj = jsonArray.optJSONObject(i);
                ClassRoom classroom = new ClassRoom(temObj);
                classroom.save(iApp.getEachDBManager());
                classRooms.add(classroom);
            }
            // The name map is rebuilt from the new list on its next use.
            classRoomMap.clear();
            if (PastFragment.current != null) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PastFragment.current.refresh();
                    }
                });
            }
        }
        // The sync time is stored under type 1 and key "common" whether or not anything changed.
        Utils.updateTime(iApp, 1, "common", jsonObject.optLong("last_sync_time"));
    }

    public void updateCourse(String info, final Activity act) throws JSONException {
        JSONObject jsonObject = new JSONObject(info);
        // This local array hides the courses field; the cache is reached through instance.
        JSONArray courses = jsonObject.optJSONArray("courses");
        JSONObject course;
        for (int i = 0; courses.length() > 0 && i < courses.length(); i++) {
            course = courses.optJSONObject(i);
            // Courses are matched by courseId; new ones are tagged with the viewing term id.
            if (instance.getCourse(course.optString("courseId")) == null) {
                Course newCourse = new Course(course, iApp.getTermId());
                instance.addCourse(newCourse, iApp.getEachDBManager());
            } else {
                instance.getCourse(course.optString("courseId")).update(course, iApp.getEachDBManager());
            }
        }
        if (courses.length() > 0) {
            // The past view is refreshed only when the synced term is the current term and the
            // fragment exists.
            if (iApp.getTermId().equals(iApp.getCurrTermId())) {
                if (PastFragment.current != null) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PastFragment.current.refresh();
                            PastFragment.current.statRefresh();
                        }
                    });
                }
            }

        }
        // Course sync time is kept per viewing term under type 2.
        Utils.updateTime(iApp, 2, iApp.getTermId(), jsonObject.optLong("last_sync_time"));
    }


    public void updateLesson(String info, final Activity act) throws
            JSONException {
        Course course;
        Lesson lesson;
        JSONObject jsonObject = new JSONObject(info);
        JSONArray lessons = jsonObject.optJSONArray("lessons");
        JSONObject temObj;
        for (int i = 0; lessons.length() > 0 && i < lessons.length(); i++) {
            temObj = lessons.optJSONObject(i);
            // A lesson whose course is cached is stored under that course's term; otherwise it is
            // saved alone with the viewing term and a last sync time of 0.
            course = instance.getCourse(temObj.optString("course_id"));
            if (course != null) {
                lesson = course.getLesson(temObj.optString("lessonId"), iApp.getEachDBManager());
                if (lesson == null) {
                    course.addLesson(new Lesson(temObj, course.getTermId()), iApp.getEachDBManager());
                } else {
                    lesson.update(iApp.getEachDBManager(), temObj);
                }
            } else {
                Lesson newLesson = new Lesson(temObj, iApp.getTermId());
                newLesson.save(iApp.getEachDBManager(), 0L);
            }

        }
        // Mark the listed lessons as updated
        JSONArray updates = jsonObject.optJSONArray("updates");
        // For each id in updates, the lesson's course is read from the lesson table, and the
        // lesson is added once to the app's updates list and flagged 1.
        for (int i = 0; updates.length() > 0 && i < updates.length(); i++) {
            temObj = updates.optJSONObject(i);
            Cursor rawQuery = iApp.getEachDBManager().rawQuery("lesson", new String[]{"course_id"}, "lesson_id = ?", new String[]{temObj.optString("lessonId")}, null, null);
            // A lesson whose course is not in the cached list is passed over, because getCourse
            // returns null for an unknown id.
            if (rawQuery.moveToNext() && instance.getCourse(rawQuery.getString(0)) != null) {
                lesson = instance.getCourse(rawQuery.getString(0)).getLesson(temObj.optString
                        ("lessonId"), iApp.getEachDBManager());
                if (!iApp.getUpdates().contains(lesson)) {
                    iApp.getUpdates().add(lesson);
                }
                lesson.setUpdate(iApp.getEachDBManager(), 1);
            }
            rawQuery.close();
        }
        // The refresh and event 6 follow only when lessons arrived and the viewing term is the
        // current term.
        if (lessons.length() > 0) {
            if (iApp.getCurrTermId().equals(iApp.getTermId())) {
                if (PastFragment.current != null) {
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PastFragment.current.refresh();
                            PastFragment.current.statRefresh();
                            EventBus.getDefault().post(new DataChangeEvent(6));
                        }
                    });
                }
            }
        }


        // Lesson sync time is kept per viewing term under type 6.
        Utils.updateTime(iApp, 6, iApp.getTermId(), jsonObject.optLong("last_sync_time"));
    }

    public void updatePeriod(String info, final Activity act) throws JSONException {
        JSONObject jsonObject = new JSONObject(info);
        // An empty periods array leaves cache, table and maps untouched; only the sync time is
        // stored.
        if (jsonObject.optJSONArray("periods").length() > 0) {
            if (periods != null) {
                periods.clear();
            } else {
                periods = new ArrayList<>();
            }
            // The table is replaced as a whole, mirroring the cache reset above.
            iApp.getEachDBManager().deleteTable("period", null, null);
            // This local array hides the periods field, which is why the cache is reached as
            // this.periods below.
            JSONArray periods = jsonObject.optJSONArray("periods");
            JSONObject period;
            for (int i = 0; i < periods.length(); i++) {
                period = periods.optJSONObject(i);
                Period newPeriod = new Period(period);
                newPeriod.save(iApp.getEachDBManager());
                this.periods.add(newPeriod);
            }
            //更新节次界面
            if (PastFragment.current != null) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PastFragment.current.refresh();
                    }
                });

            }
            // Sorted by period id here so that later getPeriods calls and the maps see the same
            // order.
            Collections.sort(this.periods, new Comparator<Period>() {
                @Override
                public int compare(Period lhs, Period rhs) {
                    if (lhs.getPeriodId() > rhs.getPeriodId()) {
                        return 1;
                    } else if (lhs.getPeriodId() == rhs.getPeriodId()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
            if (periodEndMap != null) {
                periodEndMap.clear();
            } else {
                periodEndMap = new HashMap<>();
            }
            if (periodStaMap != null) {
                periodStaMap.clear();
            } else {
                periodStaMap = new HashMap<>();
            }
            // Both maps are rebuilt directly from the new list, so their getters do not rebuild
            // them.
            for (int i = 0; i < this.periods.size(); i++) {
                periodStaMap.put(this.periods.get(i).getPeriodId(), this.periods.get(i).getStartTime());
                periodEndMap.put(this.periods.get(i).getPeriodId(), this.periods.get(i).getEndTime());
            }
        }
        // Period sync time is stored under type 3 and key "common".
        Utils.updateTime(iApp, 3, "common", jsonObject.optLong("last_sync_time"));

    }

    public void updateTeacher(String info, final Activity act) throws JSONException {
        JSONObject jsonObject = new JSONObject(info);
        // The payload replaces the teacher as a whole in the database and the app; no sync time is
        // recorded.
        Teacher teacher = new Teacher(jsonObject);
        teacher.save(iApp.getEachDBManager());
        iApp.setTeacher(teacher);
        if (MemberFragment.current != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MemberFragment.current.initData();
                }
            });
        }
    }

    /**
     * Only the first cached team with the same id is changed; a team that is not cached is
     * ignored.
     */
    public void updateTeam(EachDBManager db, Team team) {
        for (int i = 0; i < teams.size(); i++) {
            if (teams.get(i).getTeamId().equals(team.getTeamId())) {
                // Drop the cached head image so it is fetched again
                File headFile = new File(iApp.getUserDataPath() + "/" + teams.get(i).getTeamId() + "/" + teams.get(i).getHeadUrl() + ".jpg");
                if (headFile.exists()) {
                    headFile.delete();
                }
                teams.get(i).update(db, team);
                break;
            }
        }
    }

    public void updateTeam(String info, final Activity act) throws JSONException {
        JSONObject jsonObject = new JSONObject(info);
        if (jsonObject.has("teams")) {
            if (jsonObject.optJSONArray("teams").length() > 0) {
                JSONArray jsonArray = jsonObject.optJSONArray("teams");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject temObj = jsonArray.optJSONObject(i);
                    Team team = new Team(temObj);
                    // Existence is checked with the Team class's own equality; known teams are
                    // updated in place, new ones saved and appended.
                    if (instance.getTeams().contains(team)) {
                        instance.updateTeam(iApp.getEachDBManager(), team);
                    } else {
                        team.save(iApp.getEachDBManager());
                        instance.addTeam(team);
                    }
                }
            }
        }
        if (jsonObject.has("members")) {
            String status;
            if (jsonObject.optJSONArray("members").length() > 0) {
                JSONArray jsonArray = jsonObject.optJSONArray("members");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject temObj = jsonArray.optJSONObject(i);
                    status = temObj.optString("statusId");
                    Member member = new Member(temObj);
                    Team currTeam = instance.getTeam(member.getTeamId());
                    if (currTeam != null) {
                        // Only statusId "NORMAL" adds or updates a member; any other status
                        // removes it, and members of teams not in the cache are skipped.
                        if (status.equals("NORMAL")) {
                            currTeam.addUpdateMember(member, iApp.getEachDBManager(), iApp);
                        } else {
                            currTeam.delMember(member, iApp.getEachDBManager(), iApp);
                        }
                    }
                }
            }
        }

        // The group view refresh is posted after every call, and the fragment is checked only when
        // the task runs.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (GroupFragment.current != null) {
                    GroupFragment.current.teamRefresh();
                }
            }
        });
    }


    public void updateTerm(String info, final Activity act) throws JSONException {
        JSONObject jsonObject = new JSONObject(info);
        // An empty terms array keeps cache and table; only the sync time is stored.
        if (jsonObject.optJSONArray("terms").length() > 0) {
            if (terms != null) {
                terms.clear();
            } else {
                terms = new ArrayList<>();
            }
            iApp.getEachDBManager().deleteTable("term", null, null);
            // This local array hides the terms field, so the cache is reached as this.terms.
            JSONArray terms = jsonObject.optJSONArray("terms");
            JSONObject term;
            for (int i = 0; i < terms.length(); i++) {
                term = terms.optJSONObject(i);
                Term newTerm = new Term(term);
                newTerm.save(iApp.getEachDBManager());
                this.terms.add(newTerm);
            }
            // Runs after the cache is refilled from a non-empty array, so setTerm always has a
            // last term to fall back on.
            setTerm();
            if (PastFragment.current != null) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PastFragment.current.refresh();
                    }
                });
            }
            if (GroupFragment.current != null) {
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GroupFragment.current.refresh();
                    }
                });
            }
        }
        // Term sync time is stored under type 5 and key "common".
        Utils.updateTime(iApp, 5, "common", jsonObject.optLong("last_sync_time"));
    }

}

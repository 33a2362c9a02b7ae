/*
 * Stand-in for the school server (stubs/server): the endpoints of the Past tab's statistics, students and sign-in,
 * answered from the store. Tables (seeded from stubs/data/school/education.json), rows in the app's JSON form:
 *   student {studentId, studentNo, truename, nickname, headUrl, department, courses: [courseId...]}
 *   signin  {lessonId, studentId, signType 0-7, signTime ms | signAt "HH:mm" on the lesson's day}
 *   answer  {answerId, act_id, content_id, studentId, data_type, data, gotScore (points), createTime, markTime (0 =
 *            not marked yet), marks}
 * A question is a choice (content_type 2) or subjective (3) content of a released act (seq_num >= 0; -1 未下发,
 * -2 未发布), or such an item of a released paper (4). Rates are fractions over the course's students:
 * answers / (questions x students), points got / (points x students), students present (sign types 1, 2, 5, 6, 7)
 * / students, students with an answer / students; a course adds its lessons up (sign-in over the lessons begun by
 * today, interaction over the lessons with questions). Unmarked subjective answers are the marking counts.
 */
package stub.school;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EducationRoutes {
    /** sign types of a student present in class: 已签到, 老师代签, 迟到, 早退, 迟到并早退 */
    static final Set<Integer> PRESENT = new HashSet<>(Arrays.asList(1, 2, 5, 6, 7));

    public static void register(SchoolServer s) {
        s.route("/teacher/statCourse", EducationRoutes::statCourse);
        s.route("/teacher/statLesson", EducationRoutes::statLesson);
        s.route("/teacher/statAct", EducationRoutes::statAct);
        s.route("/teacher/release", EducationRoutes::release);
        s.route("/teacher/getStudent", EducationRoutes::getStudent);
        s.route("/teacher/getLessonStudent", EducationRoutes::getLessonStudent);
        s.route("/teacher/getStudentSignin", EducationRoutes::getStudentSignin);
        s.route("/teacher/setSignin", EducationRoutes::setSignin);
        s.route("/teacher/statPaperStudent", EducationRoutes::statPaperStudent);
    }

    /** a question: a choice or subjective content of a released act */
    static class Question {
        String actId, contentId, type, phase;
        int score;
        List<JSONObject> answers;
    }

    static double rate(double part, double whole) {
        return whole == 0 ? 0 : part / whole;
    }

    /** the students of a course */
    static List<JSONObject> courseStudents(Call call, String courseId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject st : call.store.table("student")) {
            JSONArray courses = st.optJSONArray("courses");
            for (int i = 0; courses != null && i < courses.length(); i++) {
                if (courseId.equals(courses.optString(i))) {
                    out.add(st);
                }
            }
        }
        return out;
    }

    static boolean begun(JSONObject lesson) {
        return lesson.optString("date").compareTo(String.format("%tY-%<tm-%<td", Calendar.getInstance())) <= 0;
    }

    static void addQuestion(Store store, List<Question> out, String actId, String phase, JSONObject content) {
        String type = content.optString("content_type");
        if (type.equals("4")) {
            JSONArray items = content.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                addQuestion(store, out, actId, phase, items.optJSONObject(i));
            }
        } else if (type.equals("2") || type.equals("3")) {
            Question q = new Question();
            q.actId = actId;
            q.contentId = content.optString("content_id");
            q.type = type;
            q.phase = phase;
            q.score = content.optInt("score");
            q.answers = store.findAll("answer", "content_id", q.contentId);
            out.add(q);
        }
    }

    /** the questions of a lesson's released acts, or of one act when actId is given */
    static List<Question> questions(Store store, String lessonId, String actId) {
        List<Question> out = new ArrayList<>();
        for (JSONObject act : store.findAll("act", "lessonId", lessonId)) {
            if (act.optInt("seq_num") >= 0 && (actId == null || actId.equals(act.optString("act_id")))) {
                addQuestion(store, out, act.optString("act_id"), act.optString("act_type"), act);
            }
        }
        return out;
    }

    static JSONObject signin(Store store, String lessonId, String studentId) {
        for (JSONObject row : store.findAll("signin", "lessonId", lessonId)) {
            if (studentId.equals(row.optString("studentId"))) {
                return row;
            }
        }
        return null;
    }

    /** the stored time, or the lesson's day at the seeded "signAt" */
    static long signTime(Store store, JSONObject signin) {
        if (signin.has("signTime") || !signin.has("signAt")) {
            return signin.optLong("signTime");
        }
        JSONObject lesson = store.find("lesson", "lessonId", signin.optString("lessonId"));
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(lesson.optString("date") + " "
                    + signin.optString("signAt")).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    static boolean present(Store store, String lessonId, String studentId) {
        JSONObject row = signin(store, lessonId, studentId);
        return row != null && PRESENT.contains(row.optInt("signType"));
    }

    /** counts over some questions, for all students or one: [answers, points got, points asked, unmarked] */
    static int[] count(List<Question> questions, String studentId) {
        int[] c = new int[4];
        for (Question q : questions) {
            c[2] += q.score;
            for (JSONObject a : q.answers) {
                if (studentId == null || studentId.equals(a.optString("studentId"))) {
                    c[0]++;
                    c[1] += a.optInt("gotScore");
                    if (q.type.equals("3") && a.optLong("markTime") == 0) {
                        c[3]++;
                    }
                }
            }
        }
        return c;
    }

    /** how many of the students answered one of the questions */
    static int interacted(List<Question> questions, List<JSONObject> students) {
        int n = 0;
        for (JSONObject st : students) {
            if (count(questions, st.optString("studentId"))[0] > 0) {
                n++;
            }
        }
        return n;
    }

    static List<Question> phase(List<Question> questions, String phase) {
        List<Question> out = new ArrayList<>();
        for (Question q : questions) {
            if (q.phase.equals(phase)) {
                out.add(q);
            }
        }
        return out;
    }

    static Object statCourse(Call call) throws JSONException {
        JSONArray courses = new JSONArray();
        for (JSONObject course : call.store.findAll("course", "teacherId", call.teacherId)) {
            if (!course.optString("termId").equals(call.param("term_id"))) {
                continue;
            }
            String courseId = course.optString("courseId");
            List<JSONObject> students = courseStudents(call, courseId);
            int n = students.size();
            int begun = 0, present = 0, lessonsAsked = 0, interacted = 0, asked = 0;
            int[] c = new int[4];
            for (JSONObject lesson : call.store.findAll("lesson", "course_id", courseId)) {
                String lessonId = lesson.optString("lessonId");
                if (begun(lesson)) {
                    begun++;
                    for (JSONObject st : students) {
                        present += present(call.store, lessonId, st.optString("studentId")) ? 1 : 0;
                    }
                }
                List<Question> questions = questions(call.store, lessonId, null);
                int[] lc = count(questions, null);
                for (int i = 0; i < 4; i++) {
                    c[i] += lc[i];
                }
                asked += questions.size();
                if (!questions.isEmpty()) {
                    lessonsAsked++;
                    interacted += interacted(questions, students);
                }
            }
            courses.put(new JSONObject().put("courseId", courseId)
                    .put("gotRate", rate(c[1], (double) c[2] * n))
                    .put("signinRate", rate(present, (double) begun * n))
                    .put("replyRate", rate(c[0], (double) asked * n))
                    .put("actRate", rate(interacted, (double) lessonsAsked * n)));
        }
        return new JSONObject().put("courses", courses);
    }

    static Object statLesson(Call call) throws JSONException {
        String courseId = call.param("course_id");
        List<JSONObject> students = courseStudents(call, courseId);
        int n = students.size();
        JSONArray lessons = new JSONArray();
        for (JSONObject lesson : call.store.findAll("lesson", "course_id", courseId)) {
            String lessonId = lesson.optString("lessonId");
            List<Question> questions = questions(call.store, lessonId, null);
            int[] c = count(questions, null);
            int present = 0;
            for (JSONObject st : students) {
                present += present(call.store, lessonId, st.optString("studentId")) ? 1 : 0;
            }
            JSONObject stat = new JSONObject().put("lessonId", lessonId).put("scores", c[2])
                    .put("signinRate", begun(lesson) ? rate(present, n) : 0)
                    .put("gotRate", rate(c[1], (double) c[2] * n))
                    .put("replyRate", rate(c[0], (double) questions.size() * n))
                    .put("actRate", rate(interacted(questions, students), n));
            for (int p = 1; p <= 3; p++) {
                List<Question> inPhase = phase(questions, p + "");
                int[] pc = count(inPhase, null);
                stat.put("questionCnt" + p, inPhase.size())
                        .put("replyRate" + p, rate(pc[0], (double) inPhase.size() * n))
                        .put("markCnt" + p, pc[3]);
            }
            lessons.put(stat);
        }
        return new JSONObject().put("courseId", courseId).put("lessons", lessons);
    }

    static Object statAct(Call call) throws JSONException {
        String lessonId = call.param("lesson_id");
        JSONObject lesson = call.store.find("lesson", "lessonId", lessonId);
        if (lesson == null) {
            return call.fail(1, "课时不存在");
        }
        int n = courseStudents(call, lesson.optString("course_id")).size();
        JSONArray acts = new JSONArray();
        for (Question q : questions(call.store, lessonId, null)) {
            int[] c = count(Arrays.asList(q), null);
            acts.put(new JSONObject().put("actId", q.actId).put("contentId", q.contentId).put("markCnt", c[3])
                    .put("answerRate", rate(c[0], n)).put("scoreRate", rate(c[1], (double) q.score * n)));
        }
        return new JSONObject().put("acts", acts);
    }

    /** publishes an act: it gets the next sequence number among its lesson's acts of the same phase */
    static Object release(Call call) throws JSONException {
        JSONObject act = call.store.find("act", "act_id", call.param("act_id"));
        if (act == null) {
            return call.fail(1, "互动不存在");
        }
        if (act.optInt("seq_num") < 0) {
            int seq = 0;
            for (JSONObject other : call.store.findAll("act", "lessonId", act.optString("lessonId"))) {
                if (other.optString("act_type").equals(act.optString("act_type"))) {
                    seq = Math.max(seq, other.optInt("seq_num"));
                }
            }
            act.put("seq_num", seq + 1);
            call.store.touch(act);
        }
        return new JSONObject().put("seq", act.optInt("seq_num"));
    }

    static JSONObject student(JSONObject st) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"studentId", "studentNo", "truename", "nickname", "headUrl", "department"}) {
            out.put(key, st.optString(key));
        }
        return out;
    }

    static Object getStudent(Call call) throws JSONException {
        String courseId = call.param("course_id");
        List<JSONObject> lessons = call.store.findAll("lesson", "course_id", courseId);
        List<Question> questions = new ArrayList<>();
        int begun = 0;
        for (JSONObject lesson : lessons) {
            questions.addAll(questions(call.store, lesson.optString("lessonId"), null));
            begun += begun(lesson) ? 1 : 0;
        }
        JSONArray students = new JSONArray();
        for (JSONObject st : courseStudents(call, courseId)) {
            String id = st.optString("studentId");
            int[] c = count(questions, id);
            int present = 0;
            for (JSONObject lesson : lessons) {
                present += begun(lesson) && present(call.store, lesson.optString("lessonId"), id) ? 1 : 0;
            }
            students.put(student(st).put("scoreRate", rate(c[1], c[2])).put("signinRate", rate(present, begun))
                    .put("answerRate", rate(c[0], questions.size())));
        }
        return new JSONObject().put("students", students);
    }

    static Object getLessonStudent(Call call) throws JSONException {
        String lessonId = call.param("lesson_id");
        JSONObject lesson = call.store.find("lesson", "lessonId", lessonId);
        if (lesson == null) {
            return call.fail(1, "课时不存在");
        }
        List<Question> questions = questions(call.store, lessonId, null);
        JSONArray students = new JSONArray();
        for (JSONObject st : courseStudents(call, lesson.optString("course_id"))) {
            String id = st.optString("studentId");
            int[] c = count(questions, id);
            JSONObject signin = signin(call.store, lessonId, id);
            int type = signin == null ? 0 : signin.optInt("signType");
            students.put(student(st).put("scoreRate", rate(c[1], c[2]))
                    .put("signinRate", begun(lesson) && PRESENT.contains(type) ? 1 : 0)
                    .put("answerRate", rate(c[0], questions.size()))
                    .put("signinType", type).put("signinTime", signin == null ? 0 : signTime(call.store, signin)));
        }
        return new JSONObject().put("students", students);
    }

    static Object getStudentSignin(Call call) throws JSONException {
        String studentId = call.param("student_id");
        JSONArray signins = new JSONArray();
        for (JSONObject lesson : call.store.findAll("lesson", "course_id", call.param("course_id"))) {
            JSONObject row = signin(call.store, lesson.optString("lessonId"), studentId);
            if (row != null) {
                signins.put(new JSONObject().put("lessonId", row.optString("lessonId"))
                        .put("signType", row.optInt("signType")).put("signTime", signTime(call.store, row)));
            }
        }
        return new JSONObject().put("signins", signins);
    }

    /** sets the sign-in state of the listed students ("id1,id2,"); a present state keeps or gets a time */
    static Object setSignin(Call call) throws JSONException {
        String lessonId = call.param("lesson_id");
        if (call.store.find("lesson", "lessonId", lessonId) == null || call.param("students") == null) {
            return call.fail(1, "参数错误");
        }
        int type = Integer.parseInt(call.param("type"));
        for (String studentId : call.param("students").split(",")) {
            if (studentId.trim().isEmpty()) {
                continue;
            }
            JSONObject row = signin(call.store, lessonId, studentId.trim());
            long time = row == null ? 0 : signTime(call.store, row);
            if (row == null) {
                row = call.store.insert("signin", new JSONObject().put("lessonId", lessonId).put("studentId", studentId.trim()));
            }
            row.put("signType", type).put("signTime", PRESENT.contains(type) ? (time > 0 ? time : call.now()) : 0);
            call.store.touch(row);
        }
        return new JSONObject();
    }

    /** each student's score on a paper, in percent of its points */
    static Object statPaperStudent(Call call) throws JSONException {
        JSONObject act = call.store.find("act", "act_id", call.param("act_id"));
        if (act == null) {
            return call.fail(1, "互动不存在");
        }
        List<Question> questions = questions(call.store, act.optString("lessonId"), act.optString("act_id"));
        JSONArray students = new JSONArray();
        for (JSONObject st : courseStudents(call, call.param("course_id"))) {
            int[] c = count(questions, st.optString("studentId"));
            if (c[0] > 0) {
                students.put(new JSONObject().put("studentId", st.optString("studentId"))
                        .put("studentNo", st.optString("studentNo")).put("truename", st.optString("truename"))
                        .put("headImg", st.optString("headUrl")).put("gotScore", Math.round(rate(c[1], c[2]) * 100)));
            }
        }
        return new JSONObject().put("students", students);
    }
}

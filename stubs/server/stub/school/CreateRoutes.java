/*
 * Stand-in for the school server (stubs/server): the endpoints of creating acts, papers and documents
 * (CreateActActivity, TestActivity, FileReadActivity, ActActivity). Tables (seeded from stubs/data/school/create.json):
 *   label    {id, name, course_id}                                the knowledge points of a course (syncLabels2)
 *   act      rows as MainRoutes keeps them; actSave adds one per posted activity, its pictures stored as
 *            data resources ("<dataResourceId>.jpg"), so syncAct returns it and downFile fetches its files;
 *            sub_type 1 publishes it at once, 2 leaves it 未发布 (seq -2), 3 publishes it at its time
 *   browsing {act_id, content_id, studentId, subTime}             when a student opened a document (getBrowsing)
 *   remind   {act_id, content_id, course_id, lesson_id, act_type, students[], time}   reminders sent (the push)
 * Students and their answers are EducationRoutes' tables (student, answer).
 */
package stub.school;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CreateRoutes {

    public static void register(SchoolServer s) {
        s.route("/teacher/syncLabels2", CreateRoutes::syncLabels2);
        s.route("/teacher/actSave", CreateRoutes::actSave);
        s.route("/teacher/getPaperAnswer", CreateRoutes::getPaperAnswer);
        s.route("/teacher/getBrowsing", CreateRoutes::getBrowsing);
        s.route("/teacher/remind", CreateRoutes::remind);
    }

    static Object syncLabels2(Call call) throws JSONException {
        JSONArray points = new JSONArray();
        for (JSONObject l : call.store.findAll("label", "course_id", call.param("course_id"))) {
            points.put(new JSONObject().put("id", l.optString("id")).put("name", l.optString("name")));
        }
        return new JSONObject().put("points", points);
    }

    /** a posted picture kept as a data resource, named as the app names downloaded files */
    static String picture(Call call, String field) throws Exception {
        File f = call.files.get(field);
        return f == null ? null : call.store.saveFile(f) + ".jpg";
    }

    static Object actSave(Call call) throws Exception {
        String lessonId = call.param("lesson_id");
        if (call.store.find("lesson", "lessonId", lessonId) == null) {
            return call.fail(1, "课时不存在");
        }
        String dataType = call.param("data_type");
        String data = "2".equals(dataType) ? picture(call, "file") : call.param("data");
        if (data == null || data.isEmpty()) {
            return call.fail(2, "互动内容不能为空");
        }
        String type = call.param("type");
        final JSONObject act = new JSONObject()
                .put("lessonId", lessonId)
                .put("act_id", call.store.newId("A"))
                .put("seq_num", -2)
                .put("act_type", call.param("act_type"))
                .put("content_id", call.store.newId("CT"))
                .put("content_type", type)
                .put("content_data_type", dataType)
                .put("content_data", data)
                .put("content_name", call.param("content_name"))
                .put("seq", -2)
                .put("allow_mult", "0")
                .put("correct_data_type", "1")
                .put("correct_data", "")
                .put("option_num", 0)
                .put("score", 0)
                // kept for the students' side: knowledge points, publish mode and time, who sees it
                .put("points", new JSONArray(call.param("points") == null ? new ArrayList<String>()
                        : listOf(call.param("points").split(","))))
                .put("sub_type", call.param("sub_type"))
                .put("time", call.longParam("time"))
                .put("look_type", call.param("look_type"))
                .put("teacherId", call.teacherId);
        if ("2".equals(type)) {
            int n = Integer.parseInt(call.param("option_num"));
            act.put("option_num", n)
                    .put("allow_mult", call.param("allow_mult"))
                    .put("score", Integer.parseInt(call.param("score")))
                    .put("correct_data", call.param("correct"))
                    .put("secret_time", call.longParam("secret_time"));
            if ("1".equals(call.param("option_type"))) {
                JSONArray options = new JSONArray();
                for (int i = 0; i < n; i++) {
                    boolean pic = "2".equals(call.param("item_data_type_" + i));
                    options.put(new JSONObject().put("seq", i + 1).put("dataType", pic ? "2" : "1")
                            .put("data", pic ? picture(call, "file_" + i) : call.param("item_data_" + i)));
                }
                act.put("options", options);
            }
        } else if ("3".equals(type)) {
            boolean pic = "2".equals(call.param("reply_data_type"));
            String correct = pic ? picture(call, "reply_file") : call.param("reply_data");
            act.put("score", Integer.parseInt(call.param("score")))
                    .put("reply_type", call.param("reply_type"))
                    .put("secret_time", call.longParam("secret_time"))
                    .put("correct_data_type", pic ? "2" : "1")
                    .put("correct_data", correct == null ? "" : correct);
        }
        call.store.insert("act", act);
        // sub_type 1 publishes at once, 2 keeps it 未发布 (the teacher publishes it from the list), 3 at its time
        if ("1".equals(call.param("sub_type"))) {
            publish(call.store, act);
        } else if ("3".equals(call.param("sub_type"))) {
            final Store store = call.store;
            new Timer(true).schedule(new TimerTask() {
                public void run() {
                    synchronized (store) {
                        try {
                            publish(store, act);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Date(call.longParam("time")));
        }
        return new JSONObject().put("act_id", act.getString("act_id"));
    }

    /** the act takes the next number among its lesson's published acts of the same phase (as release does) */
    static void publish(Store store, JSONObject act) throws JSONException {
        int seq = 0;
        for (JSONObject other : store.findAll("act", "lessonId", act.optString("lessonId"))) {
            if (other.optString("act_type").equals(act.optString("act_type"))) {
                seq = Math.max(seq, other.optInt("seq_num"));
            }
        }
        act.put("seq_num", seq + 1).put("seq", seq + 1);
        store.touch(act);
    }

    static List<String> listOf(String[] parts) {
        List<String> out = new ArrayList<>();
        for (String p : parts) {
            if (!p.isEmpty()) {
                out.add(p);
            }
        }
        return out;
    }

    /** the course's students, each as the Answer JSON the app reads */
    static List<JSONObject> students(Call call, String courseId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : EducationRoutes.courseStudents(call, courseId)) {
            out.add(new JSONObject().put("studentId", s.optString("studentId")).put("studentNo", s.optString("studentNo"))
                    .put("truename", s.optString("truename")).put("headImg", s.optString("headUrl")));
        }
        return out;
    }

    static String courseOfAct(Call call, JSONObject act) {
        JSONObject lesson = call.store.find("lesson", "lessonId", act.optString("lessonId"));
        return lesson == null ? null : lesson.optString("course_id");
    }

    /**
     * Each student of the act's course with his answers to the content: for a paper (type 4) its questions,
     * answerCnt the number answered and gotScore their sum; for one question its answer's data and marks.
     */
    static Object getPaperAnswer(Call call) throws JSONException {
        JSONObject act = call.store.find("act", "act_id", call.param("act_id"));
        if (act == null) {
            return call.fail(1, "互动不存在");
        }
        List<String> contentIds = new ArrayList<>();
        if (act.optString("content_id").equals(call.param("content_id")) && act.has("items")) {
            JSONArray items = act.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                contentIds.add(items.getJSONObject(i).optString("content_id"));
            }
        } else {
            contentIds.add(call.param("content_id"));
        }
        JSONArray answers = new JSONArray();
        for (JSONObject s : students(call, courseOfAct(call, act))) {
            int cnt = 0;
            int score = 0;
            for (JSONObject a : call.store.findAll("answer", "act_id", act.optString("act_id"))) {
                if (a.optString("studentId").equals(s.optString("studentId")) && contentIds.contains(a.optString("content_id"))) {
                    cnt++;
                    score += a.optInt("gotScore");
                    if (contentIds.size() == 1) {
                        s.put("answerId", a.optString("answerId")).put("data_type", a.optString("data_type"))
                                .put("data", a.optString("data")).put("markTime", a.optLong("markTime"))
                                .put("createTime", a.optLong("createTime")).put("marks", a.optString("marks"));
                    }
                }
            }
            answers.put(s.put("answerCnt", cnt).put("gotScore", score));
        }
        return new JSONObject().put("answers", answers);
    }

    /** each student of the document's course, subTime the first time he opened it (0: not yet) */
    static Object getBrowsing(Call call) throws JSONException {
        JSONObject act = call.store.find("act", "act_id", call.param("act_id"));
        if (act == null) {
            return call.fail(1, "互动不存在");
        }
        JSONArray students = new JSONArray();
        for (JSONObject s : students(call, courseOfAct(call, act))) {
            long subTime = 0;
            for (JSONObject b : call.store.findAll("browsing", "studentId", s.optString("studentId"))) {
                if (b.optString("act_id").equals(call.param("act_id")) && b.optString("content_id").equals(call.param("content_id"))) {
                    subTime = b.optLong("subTime");
                }
            }
            students.put(s.put("subTime", subTime));
        }
        return new JSONObject().put("students", students);
    }

    /** records a reminder to the students of the course who have not answered (or opened) the content yet */
    static Object remind(Call call) throws JSONException {
        JSONObject act = call.store.find("act", "act_id", call.param("act_id"));
        if (act == null) {
            return call.fail(1, "互动不存在");
        }
        JSONArray missing = new JSONArray();
        boolean document = act.optString("content_data").matches(".*\\.(doc|docx|xls|ppt|pdf)$")
                && act.optString("content_id").equals(call.param("content_id"));
        JSONArray rows = ((JSONObject) (document ? getBrowsing(call) : getPaperAnswer(call)))
                .getJSONArray(document ? "students" : "answers");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            if ((document ? r.optLong("subTime") : r.optInt("answerCnt")) <= 0) {
                missing.put(r.optString("studentId"));
            }
        }
        call.store.insert("remind", new JSONObject().put("act_id", call.param("act_id"))
                .put("content_id", call.param("content_id")).put("course_id", call.param("course_id"))
                .put("lesson_id", call.param("lesson_id")).put("act_type", call.param("act_type"))
                .put("students", missing).put("time", call.now()));
        return new JSONObject();
    }
}

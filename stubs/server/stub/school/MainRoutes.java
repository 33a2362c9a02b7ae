/*
 * Stand-in for the school server (stubs/server): the endpoints of login, the teacher's profile, the table sync
 * (terms, periods, classrooms, courses, lessons, acts), resource files and the app's version file.
 * Tables (seeded from stubs/data/school/main.json), rows in the app's JSON form:
 *   teacher   {teacherNo, password, lastName, firstName, nickname, gender, headImg, SCHOOL, groupName}
 *   term      {termId, termName, startDate, endDate}          period {periodId, startTime, endTime}
 *   classroom {classroomId, classroomName, note}              course {courseId, courseName, teacherId, teacherName, teamId, termId}
 *   lesson    {lessonId, course_id, period_id_start, period_id_end, classroom_id, date}
 *   act       {lessonId, act_id, seq_num, act_type, content_id, content_type, ..., options[] | items[]}
 *   version   {version, apk}
 * An act saved or touched later than a lesson's cursor puts that lesson into syncLesson's "updates".
 */
package stub.school;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainRoutes {

    public static void register(SchoolServer s) {
        s.openRoute("/teacher/teacherLogin", MainRoutes::login);
        s.route("/teacher/teacherLoginOut", call -> {
            call.logout();
            return new JSONObject();
        });
        s.route("/teacher/updateInfo", MainRoutes::updateInfo);
        // the app replaces these three tables whenever the list is not empty: send all rows once any changed
        s.route("/teacher/syncTerm", call -> whole(call, "term", "terms"));
        s.route("/teacher/syncPeriod", call -> whole(call, "period", "periods"));
        s.route("/teacher/syncClassroom", call -> whole(call, "classroom", "classrooms"));
        s.route("/teacher/syncCourse", MainRoutes::syncCourse);
        s.route("/teacher/syncLesson", MainRoutes::syncLesson);
        s.route("/teacher/syncAct", MainRoutes::syncAct);
        s.openRoute("/control/control/img", call -> call.store.file(call.param("dataResourceId")));
        s.openRoute("/version.xml", MainRoutes::version);
        s.openRoute("/download/iatt.apk", call -> {
            // not a package signed with the app's key: the app's signature check refuses it
            JSONObject v = latest(call);
            return ("unsigned update " + v.optString("apk")).getBytes(StandardCharsets.UTF_8);
        });
    }

    /** a row as the app reads it: without the store's stamp and the teacher's secrets */
    static JSONObject out(JSONObject row) throws JSONException {
        JSONObject copy = new JSONObject(row.toString());
        copy.remove("_time");
        copy.remove("password");
        copy.remove("registrationId");
        return copy;
    }

    static JSONObject teacher(Call call) {
        return call.store.find("teacher", "teacherNo", call.teacherId);
    }

    static Object login(Call call) throws JSONException {
        JSONObject t = call.store.find("teacher", "teacherNo", call.param("teacherId"));
        if (t == null || !t.optString("password").equals(call.param("password"))) {
            return call.fail(1, "工号或密码错误");
        }
        if (call.param("registrationId") != null) {
            t.put("registrationId", call.param("registrationId"));
        }
        call.login(t.getString("teacherNo"));
        return new JSONObject().put("teacher", out(t));
    }

    static Object updateInfo(Call call) throws Exception {
        JSONObject t = teacher(call);
        JSONObject answer = new JSONObject();
        File head = call.files.get("head_pic");
        if (head != null) {
            String id = call.store.saveFile(head);
            t.put("headImg", id);
            answer.put("headImg", id);
        }
        if (call.param("oldPassword") != null) {
            if (!t.optString("password").equals(call.param("oldPassword"))) {
                return call.fail(1, "原密码错误");
            }
            if (call.param("newPassword") == null || call.param("newPassword").isEmpty()) {
                return call.fail(2, "新密码不能为空");
            }
            t.put("password", call.param("newPassword"));
        }
        if (call.param("nickname") != null) {
            t.put("nickname", call.param("nickname"));
        }
        call.store.touch(t);
        return answer;
    }

    static Object whole(Call call, String table, String key) throws JSONException {
        JSONArray rows = new JSONArray();
        if (!call.store.since(table, call.longParam("last_sync_time")).isEmpty()) {
            for (JSONObject row : call.store.table(table)) {
                rows.put(out(row));
            }
        }
        return new JSONObject().put(key, rows).put("last_sync_time", call.store.clock());
    }

    /** the ids of the logged-in teacher's courses in a term */
    static Set<String> courseIds(Call call, String termId) {
        Set<String> ids = new HashSet<>();
        for (JSONObject c : call.store.findAll("course", "teacherId", call.teacherId)) {
            if (c.optString("termId").equals(termId)) {
                ids.add(c.optString("courseId"));
            }
        }
        return ids;
    }

    static Object syncCourse(Call call) throws JSONException {
        Set<String> ids = courseIds(call, call.param("term_id"));
        JSONArray rows = new JSONArray();
        for (JSONObject c : call.store.since("course", call.longParam("last_sync_time"))) {
            if (ids.contains(c.optString("courseId"))) {
                rows.put(out(c));
            }
        }
        return new JSONObject().put("courses", rows).put("last_sync_time", call.store.clock());
    }

    static Object syncLesson(Call call) throws JSONException {
        long cursor = call.longParam("last_sync_time");
        Set<String> ids = courseIds(call, call.param("term_id"));
        JSONArray lessons = new JSONArray();
        JSONArray updates = new JSONArray();
        for (JSONObject l : call.store.table("lesson")) {
            if (!ids.contains(l.optString("course_id"))) {
                continue;
            }
            if (l.optLong("_time") > cursor) {
                lessons.put(out(l));
            }
            for (JSONObject a : call.store.findAll("act", "lessonId", l.optString("lessonId"))) {
                if (a.optLong("_time") > cursor) {
                    updates.put(new JSONObject().put("lessonId", l.optString("lessonId")));
                    break;
                }
            }
        }
        return new JSONObject().put("lessons", lessons).put("updates", updates)
                .put("last_sync_time", call.store.clock());
    }

    static Object syncAct(Call call) throws JSONException {
        long cursor = call.longParam("last_sync_time");
        JSONArray acts = new JSONArray();
        List<JSONObject> rows = call.store.findAll("act", "lessonId", call.param("lesson_id"));
        for (JSONObject a : rows) {
            if (a.optLong("_time") > cursor) {
                acts.put(out(a));
            }
        }
        return new JSONObject().put("acts", acts).put("last_sync_time", call.store.clock());
    }

    static JSONObject latest(Call call) {
        List<JSONObject> versions = call.store.table("version");
        return versions.get(versions.size() - 1);
    }

    /** the version file the app's UpdatInfoParser reads */
    static Object version(Call call) {
        JSONObject v = latest(call);
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<info>\n"
                + "    <version>" + v.optString("version") + "</version>\n"
                + "    <url>http://" + call.server.getAddress() + "/download/iatt.apk</url>\n"
                + "</info>\n";
        return xml.getBytes(StandardCharsets.UTF_8);
    }
}

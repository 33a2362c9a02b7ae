/*
 * Stand-in for the school server (stubs/server): one HTTP request as a route sees it.
 */
package stub.school;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Call {
    public final String path;
    public final String method;
    /** query and form fields */
    public final Map<String, String> params;
    /** multipart file parts by field name (copies that live as long as the server) */
    public final Map<String, File> files;
    /** the teacher of the session cookie, null when there is no valid session */
    public final String teacherId;
    public final Store store;
    public final SchoolServer server;
    final List<String> cookies = new ArrayList<>();

    Call(SchoolServer server, String method, String path, Map<String, String> params, Map<String, File> files,
         String teacherId) {
        this.server = server;
        this.store = server.store;
        this.method = method;
        this.path = path;
        this.params = params;
        this.files = files;
        this.teacherId = teacherId;
    }

    public long now() {
        return System.currentTimeMillis();
    }

    public JSONObject fail(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    /** Starts a session for the teacher: the answer carries its cookie. */
    public String login(String teacherId) {
        String id = server.newSession(teacherId);
        cookies.add(SchoolServer.COOKIE + "=" + id + "; Path=/");
        return id;
    }

    /** Ends this request's session. */
    public void logout() {
        server.endSession(this);
    }

    public String param(String name) {
        return params.get(name);
    }

    public long longParam(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
    }
}

/*
 * Stand-in for the school server (the app's "school ip"), for the tests and the start command; not part of the app.
 * Serves HTTP and websockets on one loopback port (NanoHTTPD). The endpoints live in one routes class a part
 * (MainRoutes, EducationRoutes, CreateRoutes, CommunityRoutes), each with a static register(SchoolServer);
 * the data lives in a Store seeded from stubs/data/school/*.json.
 */
package stub.school;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import fi.iki.elonen.NanoFileUpload;
import fi.iki.elonen.NanoWSD;
import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.util.Streams;

public class SchoolServer extends NanoWSD {
    public static final String COOKIE = "JSESSIONID";
    static final String[] PARTS = {"MainRoutes", "EducationRoutes", "CreateRoutes", "CommunityRoutes"};

    public interface Route {
        /** JSONObject (sent as JSON, code 0 added when absent), byte[] or File (sent raw), null (404) */
        Object answer(Call call) throws Exception;
    }

    public final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Boolean> open = new HashMap<>();
    private final Map<String, Function<IHTTPSession, WebSocket>> sockets = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();

    public SchoolServer(int port) throws Exception {
        super("127.0.0.1", port == 0 ? freePort() : port);
        store = new Store();
        File dir = dataDir();
        store.seedDir = dir;
        File[] seeds = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (seeds != null) {
            java.util.Arrays.sort(seeds);
            for (File f : seeds) {
                store.seed(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            }
        }
        for (String part : PARTS) {
            try {
                java.lang.reflect.Method register = Class.forName("stub.school." + part).getMethod("register", SchoolServer.class);
                register.invoke(null, this);
            } catch (ClassNotFoundException e) {
                // this part has no endpoints yet
            }
        }
    }

    /** stubs/data/school, found from the working directory (the project's root under Maven) */
    static File dataDir() {
        File dir = new File(System.getProperty("school.data", "stubs/data/school")).getAbsoluteFile();
        for (File d = dir; !dir.isDirectory() && d.getParentFile() != null; d = d.getParentFile()) {
            File tryDir = new File(d.getParentFile(), "stubs/data/school");
            if (tryDir.isDirectory()) {
                return tryDir;
            }
        }
        return dir;
    }

    static int freePort() throws IOException {
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Override
    public void start() throws IOException {
        start(SOCKET_READ_TIMEOUT, true);
    }

    public int getPort() {
        return getListeningPort();
    }

    /** "127.0.0.1:port", what the teacher types as the school server address */
    public String getAddress() {
        return "127.0.0.1:" + getListeningPort();
    }

    /** an endpoint that needs a logged-in session; without one it answers code -9 */
    public void route(String path, Route r) {
        routes.put(path, r);
        open.put(path, false);
    }

    /** an endpoint open without a session */
    public void openRoute(String path, Route r) {
        routes.put(path, r);
        open.put(path, true);
    }

    /** websocket endpoints whose path starts with prefix */
    public void socket(String prefix, Function<IHTTPSession, WebSocket> factory) {
        sockets.put(prefix, factory);
    }

    synchronized String newSession(String teacherId) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, teacherId);
        return id;
    }

    synchronized void endSession(Call call) {
        sessions.values().removeIf(t -> t.equals(call.teacherId));
    }

    synchronized String teacherOf(String cookieHeader) {
        if (cookieHeader == null) {
            return null;
        }
        for (String part : cookieHeader.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(COOKIE)) {
                return sessions.get(kv[1]);
            }
        }
        return null;
    }

    /** the teacher of a websocket's or other raw request's session cookie */
    public String teacherOf(IHTTPSession session) {
        return teacherOf(session.getHeaders().get("cookie"));
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession session) {
        for (Map.Entry<String, Function<IHTTPSession, WebSocket>> e : sockets.entrySet()) {
            if (session.getUri().startsWith(e.getKey())) {
                return e.getValue().apply(session);
            }
        }
        return null;
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (isWebsocketRequested(session) && openWebSocket(session) == null) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such socket");
        }
        return super.serve(session);
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        try {
            Map<String, String> params = new HashMap<>();
            Map<String, File> files = new HashMap<>();
            if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT) {
                String ct = session.getHeaders().get("content-type");
                if (ct != null && ct.startsWith("multipart/")) {
                    // NanoHTTPD's own parser renames the second and later files of one request; each part is
                    // kept here under the form name it was posted with (form fields are UTF-8 text)
                    FileItemIterator parts = new NanoFileUpload(null).getItemIterator(session);
                    while (parts.hasNext()) {
                        FileItemStream part = parts.next();
                        if (part.isFormField()) {
                            params.put(part.getFieldName(), Streams.asString(part.openStream(), "UTF-8"));
                        } else {
                            File copy = File.createTempFile("upload", ".part");
                            copy.deleteOnExit();
                            Files.copy(part.openStream(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                            files.put(part.getFieldName(), copy);
                        }
                    }
                } else {
                    session.parseBody(new HashMap<String, String>());
                }
            }
            for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
                if (!e.getValue().isEmpty() && !files.containsKey(e.getKey())) {
                    params.put(e.getKey(), e.getValue().get(0));
                }
            }
            String path = session.getUri();
            Route r = routes.get(path);
            if (r == null) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found: " + path);
            }
            String teacherId = teacherOf(session.getHeaders().get("cookie"));
            Call call = new Call(this, session.getMethod().name(), path, params, files, teacherId);
            Object answer;
            if (teacherId == null && !open.get(path)) {
                answer = call.fail(-9, "not logged in");
            } else {
                synchronized (store) {
                    answer = r.answer(call);
                }
            }
            Response resp;
            if (answer == null) {
                resp = newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
            } else if (answer instanceof JSONObject) {
                JSONObject json = (JSONObject) answer;
                if (!json.has("code")) {
                    json.put("code", 0);
                }
                resp = newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", json.toString());
            } else if (answer instanceof File) {
                File f = (File) answer;
                resp = newFixedLengthResponse(Response.Status.OK, mime(f), new FileInputStream(f), f.length());
            } else {
                byte[] b = answer instanceof byte[] ? (byte[]) answer
                        : answer.toString().getBytes(StandardCharsets.UTF_8);
                resp = newFixedLengthResponse(Response.Status.OK, answer instanceof byte[]
                        ? "application/octet-stream" : "text/html; charset=utf-8", new ByteArrayInputStream(b), b.length);
            }
            for (String c : call.cookies) {
                resp.addHeader("Set-Cookie", c);
            }
            return resp;
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "application/json",
                    "{\"code\":-1,\"msg\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
    }

    /** by the file's name; a stored file without one that starts as a web page (an article's body) is sent as one */
    private static String mime(File f) throws IOException {
        String n = f.getName().toLowerCase();
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(f)) {
            if (in.read(head) == 2 && head[0] == '<' && (head[1] == '!' || head[1] == 'h')) {
                return "text/html; charset=utf-8";
            }
        }
        if (n.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }
}

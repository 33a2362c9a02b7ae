/*
 * Stand-in for the school server's database (stubs/server, used by the tests and the start command).
 * Tables of JSON rows, seeded from stubs/data/school/*.json; every row saved or changed carries "_time",
 * a stamp that only grows, so the sync endpoints can answer "what changed since last_sync_time".
 */
package stub.school;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Store {
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, File> files = new HashMap<>();
    private final File fileDir;
    private long clock;
    private long ids = 1000;
    /** stubs/data/school: seeded files are read from its files/ folder by their id */
    File seedDir;

    public Store() throws IOException {
        fileDir = Files.createTempDirectory("school-files").toFile();
        fileDir.deleteOnExit();
        clock = System.currentTimeMillis();
    }

    /** Merges a seed file: {"table": [rows...]}; "@day:+N" and "@ms:+N" values are dates relative to today. */
    public synchronized void seed(String json) throws JSONException {
        JSONObject all = new JSONObject(json);
        for (Iterator<String> it = all.keys(); it.hasNext(); ) {
            String name = it.next();
            JSONArray rows = all.getJSONArray(name);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = resolve(rows.getJSONObject(i));
                if (!row.has("_time")) {
                    row.put("_time", clock);
                }
                table(name).add(row);
            }
        }
    }

    private static JSONObject resolve(JSONObject row) throws JSONException {
        for (Iterator<String> it = row.keys(); it.hasNext(); ) {
            String k = it.next();
            Object v = row.get(k);
            if (v instanceof JSONObject) {
                resolve((JSONObject) v);
            } else if (v instanceof JSONArray) {
                JSONArray a = (JSONArray) v;
                for (int i = 0; i < a.length(); i++) {
                    if (a.get(i) instanceof JSONObject) {
                        resolve(a.getJSONObject(i));
                    }
                }
            } else if (v instanceof String && ((String) v).startsWith("@")) {
                row.put(k, relative((String) v));
            }
        }
        return row;
    }

    static Object relative(String v) {
        int days = Integer.parseInt(v.substring(v.indexOf(':') + 1).replace("+", ""));
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        if (v.startsWith("@ms:")) {
            return c.getTimeInMillis();
        }
        return String.format("%tY-%<tm-%<td", c);
    }

    public synchronized List<JSONObject> table(String name) {
        List<JSONObject> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<>();
            tables.put(name, t);
        }
        return t;
    }

    public synchronized JSONObject find(String table, String key, Object value) {
        for (JSONObject row : table(table)) {
            if (String.valueOf(value).equals(row.opt(key) == null ? null : String.valueOf(row.opt(key)))) {
                return row;
            }
        }
        return null;
    }

    public synchronized List<JSONObject> findAll(String table, String key, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (String.valueOf(value).equals(row.opt(key) == null ? null : String.valueOf(row.opt(key)))) {
                out.add(row);
            }
        }
        return out;
    }

    public synchronized JSONObject insert(String table, JSONObject row) throws JSONException {
        touch(row);
        table(table).add(row);
        return row;
    }

    /** Stamps a changed row, so the next sync after the current clock returns it. */
    public synchronized void touch(JSONObject row) throws JSONException {
        row.put("_time", stamp());
    }

    /** The last stamp given: answer it as last_sync_time; rows changed later have a greater "_time". */
    public synchronized long clock() {
        return clock;
    }

    private long stamp() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    public synchronized List<JSONObject> since(String table, long cursor) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : table(table)) {
            if (row.optLong("_time") > cursor) {
                out.add(row);
            }
        }
        return out;
    }

    public synchronized String newId(String prefix) {
        return prefix + (++ids);
    }

    public synchronized String saveFile(byte[] data) throws IOException {
        String id = newId("res");
        File f = new File(fileDir, id);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        f.deleteOnExit();
        files.put(id, f);
        return id;
    }

    public String saveFile(File file) throws IOException {
        return saveFile(Files.readAllBytes(file.toPath()));
    }

    public synchronized File file(String id) {
        if (id == null) {
            return null;
        }
        File f = files.get(id);
        if (f == null && seedDir != null && new File(seedDir, "files/" + id).isFile()) {
            f = new File(seedDir, "files/" + id);
        }
        return f;
    }
}

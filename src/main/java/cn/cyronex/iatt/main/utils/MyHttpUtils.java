/*
 * Sends the app's HTTP calls to the school server through one shared OkHttpClient. get, post and
 * login build a request and hand it to jsonCall. jsonCall runs it asynchronously and turns the
 * JSON reply's code field into onSuccess or onFailed on an OkHttp worker thread. request() adds
 * the stored session as a Cookie header for get and post. login instead passes the application
 * object to jsonCall, so the first Set-Cookie of a successful reply becomes that session. downFile
 * and downChatFile stream a body into a file and report its path on the main thread, and
 * checkUpdate hands the raw body stream to its listener.
 */
package cn.cyronex.iatt.main.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.cyronex.iatt.main.IatApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问学校服务器的网络请求。
 * get/post/登录的回调在子线程执行，只有返回的 code 为 0 才回调 onSuccess；
 * 文件下载的回调在主线程执行（调用方直接用 Picasso 显示图片）。
 * 请求都带上登录得到的 session（原样作为 Cookie 头）。
 */
public class MyHttpUtils {

    private static MyHttpUtils instance;
    /**
     * One client serves every call, so OkHttp pools connections across them. A connect over 5 s or
     * a read that stalls over 30 s ends in onFailure.
     */
    private OkHttpClient client;

    /**
     * Result of get, post and login. onSuccess gets the whole reply text only when its code is 0.
     * A bad URL, a network error, a non-2xx status, a body that is not JSON or any other code all
     * end in onFailed. The download methods reuse this interface, passing the saved file's
     * absolute path as the text.
     */
    public interface OnListener {
        void onSuccess(String body);

        void onFailed();
    }

    /**
     * Result of checkUpdate. onSuccess runs on an OkHttp worker thread, and the stream is closed
     * as soon as it returns, so it must be read inside the callback.
     */
    public interface OnUpdateListener {
        void onSuccess(InputStream body);

        void onFailed();
    }

    private MyHttpUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized MyHttpUtils getInstance() {
        if (instance == null) {
            instance = new MyHttpUtils();
        }
        return instance;
    }

    /**
     * Common start of get, post and download requests. With no application object or an empty
     * session the Cookie header is left out. Otherwise the session goes out exactly as login
     * stored it, e.g. JSESSIONID=abc.
     */
    private Request.Builder request(String url, IatApplication iApp) {
        Request.Builder builder = new Request.Builder().url(url);
        builder.header("X-Requested-With", "XMLHttpRequest");
        if (iApp != null && Utils.isNoEmpty(iApp.getmSession())) {
            builder.header("Cookie", iApp.getmSession());
        }
        return builder;
    }

    /**
     * GET 请求
     */
    public void get(String url, IatApplication iApp, Activity activity, OnListener listener) {
        // Request.Builder.url throws IllegalArgumentException for a string that is not an http or
        // https URL. That is reported as onFailed, and in this case the listener runs on the
        // caller's thread, not a worker thread.
        try {
            jsonCall(request(url, iApp).build(), listener, null);
        } catch (IllegalArgumentException e) {
            listener.onFailed();
        }
    }

    /**
     * POST 请求，参数中有文件（File）时以 multipart 上传，文件部分以参数名命名
     */
    public void post(String url, IatApplication iApp, Activity activity, Map<String, Object> params, OnListener listener) {
        try {
            jsonCall(request(url, iApp).post(body(params)).build(), listener, null);
        } catch (IllegalArgumentException e) {
            listener.onFailed();
        }
    }

    /**
     * Chooses one encoding for the whole map: a single File value turns every field into a
     * multipart part, otherwise all fields go as an urlencoded form. Null values are dropped
     * either way, and other values pass through String.valueOf. Example: {name="a",
     * img=File("/x/p.jpg")} gives a text part name=a and a file part img with filename p.jpg,
     * while {name="a", n=3} gives name=a&n=3.
     */
    private RequestBody body(Map<String, Object> params) {
        boolean hasFile = false;
        for (Object value : params.values()) {
            if (value instanceof File) {
                hasFile = true;
            }
        }
        if (hasFile) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object value = entry.getValue();
                if (value instanceof File) {
                    File file = (File) value;
                    // The file is read when OkHttp writes the body, so it must still exist when
                    // the call is actually sent.
                    builder.addFormDataPart(entry.getKey(), file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                } else if (value != null) {
                    builder.addFormDataPart(entry.getKey(), String.valueOf(value));
                }
            }
            return builder.build();
        }
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build();
    }

    /**
     * 发送请求，code 为 0 时回调 onSuccess(返回内容)，否则 onFailed；
     * iApp 不为空时把返回的 session cookie 存起来（登录用）
     */
    private void jsonCall(Request request, final OnListener listener, final IatApplication iApp) {
        // enqueue returns at once, and both callbacks below run on an OkHttp worker thread, so
        // listeners must not touch views directly.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // The body is read fully into a string and the response closed before parsing.
                    // The status and headers stay readable afterwards.
                    body = response.body().string();
                } finally {
                    response.close();
                }
                boolean ok = false;
                if (response.isSuccessful()) {
                    try {
                        // A missing code field counts as -1, so {"code":0} succeeds while
                        // {"msg":"x"} or {"code":1} fails. Text that is not a JSON object throws
                        // and leaves ok false.
                        ok = new JSONObject(body).optInt("code", -1) == 0;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Only login passes iApp, so only a successful login replaces the session. The
                // session is stored before onSuccess, so requests issued from that callback
                // already carry it.
                if (ok && iApp != null) {
                    List<String> cookies = response.headers("Set-Cookie");
                    // Only the first Set-Cookie header is used, e.g. "JSESSIONID=abc; Path=/;
                    // HttpOnly" becomes "JSESSIONID=abc". A reply without one keeps the old
                    // session.
                    if (cookies.size() > 0) {
                        // 只保留 name=value 部分
                        iApp.setmSession(cookies.get(0).split(";")[0].trim());
                    }
                }
                if (ok) {
                    listener.onSuccess(body);
                } else {
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * 登录学校服务器（ip:port），成功后保存 session
     */
    public void login(String schoolIp, String teaId, String teaPwd, IatApplication iApp, OnListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("teacherId", teaId);
        params.put("password", teaPwd);
        params.put("registrationId", iApp.getRegistrationID());
        String url = String.format("http://%s/teacher/teacherLogin", schoolIp);
        try {
            // Built without request(), so any old session is not sent along. iApp goes to jsonCall
            // so the reply's cookie is saved.
            jsonCall(new Request.Builder().url(url).header("X-Requested-With", "XMLHttpRequest").post(body(params)).build(), listener, iApp);
        } catch (IllegalArgumentException e) {
            listener.onFailed();
        }
    }

    /**
     * 用保存的账号密码重新登录（session 失效时）
     */
    public void onlyLogin(IatApplication iApp, Activity activity, OnListener listener) {
        login(iApp.getSchoolIp(), iApp.getLastTeaId(), iApp.getLastTeaPwd(), iApp, listener);
    }

    /**
     * 下载资源文件（头像、图片、文档等）
     */
    public void downFile(String dataResourceId, File file, IatApplication iApp, OnListener listener) {
        // The id is put into the query as given, e.g. art1_body gives
        // .../control/control/img?dataResourceId=art1_body.
        download(String.format("http://%s/control/control/img?dataResourceId=%s", iApp.getSchoolIp(), dataResourceId), file, iApp, listener);
    }

    /**
     * 下载聊天文件（图片、语音）
     */
    public void downChatFile(String chatId, File file, IatApplication iApp, OnListener listener) {
        download(String.format("http://%s/control/control/chatFile?chatId=%s", iApp.getSchoolIp(), chatId), file, iApp, listener);
    }

    /**
     * Unlike jsonCall, every outcome here reaches the listener on the main thread through onMain,
     * a bad URL included. Success needs a 2xx status and the whole body copied into file.
     */
    private void download(String url, final File file, IatApplication iApp, final OnListener listener) {
        Request request;
        try {
            request = request(url, iApp).build();
        } catch (IllegalArgumentException e) {
            onMain(listener, null);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onMain(listener, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean ok = false;
                try {
                    if (response.isSuccessful()) {
                        // Missing parent folders are created first; otherwise FileOutputStream
                        // would throw for a file in a folder that does not exist yet.
                        if (file.getParentFile() != null) {
                            file.getParentFile().mkdirs();
                        }
                        InputStream is = response.body().byteStream();
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            byte[] buf = new byte[4096];
                            int len;
                            while ((len = is.read(buf)) != -1) {
                                fos.write(buf, 0, len);
                            }
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                        ok = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
                // ok stays false for a non-2xx status or an I/O error, which becomes onFailed.
                onMain(listener, ok ? file.getAbsolutePath() : null);
            }
        });
    }

    /**
     * Posts to the main looper, so the listener runs after the current main-thread work even when
     * called from the main thread. A null path means failure.
     */
    private void onMain(final OnListener listener, final String path) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (path != null) {
                    listener.onSuccess(path);
                } else {
                    listener.onFailed();
                }
            }
        });
    }

    /**
     * 检查更新：取版本文件，回调原始数据流
     */
    public void checkUpdate(String url, final OnUpdateListener listener) {
        Request request;
        try {
            // A plain request, with no session cookie and no XMLHttpRequest header.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            listener.onFailed();
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response.isSuccessful()) {
                        // The finally below closes the stream as soon as onSuccess returns, so the
                        // listener must parse it synchronously, e.g. with
                        // UpdatInfoParser.getUpdataInfo.
                        listener.onSuccess(response.body().byteStream());
                    } else {
                        listener.onFailed();
                    }
                } finally {
                    response.close();
                }
            }
        });
    }
}

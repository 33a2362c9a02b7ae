package cn.cyronex.iatt.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.main.utils.MyHttpUtils;
import stub.school.SchoolServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the school stand-in on a free loopback port for each test and drives the app's screens the way a
 * teacher does; every activity started here is destroyed afterwards (so its sync thread stops).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected SchoolServer server;
    protected IatApplication iApp;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startSchool() throws Exception {
        server = new SchoolServer(0);
        server.start();
        iApp = (IatApplication) RuntimeEnvironment.getApplication();
        // a phone with room to spare: 1 GiB free on the storage
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
        // FileProvider keeps its roots in a static cache: each test has new folders
        Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    private okhttp3.OkHttpClient plainClient;

    /** R.string.version_url names this machine's start port (18080): sends its requests to this test's server */
    protected void redirectVersionUrl() throws Exception {
        Field field = MyHttpUtils.class.getDeclaredField("client");
        field.setAccessible(true);
        plainClient = (okhttp3.OkHttpClient) field.get(MyHttpUtils.getInstance());
        final int port = server.getPort();
        field.set(MyHttpUtils.getInstance(), plainClient.newBuilder().addInterceptor(chain -> {
            okhttp3.Request r = chain.request();
            if (r.url().port() == 18080) {
                r = r.newBuilder().url(r.url().newBuilder().port(port).build()).build();
            }
            return chain.proceed(r);
        }).build());
    }

    @After
    public void stopAll() throws Exception {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
        // requests still on their way end before the server goes, so no late answer reaches the next test
        Field field = MyHttpUtils.class.getDeclaredField("client");
        field.setAccessible(true);
        if (plainClient != null) {
            field.set(MyHttpUtils.getInstance(), plainClient);
        }
        okhttp3.Dispatcher dispatcher = ((okhttp3.OkHttpClient) field.get(MyHttpUtils.getInstance())).dispatcher();
        for (int i = 0; i < 100 && dispatcher.runningCallsCount() > 0; i++) {
            Thread.sleep(50);
        }
        server.stop();
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    /** the controllers of the screens started here, oldest first; a test that ends one itself takes it out */
    protected List<ActivityController<?>> controllers() {
        return controllers;
    }

    /** starts the launcher screen and taps "Allow" on the permission request */
    protected MainActivity startMain(Intent intent) {
        MainActivity a = start(MainActivity.class, intent);
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        if (request != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        idle();
        // the permission dialog is not one of the app's screens
        while (shadowOf(a).getNextStartedActivity() != null) {
            idle();
        }
        return a;
    }

    /** on the login screen: types id, password and the stand-in's address, taps 登录; returns the screen it opens */
    protected Intent login(LoginActivity login, String id, String pwd) throws Exception {
        type(login, R.id.login_id, id);
        type(login, R.id.login_pwd, pwd);
        type(login, R.id.login_ip, server.getAddress());
        login.findViewById(R.id.login_submit).performClick();
        final ShadowActivity shadow = shadowOf(login);
        waitFor("login", () -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /** logs in as after a log-out (the login screen on its own), then opens the main screen it leads to */
    protected MainActivity loginAndStart(String id, String pwd) throws Exception {
        Intent next = login(start(LoginActivity.class, null), id, pwd);
        assertNotNull(next);
        return startMain(next);
    }

    protected void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** lays the screen out on a 480x800 phone, as it is drawn; returns its root view */
    protected View layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return root;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** runs the main thread until cond holds (network answers arrive on other threads) */
    protected void waitFor(String what, Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (cond.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
            }
            Thread.sleep(20);
        }
    }

    /** a plain one-colour PNG picture of the given size */
    protected static byte[] png(int width, int height) {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff2196f3);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }
}

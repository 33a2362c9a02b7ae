/*
 * The start command (README): starts the stand-in servers on this machine, launches the app's launcher activity
 * under Robolectric, grants the runtime permissions it asks for as a user tapping "Allow" would, saves a picture
 * of the first screen to target/screenshots/main.png and prints the texts on it. Not a test: its name does not
 * end in Test, so a plain "mvn test" skips it; run it with
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stub;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.cyronex.iatt.main.MainActivity;
import stub.school.SchoolServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** the school server address to type at login (R.string.version_url points here too) */
    public static final int SCHOOL_PORT = 18080;
    /** the classroom PC stand-in (stub.classroom.ClassroomServer), when the tree has it */
    public static final int CLASSROOM_PORT = 18081;

    @Test
    public void start() throws Exception {
        SchoolServer school = new SchoolServer(SCHOOL_PORT);
        school.start();
        Object classroom = startClassroom();
        try {
            System.out.println("START school server on " + school.getAddress());
            // the storage reports this machine's free space (the app warns at 200 MiB or less)
            int free = (int) Math.min(Integer.MAX_VALUE, new File(".").getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), free, free, free);
            ShadowStatFs.registerStats(Environment.getDataDirectory(), free, free, free);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            // the permission dialog: the user taps "Allow" for each permission asked for
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null) {
                Application app = RuntimeEnvironment.getApplication();
                shadowOf(app).grantPermissions(request.requestedPermissions);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                        new int[request.requestedPermissions.length]);
            }
            // let the first screen settle (fragments, the update check's answer)
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idle();

            View root = activity.getWindow().getDecorView();
            int w = 480, h = 800;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File out = new File("target/screenshots/main.png");
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, fos));
            }
            System.out.println("SCREENSHOT " + out.getAbsolutePath() + " " + out.length() + " bytes");
            System.out.println("VISIBLE TEXTS of " + activity.getClass().getSimpleName() + ":");
            for (String t : texts(root, new ArrayList<>())) {
                System.out.println("  " + t);
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("TOAST: " + ShadowToast.getTextOfLatestToast());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("DIALOG on top:");
                for (String t : texts(dialog.getWindow().getDecorView(), new ArrayList<>())) {
                    System.out.println("  " + t);
                }
            }
            controller.pause().stop().destroy();
        } finally {
            if (classroom != null) {
                classroom.getClass().getMethod("stop").invoke(classroom);
            }
            school.stop();
        }
    }

    /** starts stub.classroom.ClassroomServer(int port) when that class is on the class path */
    private static Object startClassroom() throws Exception {
        try {
            Class<?> c = Class.forName("stub.classroom.ClassroomServer");
            Object server = c.getConstructor(int.class).newInstance(CLASSROOM_PORT);
            c.getMethod("start").invoke(server);
            System.out.println("START classroom PC on 127.0.0.1:" + CLASSROOM_PORT);
            return server;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
        return out;
    }
}

/*
 * Drives the picture viewer against three sources: the test server's image endpoint, a one-shot
 * loopback socket that writes raw HTTP bytes, and no url at all. Each test starts the activity
 * with "file" and "url" extras. It then polls the ZoomImageView's private bitmap field by
 * reflection until the decoded size matches the generated PNG. The @Before hook turns off lenient
 * decoding, so only real image bytes give a bitmap and a cut-off download can be told from a whole
 * one.
 */
package cn.cyronex.iatt.main;

import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.Before;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import cn.cyronex.iatt.R;
import cn.cyronex.sdk.img.ZoomImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ImageViewActivityTest extends AppTestBase {

    /** a file that is not a picture does not decode (by default any path decodes to a made-up picture) */
    @Before
    public void realDecoding() {
        // With this false, decoding a broken or half-written file gives no bitmap instead of a
        // made-up one.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    /** J7: a picture not yet on the phone is downloaded from its url into the cache file and shown */
    @Test
    public void downloadsAndShows() throws Exception {
        startMain(null);
        byte[] png = png(50, 30);
        String id = server.store.saveFile(png);
        // The cache file is not there yet, so the activity has to fetch it; a final length equal
        // to the PNG's shows the whole body was written.
        final File file = new File(iApp.getCacheDir(), id + ".png");

        Intent intent = new Intent(iApp, ImageViewActivity.class);
        intent.putExtra("file", file.getAbsolutePath());
        intent.putExtra("url", "http://" + server.getAddress() + "/control/control/img?dataResourceId=" + id);
        ImageViewActivity a = start(ImageViewActivity.class, intent);
        final ZoomImageView view = (ZoomImageView) a.findViewById(R.id.image);
        waitFor("the downloaded picture", () -> shown(view) != null && shown(view).getWidth() == 50 && shown(view).getHeight() == 30);
        assertEquals(png.length, file.length());

        click(a, R.id.img_back);
        assertTrue(a.isFinishing());
    }

    /** a picture sent in chunks (no length given) is kept and shown; a download that breaks off leaves no file behind */
    @Test
    public void chunkedAndBrokenDownloads() throws Exception {
        startMain(null);
        byte[] png = png(50, 30);
        // The chunk size is written in hex, as chunked encoding requires. The whole PNG goes as
        // one chunk, and the closing "0" chunk written later ends the body.
        byte[] head = ("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(png.length) + "\r\n").getBytes();
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        whole.write(head);
        whole.write(png);
        whole.write("\r\n0\r\n\r\n".getBytes());
        File file = new File(iApp.getCacheDir(), "chunked.png");
        // Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
        // request.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        answerOnce(socket, whole.toByteArray(), null);
        final ZoomImageView view = (ZoomImageView) open(file, socket).findViewById(R.id.image);
        waitFor("the chunked picture", () -> shown(view) != null && shown(view).getWidth() == 50 && shown(view).getHeight() == 30);
        assertEquals(png.length, file.length());

        final File part = new File(iApp.getCacheDir(), "broken.png");
        socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ByteArrayOutputStream broken = new ByteArrayOutputStream();
        broken.write(head);
        // Only the head and half the PNG are sent, with no closing zero chunk, so the client sees
        // the stream end mid-body.
        broken.write(png, 0, png.length / 2);
        // Passing the part file makes the answering thread keep the connection open until some
        // bytes are on disk, so the file exists before the hang-up.
        final Thread answering = answerOnce(socket, broken.toByteArray(), part);
        open(part, socket);
        // The thread ending means the connection is closed; only after that does a missing file
        // show it was removed rather than never written.
        waitFor("the broken download removed", () -> !answering.isAlive() && !part.exists());
    }

    /** no picture and nothing to download it from: told, and the viewer closes */
    @Test
    public void nothingToShow() {
        Intent intent = new Intent(iApp, ImageViewActivity.class);
        intent.putExtra("file", new File(iApp.getCacheDir(), "none.jpg").getAbsolutePath());
        ImageViewActivity a = start(ImageViewActivity.class, intent);
        // With no url and no file on disk, the toast and the finish already happen during start,
        // so no wait is needed.
        assertEquals("图片加载失败，请稍候再试！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    private ImageViewActivity open(File file, ServerSocket socket) {
        return start(ImageViewActivity.class, new Intent(iApp, ImageViewActivity.class).putExtra("file", file.getAbsolutePath())
                .putExtra("url", "http://127.0.0.1:" + socket.getLocalPort() + "/img"));
    }

    /** reads one request, sends answer as it is, waits until file (if given) holds some of it, then hangs up */
    private static Thread answerOnce(final ServerSocket socket, final byte[] answer, final File file) {
        Thread t = new Thread(() -> {
            // Try-with-resources closes both the accepted socket and the listening one, so each
            // ServerSocket serves one connection.
            try (ServerSocket ss = socket; Socket s = ss.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                // Skips request lines up to the blank line that ends the headers; if the client
                // closes first, readLine gives null and the exception ends the thread through the
                // catch.
                while (!in.readLine().isEmpty()) {
                }
                s.getOutputStream().write(answer);
                s.getOutputStream().flush();
                // Without this wait the socket could close before anything reached the disk, and
                // the removal check would pass without testing anything.
                while (file != null && file.length() == 0) {
                    Thread.sleep(20);
                }
            } catch (Exception ignored) {
            }
        });
        t.start();
        return t;
    }

    private static Bitmap shown(ZoomImageView view) throws Exception {
        // The shown bitmap is only reachable through this private field; renaming it in
        // ZoomImageView makes these tests throw NoSuchFieldException.
        Field f = ZoomImageView.class.getDeclaredField("bitmap");
        f.setAccessible(true);
        return (Bitmap) f.get(view);
    }
}

package cn.cyronex.iatt.main;

import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.Before;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;

import cn.cyronex.iatt.R;
import cn.cyronex.sdk.img.ZoomImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ImageViewActivityTest extends AppTestBase {

    /** a file that is not a picture does not decode (by default any path decodes to a made-up picture) */
    @Before
    public void realDecoding() {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
    }

    /** J7: a picture not yet on the phone is downloaded from its url into the cache file and shown */
    @Test
    public void downloadsAndShows() throws Exception {
        startMain(null);
        Bitmap picture = Bitmap.createBitmap(50, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff2196f3);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        String id = server.store.saveFile(png.toByteArray());
        final File file = new File(iApp.getCacheDir(), id + ".png");

        Intent intent = new Intent(iApp, ImageViewActivity.class);
        intent.putExtra("file", file.getAbsolutePath());
        intent.putExtra("url", "http://" + server.getAddress() + "/control/control/img?dataResourceId=" + id);
        ImageViewActivity a = start(ImageViewActivity.class, intent);
        final ZoomImageView view = (ZoomImageView) a.findViewById(R.id.image);
        waitFor("the downloaded picture", () -> shown(view) != null && shown(view).getWidth() == 50 && shown(view).getHeight() == 30);
        assertEquals(png.size(), file.length());

        click(a, R.id.img_back);
        assertTrue(a.isFinishing());
    }

    /** no picture and nothing to download it from: told, and the viewer closes */
    @Test
    public void nothingToShow() {
        Intent intent = new Intent(iApp, ImageViewActivity.class);
        intent.putExtra("file", new File(iApp.getCacheDir(), "none.jpg").getAbsolutePath());
        ImageViewActivity a = start(ImageViewActivity.class, intent);
        assertEquals("图片加载失败，请稍候再试！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    private static Bitmap shown(ZoomImageView view) throws Exception {
        Field f = ZoomImageView.class.getDeclaredField("bitmap");
        f.setAccessible(true);
        return (Bitmap) f.get(view);
    }
}

/*
 * Shows one picture full screen in portrait with zoom, taking a local path from the "file" extra
 * and a download address from the "url" extra. init first tries to decode the local file scaled to
 * about 640 by 480. If that fails, init shows a loading placeholder and downImg fetches the
 * address on MainActivity's shared executor, sending the application's session as a Cookie. The
 * bytes are written to that same path and the decoded picture is posted back to the UI thread.
 * Because the download lands at that path, a later open can show the picture straight from disk.
 */
package cn.cyronex.iatt.main;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.main.utils.Utils;
import cn.cyronex.sdk.img.ZoomImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageViewActivity extends AppCompatActivity {

    private String url;
    /**
     * Both come from the starting intent in onCreate; init does nothing while filePath is null.
     */
    private String filePath;
    private ZoomImageView zoomImageView;
    /**
     * Supplies the session Cookie and the debug check used by downImg.
     */
    private IatApplication iApp;

    /**
     * Reads only the size first, then decodes once with a sample size that brings both sides
     * within the target. Example: a 2600 x 1200 picture against 640 x 480 gives ceil(4.06) = 5 and
     * ceil(2.5) = 3; the larger value 5 is used, for about 520 x 240. A null result is what init
     * takes as the cue to download.
     */
    public static Bitmap compressBySize(String pathName, int targetWidth, int targetHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true; // 不去真的解析图片，只是获取图片的头部信息，包含宽高等
        // With inJustDecodeBounds set, this returns null and only fills outWidth and outHeight.
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
        // 得到图片的宽，高
        int imgWidth = opts.outWidth;
        int imgHeight = opts.outHeight;
        // 分别计算图片宽，高与目标宽,高的比例，取大于等于该比例的最小的整数
        int widthRatio = (int) Math.ceil(imgWidth / (float) targetWidth);
        int heightRatio = (int) Math.ceil(imgHeight / (float) targetHeight);
        // A picture already within the target on both sides is decoded at full size, because
        // inSampleSize keeps its default.
        if (widthRatio > 1 || heightRatio > 1) {
            // Taking the larger ratio makes the side that overflows most fit, so the other side
            // fits too.
            if (widthRatio > heightRatio) {
                opts.inSampleSize = widthRatio;
            } else {
                opts.inSampleSize = heightRatio;
            }
        }
        // 设置好缩放比例后，加载图片进内容；
        opts.inJustDecodeBounds = false;

        bitmap = BitmapFactory.decodeFile(pathName, opts);

        return bitmap;
    }

    // 下载图片并显示
    private void downImg(final ZoomImageView imageView, final File file, final String downloadUrl) {
        Runnable downR = new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                FileOutputStream fos = null;
                HttpURLConnection connection = null;
                try {
                    URL imgUrl = new URL(downloadUrl);
                    connection = (HttpURLConnection) imgUrl.openConnection();
                    if (connection != null) {
                        connection.setConnectTimeout(5 * 1000);
                        connection.setRequestProperty("Content-Type", "text/xml");
                        connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                        // 添加Cookie
                        if (Utils.isNoEmpty(iApp.getmSession())) {
                            // The Cookie header is sent only when a session has been set;
                            // otherwise the request goes out without it.
                            connection.setRequestProperty("Cookie", iApp.getmSession());
                        }
                        connection.setRequestProperty("Charset", "UTF-8");
                        connection.connect();
                        // Only a 200 answer is written to disk. Any other code leaves the file
                        // untouched and the placeholder showing.
                        if (200 == connection.getResponseCode()) {
                            // This is -1 when the server sends no length.
                            long contentLength = connection.getContentLength();
                            is = connection.getInputStream();
                            // Overwrites whatever is at the local path, the same path that init
                            // failed to decode.
                            fos = new FileOutputStream(file);
                            byte[] bs = new byte[1024];
                            int length = -1;
                            // 先把图片下载下来
                            while ((length = is.read(bs)) != -1) {
                                fos.write(bs, 0, length);
                            }
                            // A download whose size differs from the declared length is removed.
                            // The decode then returns null and the placeholder stays. Without a
                            // declared length (-1) the whole answer has been read.
                            if (contentLength != -1 && contentLength != file.length()) {
                                file.delete();
                            }
                            // 再转换为bitmap
                            final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            // The picture was decoded at full size, unlike the scaled decode in
                            // init. The view is set through runOnUiThread because this code runs
                            // on an executor thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (bitmap != null) {
                                        imageView.setImage(bitmap);
                                    }
                                }
                            });
                        }
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    // A download broken off leaves no part of a picture to be shown next time.
                    if (fos != null) {
                        file.delete();
                    }
                    // Logs only in debuggable builds.
                    if (iApp.isApkInDebug()) {
                        System.out.println("***imagevviewact下载图片错误");
                    }
                } finally {
                    try {
                        // Both streams are closed whether or not the download succeeded.
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Without the shared executor nothing is fetched, and the placeholder stays.
        if (MainActivity.executorService != null) {
            MainActivity.executorService.execute(downR);
        }
    }

    private void init(String downloadUrl) {
        // A null filePath shows nothing at all, not even the placeholder.
        if (filePath != null) {
            Bitmap bitmap = compressBySize(filePath, 640, 480);// 压缩后的图片
            if (bitmap != null) {
                zoomImageView.setImage(bitmap);
            } else {
                // With no download address there is nothing to fall back on, so the user is told
                // and the screen closes.
                if (url == null || TextUtils.isEmpty(url)) {
                    Toast.makeText(this, "图片加载失败，请稍候再试！", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                if (filePath != null) {
                    // The placeholder fills the view while the download runs; downImg replaces it
                    // only if the fetched file decodes.
                    Bitmap loadingBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_loading);
                    zoomImageView.setImage(loadingBitmap);
                    // 下载图片
                    downImg(zoomImageView, new File(filePath), downloadUrl);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requestWindowFeature has to run before setContentView, or the window rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.image_view_activity);

        // 初始化控件和数据
        iApp = (IatApplication) getApplication();
        zoomImageView = (ZoomImageView) findViewById(R.id.image);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 获取传递的图片配置
        Bundle bundle = getIntent().getExtras();
        // Both extras are read by these two keys, and either may be null.
        filePath = bundle.getString("file");
        url = bundle.getString("url");
        // 初始化图片控件
        init(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}

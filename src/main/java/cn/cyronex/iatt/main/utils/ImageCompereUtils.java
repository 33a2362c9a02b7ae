/*
 * Loads a photo at reduced size and turns it upright from its EXIF orientation. It also writes a
 * bitmap as a JPEG that is no larger than about 200 KB, when lowering the quality allows it. The
 * two methods are meant to be chained: the bitmap from rotaingImageView goes to compressImg. A
 * null from a failed decode makes compressImg return without writing.
 */
package cn.cyronex.iatt.main.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片旋转与压缩
 */
public class ImageCompereUtils {

    // 读取时的最大边长
    private static final int MAX_SIDE = 1280;
    // 压缩后的最大大小
    private static final int MAX_SIZE = 200 * 1024;

    /**
     * 读取图片，按拍照方向（EXIF）转正
     */
    public static Bitmap rotaingImageView(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample size doubles until both sides fit. For a 4000×3000 photo, 4000/2 = 2000 is
        // still over 1280, and 4000/4 = 1000 fits, so the sample is 4 and the result is about
        // 1000×750.
        while (options.outWidth / sample > MAX_SIDE || options.outHeight / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // A missing or unreadable file decodes to null.
        if (bitmap == null) {
            return null;
        }
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            // Mirrored and other orientations match none of the branches and stay at 0 degrees.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degree = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degree = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degree = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // A 90 or 270 degree turn swaps width and height; the filter flag smooths the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 以JPEG压缩到不超过200K后写入文件
     */
    public static void compressImg(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        // Quality steps down by 10 from 90. The loop stops once the output fits or quality reaches
        // 10, so a large enough image can still end up over 200 KB.
        while (bos.size() > MAX_SIZE && quality > 10) {
            bos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bos.toByteArray());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

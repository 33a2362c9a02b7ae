package com.linchaolong.android.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for ImagePicker (com.linchaolong.android.imagepicker, not served on Maven Central),
 * written from the app's calls: startGallery opens the system picture picker; onActivityResult
 * takes the picked picture, copies it into the app's cache folder and hands its file Uri to the
 * callback (the callers read it with Uri.getPath()). Cropping is not offered here: every caller
 * turns it off with setCropImage(false).
 */
public class ImagePicker {

    public interface Callback {
        void onPickImage(Uri imageUri);
    }

    // Fits the 16 bits a support Fragment allows for its request codes.
    private static final int REQUEST_PICK = 0x3a51;

    private boolean cropImage = true;
    private Callback callback;

    public void setCropImage(boolean cropImage) {
        this.cropImage = cropImage;
    }

    private static Intent pickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    public void startGallery(Activity activity, Callback callback) {
        this.callback = callback;
        activity.startActivityForResult(pickIntent(), REQUEST_PICK);
    }

    public void startGallery(Fragment fragment, Callback callback) {
        this.callback = callback;
        fragment.startActivityForResult(pickIntent(), REQUEST_PICK);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null
                || callback == null) {
            return;
        }
        Uri uri = data.getData();
        if ("file".equals(uri.getScheme())) {
            callback.onPickImage(uri);
            return;
        }
        File file = new File(activity.getCacheDir(), "picked_image");
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return;
            }
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        callback.onPickImage(Uri.fromFile(file));
    }
}

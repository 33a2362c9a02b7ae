/*
 * Hands a local file to whatever installed app can view it, and never shows a screen of its own.
 * show starts this activity with the path as an extra. onCreate builds a FileProvider content URI,
 * guesses the MIME type from the extension, fires an ACTION_VIEW intent and then finishes straight
 * away.
 */
package cn.cyronex.iatt.education;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

/**
 * 打开本地文件：通过FileProvider把文件交给系统里能打开该类型的应用，然后关闭自己
 */
public class FileDisplayActivity extends AppCompatActivity {

    /**
     * Callers pass a file path; onCreate reads it back under the key "path".
     */
    public static void show(Activity activity, String path) {
        Intent intent = new Intent(activity, FileDisplayActivity.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getIntent().getStringExtra("path"));
        // 按扩展名取MIME类型，取不到时让系统自己判断
        String name = file.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf(".") + 1).toLowerCase());
        // The authority string must match the FileProvider declared for the app, and the file must
        // lie under one of its configured paths, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(this, "cn.cyronex.iatt.FileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type != null ? type : "*/*");
        // Without this flag the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
        // finish runs whether or not a viewer was found.
        finish();
    }
}

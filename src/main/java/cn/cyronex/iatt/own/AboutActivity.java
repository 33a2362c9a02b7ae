/*
 * Shows a portrait-only about screen with no action bar, showing the installed package's version
 * name and closing when the back image is tapped. onCreate sets the content view before
 * ButterKnife.inject, because injection looks views up in it, and reads the version only after
 * injection, since versionView is null until then.
 */
package cn.cyronex.iatt.own;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iatt.R;

public class AboutActivity extends AppCompatActivity {
    @InjectView(R.id.textView2)
    TextView versionView;
    @InjectView(R.id.img_back)
    ImageView backImage;

    /**
     * Looks up this app's own package with flags 0, so only basic package info such as versionName
     * is filled in.
     */
    private String getVersionName() throws PackageManager.NameNotFoundException {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        return packInfo.versionName;
    }

    @OnClick({R.id.img_back})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.img_back:
                finish();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.about_activity);
        getSupportActionBar().hide();
        ButterKnife.inject(this);
        // A lookup failure only prints a stack trace and leaves the text view with its layout
        // content.
        try {
            versionView.setText(getVersionName());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}

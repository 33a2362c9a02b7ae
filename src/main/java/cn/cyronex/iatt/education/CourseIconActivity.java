/*
 * Lets the user pick an icon for the course in the static Course.current from a grid of twenty
 * asset images. onCreate builds the asset names Subject0.png through Subject19.png and hands them
 * to CourseIconAdapter together with the current icon index. Tapping an item stores the tapped
 * position through Course.current.setIcon with the application's database manager, then closes the
 * screen. The back image also closes it, through onViewClicked, which the injector wires up.
 * onDestroy clears Course.current only when the screen is finishing.
 */
package cn.cyronex.iatt.education;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.education.bean.Course;
import cn.cyronex.iatt.main.IatApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/*
 * 课程图标
 */

@SuppressLint("NewApi")
public class CourseIconActivity extends AppCompatActivity {

    @InjectView(R.id.img_back)
    ImageView imgBack;
    private CourseIconAdapter adapter;
    private IatApplication iApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 将屏幕方向设为纵向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.course_icon_activity);
        ButterKnife.inject(this);
        getSupportActionBar().hide();

        iApp = (IatApplication) getApplication();

        GridView gvIcon = (GridView) findViewById(R.id.subject_icon_grid);
        List<String> lstIcon = new ArrayList<>();
        // A grid position equals the number in its file name, so the index stored on a tap and the
        // one compared in the adapter are both that number.
        for (int i = 0; i < 20; i++) {
            lstIcon.add(String.format("Subject%d.png", i));
        }

        adapter = new CourseIconAdapter(lstIcon, this, Course.current.getIconIdx());
        gvIcon.setAdapter(adapter);
        gvIcon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Course.current.setIcon(position, iApp.getEachDBManager());
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Shared static state. Clearing it here means later screens must set it again. It is kept
        // when the screen is only recreated (a configuration change), since the new onCreate reads
        // it.
        if (isFinishing()) {
            Course.current = null;
        }
    }

    @OnClick({R.id.img_back})
    public void onViewClicked(View view) {
        // Only img_back is bound here; any other id does nothing.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    /**
     * Adapter over the icon asset names. currIcon is set only in the constructor, so the checkmark
     * stays on the icon that was current when the screen opened.
     */
    public class CourseIconAdapter extends BaseAdapter {

        private List<String> icons;
        private Context context;
        private int currIcon;

        public CourseIconAdapter(List<String> icons, Context context, int iconIdx) {
            this.icons = icons;
            this.context = context;
            currIcon = iconIdx;
        }

        @Override
        public int getCount() {
            return icons.size();
        }

        @Override
        public Object getItem(int pos) {
            return icons.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            String url = icons.get(postion);
            // Recycles convertView. A new row inflates the item layout and keeps its two image
            // views in a ViewHolder tag, so reused rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.course_icon_item, null, false);
                viewHolder = new ViewHolder();
                viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.subject_icon_cell_img);
                viewHolder.checkedImage = (ImageView) convertView.findViewById(R.id.subject_icon_cell_checked);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Set on every call, because a recycled row may still show the checkmark from the
            // position it held before.
            viewHolder.checkedImage.setVisibility(postion == currIcon ? View.VISIBLE : View.GONE);
            InputStream fis = null;
            try {
                // Opens and decodes the asset for this position each time the row is shown. Any
                // failure is caught, and the image view then keeps the bitmap it already had.
                fis = context.getResources().getAssets().open(url);
                Bitmap bmp = BitmapFactory.decodeStream(fis);
                viewHolder.iconImage.setImageBitmap(bmp);
            } catch (Exception e) {
                // 图标加载失败时忽略
            } finally {
                // Runs in finally, so the stream is closed whether decoding worked or not.
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    // 关闭失败时忽略
                }
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView iconImage;
            ImageView checkedImage;
        }
    }
}

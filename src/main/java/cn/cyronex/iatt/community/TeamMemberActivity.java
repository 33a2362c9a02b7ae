/*
 * Shows the members of Team.current in a grid, loaded from the per-user database, with the member
 * count in the title. Tapping a member opens a details dialog with name, nickname, department and
 * class. The dialog avatar comes from the local cache when a cached file exists, otherwise from
 * the school server. Tapping that avatar opens ImageViewActivity, and the back image finishes the
 * activity through onViewClicked.
 */
package cn.cyronex.iatt.community;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.community.bean.Member;
import cn.cyronex.iatt.community.bean.Team;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.ImageViewActivity;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

/**
 * 查看群成员
 */

public class TeamMemberActivity extends AppCompatActivity {


    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.member_title)
    TextView memberTitle;
    private MemberListAdapter adapter;
    private GridView memberGridView;
    private IatApplication iApp;
    private Dialog memberDialog;

    /**
     * Each cell shows a member's avatar, fetched from the server by head id, and the real name,
     * reusing cells through a ViewHolder in the view tag.
     */
    public class MemberListAdapter extends BaseAdapter {

        private List<Member> members;
        private Context context;

        public MemberListAdapter(List<Member> members, Context context) {
            this.members = members;
            this.context = context;
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Member curMember = members.get(position);
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.member_item, null, false);
                holder.headImg = (CircleImageView) convertView.findViewById(R.id.member_img);
                holder.nameText = (TextView) convertView.findViewById(R.id.member_nickname);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The grid always loads avatars from the server URL, showing default_head until the
            // image arrives; the local cache is read only in the details dialog.
            if (curMember != null) {
                Picasso.with(context).load(String.format("http://%s/control/control/img?dataResourceId=%s", iApp.getSchoolIp(), curMember.getHeadUrl())).placeholder(R.drawable.default_head).into(holder.headImg);
            }

            // A null member shows an empty name and makes no avatar request.
            holder.nameText.setText(curMember != null ? curMember.getTruename() : "");

            return convertView;
        }

        private class ViewHolder {
            CircleImageView headImg;
            TextView nameText;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_member);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ButterKnife.inject(this);
        getSupportActionBar().hide();
        iApp = (IatApplication) getApplication();
        memberGridView = (GridView) findViewById(R.id.member_gridview);
        // Team.current has to be non-null here. The member list is read once, and neither the grid
        // nor the title is refreshed later.
        List<Member> members = Team.current.getMembers(iApp.getEachDBManager());
        adapter = new MemberListAdapter(members, this);
        memberGridView.setAdapter(adapter);
        memberGridView.setVerticalSpacing(30);
        // For example, 8 members give the title 成员信息(8).
        memberTitle.setText("成员信息(" + members.size() + ")");
        memberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final Member member = (Member) parent.getItemAtPosition(position);
                if (member != null) {
                    memberDialog = new Dialog(TeamMemberActivity.this);
                    LayoutInflater inflater = LayoutInflater.from(TeamMemberActivity.this);
                    View layout = inflater.inflate(R.layout.member_detailed_dialog, null);
                    ImageView det_img = (ImageView) layout.findViewById(R.id.det_img);
                    TextView det_name = (TextView) layout.findViewById(R.id.det_name);
                    TextView det_nickname = (TextView) layout.findViewById(R.id.det_nickname);
                    TextView det_department = (TextView) layout.findViewById(R.id.det_department);
                    TextView det_claz = (TextView) layout.findViewById(R.id.det_claz);
                    TextView sure = (TextView) layout.findViewById(R.id.sure);

                    // The cache path follows the team avatar scheme
                    // <userDataPath>/<teamId>/<headUrl>.jpg, using the current team's folder. It
                    // stays null when the member has no head id.
                    File img_file = null;
                    if (member.getHeadUrl() != null && !TextUtils.isEmpty(member.getHeadUrl())) {

                        img_file = new File(iApp.getUserDataPath() + "/" + Team.current.getTeamId() + "/" + member.getHeadUrl() + ".jpg");
                    }

                    // There are three cases. A cached file is shown directly. A head id without a
                    // cached file is fetched from the server with a placeholder. No head id shows
                    // the default image.
                    if (img_file != null && img_file.exists()) {
                        Picasso.with(TeamMemberActivity.this).load(img_file).fit().centerCrop().into(det_img);
                    } else if (member.getHeadUrl() != null && !TextUtils.isEmpty(member.getHeadUrl())) {
                        Picasso.with(TeamMemberActivity.this).load(String.format("http://%s/control/control/img?dataResourceId=%s", iApp.getSchoolIp(), member.getHeadUrl())).placeholder(R.drawable.default_head).fit().centerCrop().into(det_img);
                    } else {
                        Picasso.with(TeamMemberActivity.this).load(R.drawable.default_head).fit().centerCrop().into(det_img);
                    }

                    // Copied to a final local so the click listener can capture it.
                    final File finalImg_file = img_file;
                    det_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (member.getHeadUrl() != null && !TextUtils.isEmpty(member.getHeadUrl())) {
                                Intent i = new Intent(TeamMemberActivity.this, ImageViewActivity.class);
                                Bundle bundle = new Bundle();
                                // The file path is passed whenever one was built, even if nothing
                                // exists there yet, and the server url is always passed alongside
                                // it.
                                if (finalImg_file != null)
                                    bundle.putString("file", finalImg_file.getAbsolutePath());
                                bundle.putString("url", String.format("http://%s/control/control/img?dataResourceId=%s", iApp.getSchoolIp(), member.getHeadUrl()));
                                i.putExtras(bundle);
                                startActivity(i);
                            } else {
                                // Without a head id, the tap only shows a toast saying there is no
                                // avatar.
                                Toast.makeText(TeamMemberActivity.this, "暂无头像", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            memberDialog.dismiss();
                        }
                    });

                    det_name.setText(member.getTruename());
                    det_nickname.setText(member.getNickname());
                    det_department.setText(member.getDepartment());
                    det_claz.setText(member.getClazz());
                    memberDialog.setContentView(layout);
                    memberDialog.show();
                }
            }
        });
    }

    /**
     * Bound to the back image by the view injector; the id check keeps any other view from closing
     * the activity.
     */
    @OnClick(R.id.img_back)
    public void onViewClicked(View view) {
        if (view.getId() == R.id.img_back) {
            finish();
        }
    }
}

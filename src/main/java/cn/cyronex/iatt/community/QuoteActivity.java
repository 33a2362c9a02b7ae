/*
 * Lets the user quote an article or quiz, passed in through intent extras, into one of their chat
 * teams. onCreate first lists the teams already cached in DataModule for GroupFragment.chatTermId.
 * syncGroup then fetches changes since the last sync, merges teams and members into DataModule and
 * the per-user database, and posts a message so MyHandler rebuilds the list. Tapping a team opens
 * a confirmation dialog whose send button calls submitMsg. Network results come back to the
 * handler as what codes, which show a toast and, after a successful quote, finish the activity.
 */
package cn.cyronex.iatt.community;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.community.bean.Member;
import cn.cyronex.iatt.community.bean.Team;
import cn.cyronex.iatt.education.bean.SyncTime;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.main.bean.DataModule;
import cn.cyronex.iatt.main.utils.MyHttpUtils;
import cn.cyronex.iatt.main.utils.Utils;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuoteActivity extends AppCompatActivity implements View.OnClickListener{

    @InjectView(R.id.img_back)
    ImageView imgBack;
    @InjectView(R.id.team_list)
    ListView teamList;
    /**
     * Receives result codes from the network callbacks: 10 means the sync is done, -1 the sync
     * failed, 20 the quote was sent and -20 the quote failed.
     */
    private Handler handler;
    private IatApplication iApp;
    private TeamListAdapter adapter;
    /**
     * Filled from the art_id, quiz_id and title extras. A non-null quizId makes the quote a quiz
     * (type 5, articleId quizId); otherwise it is an article (type 4, articleId artId).
     */
    private String artId, quizId, aQtitle;
    private Dialog quoteDialog;

    /**
     * Downloads the resource named dataResourceId into file and, on success, shows it in image
     * with Picasso. A failed download deletes the file, so the next getView finds no cached file
     * and tries the download again rather than loading a broken image.
     */
    private void downImg(final ImageView image, final File file, String dataResourceId) {
        MyHttpUtils.getInstance().downFile(dataResourceId, file, iApp, new MyHttpUtils.OnListener() {
            @Override
            public void onFailed() {
                file.delete();
            }

            @Override
            public void onSuccess(String resp) {
                Picasso.with(QuoteActivity.this).load(file).fit().centerCrop().into(image);
            }
        });
    }

    /**
     * Scans every stored entry and the last match wins; with no match it returns 0. For example,
     * entries (7, common, 100) and (7, common, 250) give 250, and an empty list gives 0.
     */
    private long getLastSyncTime(int dataId, String termId) {
        List<SyncTime> times = iApp.getSyncTimes();
        long lastSyncTime = 0;
        for (int i = 0; i < times.size(); i++) {
            if (times.get(i).getDataId() == dataId && times.get(i).getTermId().equals(termId)) {
                lastSyncTime = times.get(i).getLastSyncTime();
            }
        }
        return lastSyncTime;
    }

    /**
     * Posts the quote as a chat message. toType is the target type, toId the target id and type
     * the message type. articleId prefers quizId, so when both extras are present the quiz wins.
     * The result goes to the handler: 20 on success, -20 on failure.
     */
    private void submitMsg(final String toType, final String type, final String toId) {

        // The sender is taken from iApp.getLastTeaId(), and the message text is the quoted title.
        String url = String.format("http://%s/teacher/chatSave", iApp.getSchoolIp());
        HashMap<String, Object> params = new HashMap<>();

        params.put("toType", toType);
        params.put("toId", toId);
        params.put("type", type);
        params.put("creatorNo", iApp.getLastTeaId());
        params.put("data", aQtitle);
        params.put("articleId", quizId == null ? artId : quizId);
        MyHttpUtils.getInstance().post(url, iApp, QuoteActivity.this, params, new MyHttpUtils.OnListener() {

            @Override
            public void onFailed() {
                handler.sendEmptyMessage(-20);
            }

            @Override
            public void onSuccess(String resp) {
                handler.sendEmptyMessage(20);
            }
        });
    }

    /**
     * Asks the server for team and member changes since the stored sync time for data id 7 and
     * term common. A network failure posts -1; a parsed response posts 10 so the list is rebuilt.
     */
    private void syncGroup() {
        String url = String.format("http://%s/teacher/syncTeam?last_sync_time=%s", iApp.getSchoolIp(), getLastSyncTime(7, "common"));
        MyHttpUtils.getInstance().get(url, iApp, this, new MyHttpUtils.OnListener() {
            @Override
            public void onFailed() {
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onSuccess(String resp) {
                try {
                    JSONObject jsonObject = new JSONObject(resp);
                    // The new sync time is stored before any team or member is merged, so it
                    // advances even if a later step throws. A missing last_sync_time is stored as
                    // 0 because optLong defaults to 0.
                    Utils.updateTime(iApp, 7, "common", jsonObject.optLong("last_sync_time"));
                    // Teams are merged before members, so a team added by this response is already
                    // in DataModule when its members look it up.
                    if (jsonObject.has("teams") && jsonObject.optJSONArray("teams").length() > 0) {
                        JSONArray jsonArray = jsonObject.optJSONArray("teams");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.optJSONObject(i);
                            Team team = new Team(json);

                            // contains relies on Team's own equality. A known team is updated in
                            // place; a new one is saved to the database and then added to
                            // DataModule.
                            if (DataModule.instance.getTeams().contains(team)) {
                                DataModule.instance.updateTeam(iApp.getEachDBManager(), team);
                            } else {
                                team.save(iApp.getEachDBManager());
                                DataModule.instance.addTeam(team);
                            }
                        }
                    }

                    if (jsonObject.has("members") && jsonObject.optJSONArray("members").length() > 0) {
                        JSONArray jsonArray = jsonObject.optJSONArray("members");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.optJSONObject(i);
                            // optString returns an empty string when statusId is absent, so such a
                            // member is not NORMAL and goes down the delete path.
                            String statusId = json.optString("statusId");
                            Member member = new Member(json);
                            Team team = DataModule.instance.getTeam(member.getTeamId());
                            // Members whose team is not in DataModule are skipped.
                            if (team != null) {
                                if (statusId.equals("NORMAL")) {
                                    team.addUpdateMember(member, iApp.getEachDBManager(), iApp);
                                } else {
                                    team.delMember(member, iApp.getEachDBManager(), iApp);
                                }
                            }
                        }
                    }
                    handler.sendEmptyMessage(10);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_back) {
            finish();
        }
    }

    /**
     * Each row shows a team avatar and name, and inflated rows are reused through a ViewHolder
     * kept in the view tag.
     */
    public class TeamListAdapter extends BaseAdapter {

        private List<Team> teams;
        private Context context;

        public TeamListAdapter(List<Team> teams, Context context) {
            this.teams = teams;
            this.context = context;
        }

        @Override
        public int getCount() {
            return teams.size();
        }

        @Override
        public Object getItem(int position) {
            return teams.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Team curTeam = teams.get(position);
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.quote_item, null, false);
                holder.headImg = (ImageView) convertView.findViewById(R.id.group_head_img);
                holder.nameText = (TextView) convertView.findViewById(R.id.group_name_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Avatars are cached per team as <userDataPath>/<teamId>/<headUrl>.jpg; for example,
            // team t1 with head a9 maps to t1/a9.jpg under the user data path. A missing file
            // triggers downImg, an existing file is loaded directly, and a team with no head id
            // gets the default team image.
            if (curTeam != null && curTeam.getHeadUrl() != null && !TextUtils.isEmpty(curTeam.getHeadUrl())) {
                final File file = new File(iApp.getUserDataPath() + "/" + curTeam.getTeamId() + "/" + curTeam.getHeadUrl() + ".jpg");
                // The team folder is created first so downImg has a directory to write into.
                Utils.makeDir(iApp.getUserDataPath() + "/" + curTeam.getTeamId());
                if (!file.exists()) {
                    downImg(holder.headImg, file, curTeam.getHeadUrl()); //下载头像
                } else {
                    Picasso.with(context).load(file).fit().centerCrop().into(holder.headImg);
                }
            } else {
                Picasso.with(context).load(R.drawable.team_def_img).fit().centerCrop().into(holder.headImg);
            }
            // A null team gets the default image above and an empty name here.
            holder.nameText.setText(curTeam != null ? curTeam.getName() : "");

            return convertView;
        }

        private class ViewHolder {
            ImageView headImg;
            TextView nameText;
        }

    }

    /**
     * setContentView must come before ButterKnife.inject, which looks the views up in that
     * content. The handler must exist before syncGroup, whose callbacks post to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ButterKnife.inject(this);
        iApp = (IatApplication) getApplication();
        getSupportActionBar().hide();
        artId = getIntent().getStringExtra("art_id");
        quizId = getIntent().getStringExtra("quiz_id");
        aQtitle = getIntent().getStringExtra("title");

        imgBack.setOnClickListener(this);
        handler = new MyHandler(this);
        // The first list is built from teams already in DataModule, so it shows cached data until
        // message 10 replaces the adapter.
        adapter = new TeamListAdapter(DataModule.instance.getTermTeams(GroupFragment.chatTermId), this);
        teamList.setAdapter(adapter);
        teamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                final Team team = (Team) parent.getItemAtPosition(position);
                if (team != null) {
                    quoteDialog = new Dialog(QuoteActivity.this);
                    LayoutInflater inflater = LayoutInflater.from(QuoteActivity.this);
                    View v = inflater.inflate(R.layout.quote_dialog, null);
                    ImageView timg = (ImageView) v.findViewById(R.id.team_img);
                    TextView tname = (TextView) v.findViewById(R.id.team_name);
                    TextView qtitle = (TextView) v.findViewById(R.id.art_quiz_title);
                    TextView cancel = (TextView) v.findViewById(R.id.quote_cancel);
                    TextView send = (TextView) v.findViewById(R.id.send);

                    // The dialog's team image is fetched from the school server by head id, not
                    // from the local avatar cache used in the list.
                    Picasso.with(QuoteActivity.this).load(String.format("http://%s/control/control/img?dataResourceId=%s", iApp.getSchoolIp(), team.getHeadUrl())).into(timg);
                    // The member count is read from the database; for example, a team named Math
                    // with 12 members shows "Math (12人)".
                    tname.setText(team.getName() + " (" + team.getMembers(iApp.getEachDBManager()).size() + "人)");
                    qtitle.setText(aQtitle);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            quoteDialog.dismiss();
                        }
                    });
                    send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Send does not close the dialog. On success the handler finishes the
                            // activity; on failure a toast appears and the dialog stays open for
                            // another try.
                            submitMsg("TEAM", quizId == null ? "4" : "5", team.getTeamId());
                        }
                    });

                    quoteDialog.setContentView(v);
                    // Touches outside the dialog do not dismiss it.
                    quoteDialog.setCanceledOnTouchOutside(false);
                    quoteDialog.show();

                }
            }
        });

        syncGroup();
    }

    /**
     * Holds the activity only weakly, so queued messages do not keep it alive; a message is
     * dropped once the activity is gone.
     */
    private class MyHandler extends Handler {
        private WeakReference<QuoteActivity> activityWeakReference;

        public MyHandler(QuoteActivity activity) {
            activityWeakReference = new WeakReference<QuoteActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final QuoteActivity activity = activityWeakReference.get();

            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 10:
                    // A fresh adapter is built from getTermTeams again, because the sync may have
                    // added teams.
                    adapter = new TeamListAdapter(DataModule.instance.getTermTeams(GroupFragment.chatTermId), QuoteActivity.this);
                    teamList.setAdapter(adapter);
                    break;
                // Sync failure: the team list could not be updated, so quoting is unavailable.
                case -1:
                    Toast.makeText(QuoteActivity.this, "群列表信息更新失败，无法引用，请检查网络连接！", Toast.LENGTH_SHORT).show();
                    break;
                case -20:
                    Toast.makeText(QuoteActivity.this, "引用失败，请检查网络连接", Toast.LENGTH_SHORT).show();
                    break;
                case 20:
                    Toast.makeText(QuoteActivity.this, "引用成功！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages already queued on this handler, so none of them is handled after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}

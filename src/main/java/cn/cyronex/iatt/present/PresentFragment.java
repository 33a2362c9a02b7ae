/*
 * Shows the classroom computers stored in the input_ip table and starts a casting session with one
 * of them. loadIps fills inputIps from the table, newest con_time first, and IpListAdapter draws
 * from that same list. The connect button and a row click both go through connect, which sets the
 * static Persent.current and opens ToolActivity. saveTime reads Persent.current back, writes the
 * row and moves the entry to the top without reloading the table.
 */
package cn.cyronex.iatt.present;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.main.IatApplication;
import cn.cyronex.iatt.present.bean.InputIp;
import cn.cyronex.iatt.present.bean.Persent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 课堂标签页：列出连接过的教室电脑(最近连接的在前)，可输入电脑地址(ip:端口)和教室名称连接，
 * 也可点列表中的一项连接。连接时设置 Persent.current 并打开 ToolActivity。
 */
public class PresentFragment extends Fragment {

    public static PresentFragment current;

    private IatApplication iApp;
    private EditText ipEdit;
    private EditText roomEdit;
    /**
     * Backs the adapter; ListView positions index straight into it.
     */
    private List<InputIp> inputIps = new ArrayList<>();
    private IpListAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iApp = (IatApplication) getContext().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.present_fragment, container, false);
        ipEdit = (EditText) view.findViewById(R.id.input_ip);
        roomEdit = (EditText) view.findViewById(R.id.input_room);
        ListView ipList = (ListView) view.findViewById(R.id.ip_list);
        adapter = new IpListAdapter();
        ipList.setAdapter(adapter);
        // loadIps calls adapter.notifyDataSetChanged, so the adapter has to exist and be set on
        // the list first.
        loadIps();
        view.findViewById(R.id.connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed before the check. lastIndexOf(':') <= 0 rejects both no
                // colon (-1) and a leading colon (0), so connect always finds a non-empty host
                // before the colon.
                String ip = ipEdit.getText().toString().trim();
                // 地址必须是 ip:端口
                if (TextUtils.isEmpty(ip) || ip.lastIndexOf(':') <= 0) {
                    Toast.makeText(getContext(), "请输入电脑地址(ip:端口)", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A typed address gets the current time as its connection time; the room name may
                // be empty.
                connect(new InputIp(ip, roomEdit.getText().toString().trim(), System.currentTimeMillis()));
            }
        });
        ipList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A saved row reconnects with its stored connection time, not the current time.
                connect(inputIps.get(position));
            }
        });
        return view;
    }

    /**
     * 读出连接过的电脑，最近连接的在前
     */
    private void loadIps() {
        inputIps.clear();
        Cursor c = iApp.getComDBManager().rawQuery("input_ip", null, null, null, "con_time desc", null);
        while (c.moveToNext()) {
            inputIps.add(new InputIp(c.getString(c.getColumnIndex("ip")), c.getString(c.getColumnIndex("room_name")),
                    c.getLong(c.getColumnIndex("con_time"))));
        }
        c.close();
        adapter.notifyDataSetChanged();
    }

    /**
     * 手输的电脑老师记为 "local"，没有中心服务器地址；ToolActivity 连上后调用 saveTime()
     */
    private void connect(InputIp inputIp) {
        String ip = inputIp.getIp();
        int i = ip.lastIndexOf(':');
        Persent.current = new Persent(inputIp.getRoomName(), "", "local", ip.substring(0, i), inputIp.getConTime(),
                iApp.getLastTeaId(), "", ip.substring(i + 1));
        // Persent.current is static, so ToolActivity finds the chosen computer there rather than
        // in the intent.
        startActivity(new Intent(getContext(), ToolActivity.class));
    }

    /**
     * 保存当前电脑的连接时间，并把它排到列表最前
     */
    public void saveTime() {
        // The address is rebuilt as host:port, the same form that is typed into the box and stored
        // in the table.
        InputIp inputIp = new InputIp(Persent.current.getHost() + ":" + Persent.current.getPort(),
                Persent.current.getSubject(), Persent.current.getLastTime());
        ContentValues cv = new ContentValues();
        cv.put("ip", inputIp.getIp());
        cv.put("room_name", inputIp.getRoomName());
        cv.put("con_time", inputIp.getConTime());
        iApp.getComDBManager().rawInsert("input_ip", cv, "ip = ? and room_name = ?",
                new String[]{inputIp.getIp(), inputIp.getRoomName()});
        // remove relies on InputIp equality to drop the older copy of this entry before it goes to
        // index 0.
        inputIps.remove(inputIp);
        inputIps.add(0, inputIp);
        adapter.notifyDataSetChanged();
    }

    private class IpListAdapter extends BaseAdapter {
        /**
         * Formats in the device's default time zone, e.g. 2 minutes past 9 in the morning shows as
         * yyyy-MM-dd 09:02.
         */
        private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

        @Override
        public int getCount() {
            return inputIps.size();
        }

        @Override
        public Object getItem(int position) {
            return inputIps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is only the position, so it changes when saveTime moves an entry to the top.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, and every field is set again each time, so a recycled row never
            // shows an old entry.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.present_ip_item, parent, false);
            }
            InputIp inputIp = inputIps.get(position);
            ((TextView) convertView.findViewById(R.id.room_name)).setText(inputIp.getRoomName());
            ((TextView) convertView.findViewById(R.id.ip)).setText(inputIp.getIp());
            ((TextView) convertView.findViewById(R.id.con_time)).setText(format.format(new Date(inputIp.getConTime())));
            return convertView;
        }
    }
}

package cn.cyronex.iatt.community.utils;

import cn.cyronex.iatt.community.bean.Msg;

/**
 * Posted on EventBus when the open team's messages change. data 1: a message was added or
 * changed; data 3: a voice message finished downloading.
 */
public class TeamEvent {
    private int data;
    private Msg msg;

    public TeamEvent(int data, Msg msg) {
        this.data = data;
        this.msg = msg;
    }

    public int getData() {
        return data;
    }

    public Msg getMsg() {
        return msg;
    }
}

package cn.cyronex.iatt.education.utils;

/**
 * EventBus 数据变化事件。dataState 与同步时间的 data_id 相同: 6 课时, 7 互动。
 */
public class DataChangeEvent {
    private int dataState;

    public DataChangeEvent(int dataState) {
        this.dataState = dataState;
    }

    public int getDataState() {
        return dataState;
    }
}

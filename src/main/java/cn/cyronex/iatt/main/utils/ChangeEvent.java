/*
 * Carries one integer state code through the event bus; the value is fixed at construction.
 */
package cn.cyronex.iatt.main.utils;

/**
 * 状态变化事件（EventBus），10：网络恢复，唤醒同步线程
 */
public class ChangeEvent {
    private int state;

    public ChangeEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}

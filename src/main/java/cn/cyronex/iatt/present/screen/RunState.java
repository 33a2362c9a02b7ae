/*
 * Process-wide running flag kept in a lazily created singleton; it starts false and changes only
 * through setRun.
 */
package cn.cyronex.iatt.present.screen;

/**
 * 投屏是否在运行。整个进程只有一个，ToolActivity 重建后仍能知道投屏状态。
 */
public class RunState {
    private static RunState instance;
    private boolean run;

    private RunState() {
    }

    public static synchronized RunState getInstance() {
        if (instance == null) {
            instance = new RunState();
        }
        return instance;
    }

    public boolean isRun() {
        return run;
    }

    public void setRun(boolean run) {
        this.run = run;
    }
}

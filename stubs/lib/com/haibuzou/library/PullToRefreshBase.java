/*
 * Stand-in for PullToRefresh (com.haibuzou.library, not served on Maven Central): a vertical
 * layout holding a header label, the refreshable view and a footer label. Dragging down at the top
 * of the view (or up at its end) shows the pull label, then the release label once far enough;
 * releasing there shows the refreshing label and calls the listener, until the app calls
 * onRefreshComplete().
 */
package com.haibuzou.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {PULL_FROM_START, PULL_FROM_END, BOTH}

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView headerLabel;
    private final TextView footerLabel;
    private final int touchSlop;
    private final int releaseDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private String pullLabel = "Pull to refresh";
    private String releaseLabel = "Release to refresh";
    private String refreshingLabel = "Loading...";
    private boolean refreshing;
    private float downY;
    private int pullFrom; // 0 none, 1 start, 2 end
    private int distance;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = (int) (48 * context.getResources().getDisplayMetrics().density);
        headerLabel = newLabel(context);
        footerLabel = newLabel(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(headerLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView newLabel(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.DKGRAY);
        label.setVisibility(GONE);
        return label;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first row at the top. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its last row at the bottom. */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void setPullLabel(String pullLabel) {
        this.pullLabel = pullLabel;
    }

    public void setReleaseLabel(String releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    public void setRefreshingLabel(String refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    /**
     * Shows the refreshing state (at the end that was pulled, else at the top) without calling
     * the listener.
     */
    public void setRefreshing(boolean doScroll) {
        refreshing = true;
        TextView label = pullFrom == 2 ? footerLabel : headerLabel;
        label.setText(refreshingLabel);
        label.setVisibility(VISIBLE);
    }

    public void onRefreshComplete() {
        refreshing = false;
        pullFrom = 0;
        headerLabel.setVisibility(GONE);
        footerLabel.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullFrom = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && mode != Mode.PULL_FROM_END && isReadyForPullStart()) {
                    pullFrom = 1;
                    return true;
                }
                if (-dy > touchSlop && mode != Mode.PULL_FROM_START && isReadyForPullEnd()) {
                    pullFrom = 2;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing)
            return false;
        // a touch that no child took (an empty list) comes here from its start: a pull may begin on it
        if (pullFrom == 0 && !onInterceptTouchEvent(event))
            return event.getActionMasked() == MotionEvent.ACTION_DOWN;
        TextView label = pullFrom == 1 ? headerLabel : footerLabel;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                distance = (int) Math.abs(event.getY() - downY) / 2;
                label.setVisibility(VISIBLE);
                label.setText(distance >= releaseDistance ? releaseLabel : pullLabel);
                label.setHeight(Math.max(distance, label.getLineHeight()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (distance >= releaseDistance && listener != null) {
                    setRefreshing(true);
                    if (pullFrom == 1)
                        listener.onPullDownToRefresh(this);
                    else
                        listener.onPullUpToRefresh(this);
                } else {
                    onRefreshComplete();
                }
                distance = 0;
                return true;
        }
        return true;
    }
}

package cn.cyronex.iatt.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 文章内容. The page scrolls together with the comments, so a two-finger zoom would be taken by the
 * scrolling parent; while more than one finger is down the parent is told to keep out.
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(event.getPointerCount() > 1);
        return super.onTouchEvent(event);
    }
}

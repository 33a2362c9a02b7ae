/*
 * Builds a wrap-content popup from msg_operation_popup for one chat message. It shows or hides the
 * recall and copy items by who sent the message, how old it is and what type it is. The three
 * items report to the same click listener. Focus and outside touch are enabled so the popup
 * behaves as a dismissable menu.
 */
package cn.cyronex.iatt.community.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.cyronex.iatt.R;
import cn.cyronex.iatt.community.bean.Msg;
import cn.cyronex.iatt.main.IatApplication;

/**
 * 长按消息的操作菜单: 撤回, 删除, 复制. Recall is offered only for one's own message within
 * RECALL_LIMIT of its sending, and copy only for a text message. Clicks go to the given listener.
 */
public class PublishSelectPicPopupWindow extends PopupWindow {
    /**
     * Two minutes in milliseconds, compared with the age of the message taken from msg.getTime().
     */
    private static final long RECALL_LIMIT = 2 * 60 * 1000;

    public PublishSelectPicPopupWindow(Activity context, Msg msg, IatApplication iApp, View.OnClickListener itemsOnClick) {
        super(LayoutInflater.from(context).inflate(R.layout.msg_operation_popup, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = getContentView();
        View reback = view.findViewById(R.id.reback);
        View delete = view.findViewById(R.id.delete);
        View copy = view.findViewById(R.id.copy);
        // A message counts as the user's own when its creator id equals iApp.getLastTeaId();
        // recall then shows if it was sent 90000 ms ago and hides if it was sent 130000 ms ago.
        boolean own = msg.getCreaterId().equals(iApp.getLastTeaId());
        reback.setVisibility(own && System.currentTimeMillis() - msg.getTime() < RECALL_LIMIT ? View.VISIBLE : View.GONE);
        copy.setVisibility(msg.getType().equals("1") ? View.VISIBLE : View.GONE);
        reback.setOnClickListener(itemsOnClick);
        delete.setOnClickListener(itemsOnClick);
        copy.setOnClickListener(itemsOnClick);
        // Focusable and outside-touchable with a non-null transparent background lets a tap
        // outside the popup dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}

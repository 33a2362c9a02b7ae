/*
 * Static pass-throughs to the API 24 drag-and-drop methods of View. Each call forwards its
 * arguments unchanged to the given view and returns its result, so callers may reach them only on
 * API 24 or higher.
 */
package android.support.v13.view;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.view.View;

/**
 * API 24 拖放接口的直接调用（ViewCompat 在 24 及以上使用）
 */
@TargetApi(24)
class ViewCompatApi24 {

    public static boolean startDragAndDrop(View view, ClipData clipData, View.DragShadowBuilder dragShadowBuilder, Object localState, int flags) {
        return view.startDragAndDrop(clipData, dragShadowBuilder, localState, flags);
    }

    public static void cancelDragAndDrop(View view) {
        view.cancelDragAndDrop();
    }

    public static void updateDragShadow(View view, View.DragShadowBuilder dragShadowBuilder) {
        view.updateDragShadow(dragShadowBuilder);
    }

    private ViewCompatApi24() {
    }
}

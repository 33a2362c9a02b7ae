/*
 * Routes drag-and-drop calls on a View to one of two implementations chosen once, when the class
 * is loaded. On Android N and later, as reported by BuildCompat.isAtLeastN, the calls go to
 * ViewCompatApi24. Otherwise starting a drag uses the older View.startDrag, and cancelling or
 * updating the shadow does nothing. The public static methods only forward to the shared
 * compatImpl, so the choice stays fixed for the life of the process.
 */
package android.support.v13.view;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.support.annotation.RequiresApi;
import android.support.v4.os.BuildCompat;
import android.view.View;

@TargetApi(13)
@RequiresApi(13)
public class ViewCompat extends android.support.v4.view.ViewCompat {
    /**
     * Picked during class initialization and never reassigned, so every later call to the three
     * static methods reaches the same implementation.
     */
    static ViewCompat.ViewCompatImpl compatImpl = BuildCompat.isAtLeastN() ? new ViewCompat.Api24ViewCompatImpl() : new ViewCompat.BaseViewCompatImpl();

    /**
     * Private so the class is used only through its static methods.
     */
    private ViewCompat() {
    }

    public static boolean startDragAndDrop(View view, ClipData clipData, View.DragShadowBuilder dragShadowBuilder, Object localState, int flags) {
        return compatImpl.startDragAndDrop(view, clipData, dragShadowBuilder, localState, flags);
    }

    public static void cancelDragAndDrop(View view) {
        compatImpl.cancelDragAndDrop(view);
    }

    public static void updateDragShadow(View view, View.DragShadowBuilder dragShadowBuilder) {
        compatImpl.updateDragShadow(view, dragShadowBuilder);
    }

    interface ViewCompatImpl {
        boolean startDragAndDrop(View view, ClipData clipData, View.DragShadowBuilder dragShadowBuilder, Object localState, int flags);

        void cancelDragAndDrop(View view);

        void updateDragShadow(View view, View.DragShadowBuilder dragShadowBuilder);
    }

    private static class Api24ViewCompatImpl implements ViewCompat.ViewCompatImpl {
        Api24ViewCompatImpl() {
        }

        @Override
        public boolean startDragAndDrop(View view, ClipData clipData, View.DragShadowBuilder dragShadowBuilder, Object localState, int flags) {
            return ViewCompatApi24.startDragAndDrop(view, clipData, dragShadowBuilder, localState, flags);
        }

        @Override
        public void cancelDragAndDrop(View view) {
            ViewCompatApi24.cancelDragAndDrop(view);
        }

        @Override
        public void updateDragShadow(View view, View.DragShadowBuilder dragShadowBuilder) {
            ViewCompatApi24.updateDragShadow(view, dragShadowBuilder);
        }
    }

    private static class BaseViewCompatImpl implements ViewCompat.ViewCompatImpl {
        BaseViewCompatImpl() {
        }

        @Override
        public boolean startDragAndDrop(View view, ClipData clipData, View.DragShadowBuilder dragShadowBuilder, Object localState, int flags) {
            // Passes the same four arguments to View.startDrag, and the return value reports
            // whether the drag began.
            return view.startDrag(clipData, dragShadowBuilder, localState, flags);
        }

        /**
         * Left empty because this path has no cancel call, so a running drag goes on until it ends
         * by itself.
         */
        @Override
        public void cancelDragAndDrop(View view) {
        }

        /**
         * Left empty, so on this path the shadow given when the drag started stays in use.
         */
        @Override
        public void updateDragShadow(View view, View.DragShadowBuilder dragShadowBuilder) {
        }
    }
}

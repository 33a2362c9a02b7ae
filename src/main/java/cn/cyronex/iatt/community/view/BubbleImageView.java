/*
 * Sizes an ImageView to its picture. setLocalImageBitmap sets the bubble background, scales the
 * bitmap to fit inside MAX_DP by MAX_DP dp with its aspect ratio kept, and adds equal padding on
 * every side.
 */
package cn.cyronex.iatt.community.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 聊天图片. Shows a picture inside the chat bubble background, scaled to fit a square of
 * MAX_DP while keeping its proportions.
 */
public class BubbleImageView extends ImageView {
    private static final int MAX_DP = 120;

    public BubbleImageView(Context context) {
        super(context);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocalImageBitmap(Bitmap bitmap, int bubbleBgResId) {
        setBackgroundResource(bubbleBgResId);
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        int max = (int) (MAX_DP * density);
        int pad = (int) (6 * density);
        setPadding(pad, pad, pad, pad);
        // For a 480x240 bitmap at density 2, max is 240 and pad is 12, so scale is min(0.5, 1.0) =
        // 0.5 and the view becomes 264x144; Math.max(1, ...) keeps a zero dimension from giving an
        // infinite scale.
        float scale = Math.min((float) max / Math.max(1, bitmap.getWidth()), (float) max / Math.max(1, bitmap.getHeight()));
        ViewGroup.LayoutParams params = getLayoutParams();
        // Without layout params the view's size is left to its layout, and only the padding and
        // bitmap are set.
        if (params != null) {
            params.width = (int) (bitmap.getWidth() * scale) + 2 * pad;
            params.height = (int) (bitmap.getHeight() * scale) + 2 * pad;
            setLayoutParams(params);
        }
        setImageBitmap(bitmap);
    }
}

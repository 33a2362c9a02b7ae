package cn.cyronex.iatt.community.utils;

import android.content.Context;

/**
 * 聊天界面的尺寸计算
 */
public class CommonsUtils {

    /**
     * Width of a voice bubble in pixels: 16% of the screen width for a clip up to 1 s, growing
     * evenly to 64% at 60 s.
     */
    public static int getVoiceLineWight(Context context, int seconds) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int minWidth = (int) (screenWidth * 0.16f);
        int maxWidth = (int) (screenWidth * 0.64f);
        int s = Math.max(1, Math.min(seconds, 60));
        return minWidth + (maxWidth - minWidth) * (s - 1) / 59;
    }
}

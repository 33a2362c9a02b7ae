/*
 * Draws one bitmap through a Matrix that maps bitmap pixels to view pixels. fit resets the matrix
 * so the whole bitmap is centred. Pinches post-scale the matrix around the fingers and drags
 * post-translate it. Each of those changes then goes through fixTranslate, so a picture larger
 * than the view never leaves a gap at its edge. scale mirrors the matrix's current zoom, so
 * clamping and edge maths need not read it back.
 */
package cn.cyronex.sdk.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * 可缩放的图片控件：图片居中适应控件大小显示，双指缩放，单指拖动，双击还原
 */
public class ZoomImageView extends View {

    /**
     * Relative to fitScale: zoom ranges from fitting the view up to four times that.
     */
    private static final float MAX_SCALE = 4f;

    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    // 适应控件时的缩放比例
    private float fitScale = 1f;
    // 当前缩放比例
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The target is clamped and factor recomputed, so the matrix gets exactly the
                // clamped ratio. With fitScale 0.5, scale 1.8 and a pinch of 1.2, 2.16 is capped
                // at 2.0, so factor becomes 2.0/1.8 ≈ 1.11.
                float target = Math.max(fitScale, Math.min(fitScale * MAX_SCALE, scale * factor));
                factor = target / scale;
                scale = target;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslate();
                invalidate();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                matrix.postTranslate(-distanceX, -distanceY);
                fixTranslate();
                invalidate();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                fit();
                invalidate();
                return true;
            }
        });
    }

    /**
     * 设置显示的图片
     */
    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        fit();
        invalidate();
    }

    // 图片居中并适应控件大小
    private void fit() {
        matrix.reset();
        // Before layout the size is 0, so setImage leaves an identity matrix and onSizeChanged
        // fits the picture later.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 2000x1000 bitmap in a 1080x1920 view gives min(0.54, 1.92) = 0.54. That makes
        // a 1080x540 picture, moved down by (1920-540)/2 = 690.
        fitScale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        scale = fitScale;
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
    }

    // 图片比控件小的方向居中，比控件大的方向不留空边
    private void fixTranslate() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Reached only from gesture callbacks, which onTouchEvent feeds only while a bitmap is
        // set.
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float x = values[Matrix.MTRANS_X];
        float y = values[Matrix.MTRANS_Y];
        // On an overflowing side x is kept between getWidth()-w and 0. A 2160-wide picture in a
        // 1080 view dragged to x = 100 is pulled back to 0 (dx = -100).
        float dx = w <= getWidth() ? (getWidth() - w) / 2 - x : Math.min(0, Math.max(getWidth() - w, x)) - x;
        float dy = h <= getHeight() ? (getHeight() - h) / 2 - y : Math.min(0, Math.max(getHeight() - h, y)) - y;
        matrix.postTranslate(dx, dy);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // Drags are ignored while a pinch is in progress, so the two do not both move the matrix.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true claims the gesture, so the later move and up events keep arriving.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }
}

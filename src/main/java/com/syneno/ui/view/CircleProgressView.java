/*
 * Draws a circular progress ring. It draws a full oval in the track color, then an arc in the
 * progress color that starts at twelve o'clock and sweeps clockwise in proportion to progress over
 * maxProgress. Each XML attribute may be a resource reference or a literal, with fixed defaults
 * otherwise. After a layout change, layoutArc fits a square arc rectangle into the padded area.
 * onDraw then clips to that area and shifts the canvas by the padding before drawing into the
 * rectangle.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.absbase.utils.DisplayUtils;
import com.syneno.R;
import com.syneno.utils.ViewBounds;

/**
 * 实现功能：圆弧型进度条
 */
public class CircleProgressView extends View {

    private static final String TAG = CircleProgressView.class.getSimpleName();

    private int progress;
    private int maxProgress;
    private int strokeWidth;
    private int trackColor;
    private int progressColor;
    private Paint paint;
    private RectF viewRect;
    private RectF clipRect;
    private RectF arcRect;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {

        Resources resources = getResources();

        if (attrs != null) {

            TypedArray array = resources.obtainAttributes(attrs, R.styleable.CircleProgressView);

            // Indices 0 to 4 are positions in the CircleProgressView styleable array, so they must
            // match the order of the attributes declared there.
            progress = array.getInt(0, 0);

            maxProgress = array.getInt(1, 100);

            // Attributes may be given either as a resource reference or as a literal value
            int strokeWidthId =
                    array.getResourceId(2, -1);
            // -1 means the attribute is not a resource reference, so it is read as a literal
            // dimension, falling back to 2dp passed through DisplayUtils.dpToPx.
            if (strokeWidthId != -1) {
                strokeWidth = resources.getDimensionPixelSize(strokeWidthId);
            } else {
                strokeWidth = array.getDimensionPixelSize(2,
                        DisplayUtils.dpToPx(getContext(), 2.0F));
            }

            int trackColorId = array.getResourceId(3, -1);
            if (trackColorId != -1) {
                trackColor = resources.getColor(trackColorId);
            } else {
                trackColor = array.getColor(3,
                        0xFF888888);
            }

            int progressColorId =
                    array.getResourceId(4, -1);
            if (progressColorId != -1) {
                progressColor = resources.getColor(progressColorId);
            } else {
                progressColor =
                        array.getColor(4, 0xFFFFFFFF);
            }

            array.recycle();

        } else {

            strokeWidth = DisplayUtils.dpToPx(getContext(), 2.0F);
            maxProgress = 100;
            progress = 0;
            trackColor = 0xFF888888;
            progressColor = 0xFFFFFFFF;

        }

        viewRect = new RectF();
        clipRect = new RectF();
        arcRect = new RectF();

        paint = new Paint();
        paint.setAntiAlias(true);
        // The stroke width is fixed here, and onDraw switches only the color between the track and
        // the arc.
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * 设置进度圆的颜色
     */
    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    /**
     * 获取进度圆的颜色
     */
    public int getProgressColor() {
        return progressColor;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);

        // Geometry is rebuilt only when position or size changed; layoutArc ends with setProgress,
        // which triggers a redraw.
        if (changed) {
            layoutArc();
        }
    }

    private void layoutArc() {

        RectF bounds = ViewBounds.getBounds(this);
        viewRect.set(bounds);
        clipRect.set(viewRect);
        // clipRect keeps the view's size but moves to the origin, giving local coordinates for the
        // clip in onDraw.
        clipRect.offset(-viewRect.left, -viewRect.top);

        float width = viewRect.width() - getPaddingLeft() - getPaddingRight();
        float height = viewRect.height() - getPaddingTop() - getPaddingBottom();

        float arcWidth;
        float arcHeight;
        // The smaller padded side is used for both dimensions, so the oval is always a circle.
        if (width > height) {
            arcWidth = height;
            arcHeight = height;
        } else {
            arcWidth = width;
            arcHeight = width;
        }

        // The stroke is centered on the path, so insetting by half its width keeps the whole ring
        // inside the square.
        arcRect.left = strokeWidth / 2;
        arcRect.top = strokeWidth / 2;
        arcRect.right = arcWidth - strokeWidth / 2;
        arcRect.bottom = arcHeight - strokeWidth / 2;

        // Centers the square in the padded area; e.g. width 200, height 100 and stroke 10 give a
        // rect from 5 to 95, shifted by 50 to span 55 to 145 horizontally.
        arcRect.offset((width - arcWidth) / 2, (height - arcHeight) / 2);

        setProgress(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Save and restore keep the clip and translation from affecting later drawing on this
        // canvas.
        int count = canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(),
                clipRect.right - getPaddingRight(),
                clipRect.bottom - getPaddingBottom());
        canvas.translate(getPaddingLeft(), getPaddingTop());

        paint.setColor(trackColor);
        canvas.drawOval(arcRect, paint);

        paint.setColor(progressColor);
        // -90 degrees is twelve o'clock; e.g. progress 25 of 100 sweeps 90 degrees, ending at
        // three o'clock.
        canvas.drawArc(arcRect, -90, 360 * ((float) progress / maxProgress), false, paint);

        canvas.restoreToCount(count);
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int max) {
        maxProgress = max;
    }

    /**
     * The value is stored as given, with no bounds check, and drawn on the next pass.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}

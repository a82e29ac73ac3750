/*
 * Draws a circular color swatch centered in the view. When unchecked it is a filled disc of
 * radius; when checked it is a filled inner disc plus a ring reaching outerRadius. Sizes come from
 * setDimensions. setColor writes the color straight into the shared paint, so paint must exist
 * first; it is created by the one-argument constructor or in onFinishInflate.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorView extends View {

    private int radius;
    private int outerRadius;
    private int borderWidth;
    private int innerRadius;

    private int color;
    private boolean checked;
    private Paint paint;

    public ColorView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ColorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float centerX = getWidth() / 2;
        final float centerY = getHeight() / 2;

        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, innerRadius, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);

            // The stroke straddles the circle, so the radius drops by half the border; e.g.
            // outerRadius 20 and border 4 draw at 18, covering 16 to 20.
            canvas.drawCircle(centerX, centerY, (outerRadius - borderWidth / 2), paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }

    /**
     * Does not invalidate; new sizes appear on the next draw.
     */
    public void setDimensions(int radius, int outerRadius, int borderWidth, int innerRadius) {
        this.radius = radius;
        this.outerRadius = outerRadius;
        this.borderWidth = borderWidth;
        this.innerRadius = innerRadius;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(this.color);
        invalidate();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }
}

/*
 * Clips its children's drawing to the top clipHeight pixels of the layout. clipHeight follows the
 * layout's height on each size change, except while either animator is running. Both animators are
 * cancelled when the view leaves the window.
 */
package com.syneno.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ClipAnimationRelativeLayout extends RelativeLayout {

    private Rect clipBounds = new Rect();
    private int clipHeight;
    private ValueAnimator slideAnimator;
    private ValueAnimator clipAnimator;

    public ClipAnimationRelativeLayout(Context context) {
        super(context);
    }

    public ClipAnimationRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipAnimationRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (!isAnimating()) {
            clipHeight = h;
        }
    }

    private boolean isAnimating() {
        return (clipAnimator != null && clipAnimator.isRunning()) ||
                (slideAnimator != null && slideAnimator.isRunning());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Clipping applies only when clipHeight differs from the current height; at full height
        // children draw unclipped.
        if (clipHeight != getHeight()) {
            clipBounds.bottom = clipHeight;
            canvas.clipRect(clipBounds);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here keeps running animators from outliving the view's window.
        cancelAnimations();
    }

    private void cancelAnimations() {
        if (clipAnimator != null && clipAnimator.isRunning()) {
            clipAnimator.cancel();
        }

        if (slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.cancel();
        }
    }
}

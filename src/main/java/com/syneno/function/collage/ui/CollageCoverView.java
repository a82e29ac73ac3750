/*
 * Animates a bitmap between rects kept in its own coordinates: startDrag lifts it from start to
 * target, moveBy shifts it off target during the drag, and reset glides it back to origin and
 * hides it. Only one animation runs at a time; each new move cancels the last.
 */
package com.syneno.function.collage.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syneno.utils.ViewBounds;

/**
 * Shows the lifted preview of a dragged collage item above everything else. Rects come in screen
 * coordinates.
 */
public class CollageCoverView extends View {
    private static final long ANIM_DURATION = 150L;

    /**
     * Bitmap filtering smooths the picture as it scales to each rect.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * current is what onDraw draws; target anchors moveBy, origin ends reset.
     */
    private final RectF current = new RectF();
    private final RectF target = new RectF();
    private final RectF origin = new RectF();
    private Bitmap bitmap;
    private boolean shown;
    private ValueAnimator animator;
    private CollageCoverListener listener;

    public CollageCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CollageCoverListener listener) {
        this.listener = listener;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    /** Shows the preview at start and moves it to target; origin is where reset() takes it back. */
    public void startDrag(RectF start, RectF target, RectF origin) {
        // All three rects pass through ViewBounds.toLocal so they share the space onDraw draws in.
        this.target.set(ViewBounds.toLocal(this, target));
        this.origin.set(ViewBounds.toLocal(this, origin));
        // Shown first, so the listener hears of it before the lift begins.
        setShow(true);
        animateTo(ViewBounds.toLocal(this, start), this.target, null);
    }

    /** Moves the preview by dx, dy from where the drag took it. */
    public void moveBy(float dx, float dy) {
        cancelAnimation();
        // Offsets always start from target: target left 100 with moveBy(20, 0) twice gives 120
        // both times, so callers pass the total drag distance.
        current.set(target);
        current.offset(dx, dy);
        invalidate();
    }

    public void setShow(boolean show) {
        cancelAnimation();
        // Repeated calls with the same value change nothing and do not notify.
        if (shown != show) {
            shown = show;
            setVisibility(show ? View.VISIBLE : View.GONE);
            if (listener != null) {
                listener.onCoverStateChanged(show);
            }
        }
    }

    /** Takes the preview back to where the item was, then hides it. */
    public void reset() {
        // A copy, because animateTo rewrites current on every frame while from must stay fixed.
        animateTo(new RectF(current), origin, new Runnable() {
            @Override
            public void run() {
                setShow(false);
            }
        });
    }

    private void cancelAnimation() {
        if (animator != null) {
            // Listeners go first, since cancel ends the animation and would otherwise run its end
            // action, such as hiding a view a new drag just showed.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    private void animateTo(final RectF from, final RectF to, final Runnable end) {
        cancelAnimation();
        current.set(from);
        animator = ValueAnimator.ofFloat(0F, 1F);
        animator.setDuration(ANIM_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                // Linear blend: at f 0.5, from left 0 and to left 100 give left 50.
                current.set(from.left + (to.left - from.left) * f, from.top + (to.top - from.top) * f,
                        from.right + (to.right - from.right) * f, from.bottom + (to.bottom - from.bottom) * f);
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before end runs, so the setShow in reset's end finds nothing to cancel.
                animator = null;
                if (end != null) {
                    end.run();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A null source rect scales the whole bitmap into current.
        if (shown && bitmap != null) {
            canvas.drawBitmap(bitmap, null, current, paint);
        }
    }
}

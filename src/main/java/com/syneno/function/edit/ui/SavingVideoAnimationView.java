/*
 * Drives a full-screen saving overlay through a handler on the main thread. start shows the
 * overlay with an empty ring, and setDuration or startWithDuration fill the ring with a
 * ValueAnimator. playThen or finish fill the ring at once, fade the overlay out, and then run a
 * follow-up action. startWithDuration posts a single hideRunnable with a delay, and it hides the
 * overlay through stop; every entry point that changes the run removes it first, so a stale timer
 * cannot hide a newer run. start, stop and playThen all reset the shared state: the progress
 * animator and the view's alpha fade.
 */
package com.syneno.function.edit.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syneno.R;
import com.syneno.ui.view.CircleProgressView;

/**
 * Overlay shown while a file is saved: a tip, a cancel button and a progress ring. Methods that may
 * be called from a worker thread post their work to the main thread.
 */
public class SavingVideoAnimationView extends FrameLayout {
    private static final long CLOSE_DURATION = 300L;

    /**
     * Bound to the main looper, so work posted by setDuration, playThen and startWithDuration runs
     * on the UI thread whichever thread calls them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CircleProgressView progressView;
    private final TextView tipsView;
    private final View cancelView;
    /**
     * Only one fill runs at a time: cancelProgress cancels and drops it before a new one is made,
     * and null means none is running.
     */
    private ValueAnimator progressAnimator;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };

    public SavingVideoAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_saving_video_anim, this);
        progressView = (CircleProgressView) findViewById(R.id.saving_progress);
        tipsView = (TextView) findViewById(R.id.saving_tips);
        cancelView = findViewById(R.id.saving_cancel);
        setBackgroundResource(R.color.album_saving_bg);
        // Keeps touches from reaching the screen below while shown.
        setClickable(true);
    }

    public void setTips(int resId) {
        tipsView.setText(resId);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        cancelView.setOnClickListener(listener);
    }

    public void start() {
        // Clears any pending auto-hide, running fill and running fade, so the overlay starts
        // opaque with an empty ring; a fade cancelled here also never runs the end action that
        // playThen attached.
        handler.removeCallbacks(hideRunnable);
        cancelProgress();
        animate().cancel();
        setAlpha(1f);
        progressView.setProgress(0);
        setVisibility(VISIBLE);
    }

    public void stop() {
        handler.removeCallbacks(hideRunnable);
        cancelProgress();
        animate().cancel();
        // playThen leaves alpha at 0, so it is put back to 1 here and a later show is opaque
        // again.
        setAlpha(1f);
        setVisibility(GONE);
    }

    /**
     * The ring fills over durationMillis; then the overlay hides itself.
     */
    public void startWithDuration(long durationMillis) {
        setDuration(durationMillis);
        handler.removeCallbacks(hideRunnable);
        // Example: startWithDuration(2000) posts the fill first and then queues the hide 2000 ms
        // later, so the ring reaches full at about the moment stop hides the overlay and cancels
        // the animator.
        handler.postDelayed(hideRunnable, durationMillis);
    }

    public void setProgress(int progress) {
        progressView.setProgress(progress);
    }

    /**
     * The ring fills from empty over durationMillis.
     */
    public void setDuration(final long durationMillis) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                cancelProgress();
                // The fill always animates from 0 to the ring's maximum and writes each frame to
                // the ring, even if setProgress had moved it before.
                progressAnimator = ValueAnimator.ofInt(0, progressView.getMaxProgress());
                progressAnimator.setDuration(durationMillis);
                progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        progressView.setProgress((Integer) animation.getAnimatedValue());
                    }
                });
                progressAnimator.start();
            }
        });
    }

    /**
     * Fills the ring and fades the overlay out, then hides it and runs action.
     */
    public void playThen(final Runnable action) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The pending auto-hide is dropped so it cannot cut the fade short; then the fill
                // is cancelled and the ring jumps to full before fading out over CLOSE_DURATION.
                handler.removeCallbacks(hideRunnable);
                cancelProgress();
                progressView.setProgress(progressView.getMaxProgress());
                animate().alpha(0f).setDuration(CLOSE_DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // stop runs before action, so the overlay is already gone and opaque again
                        // when the action runs; a null action just hides it.
                        stop();
                        if (action != null) {
                            action.run();
                        }
                    }
                });
            }
        });
    }

    public void finish(Runnable action) {
        playThen(action);
    }

    private void cancelProgress() {
        if (progressAnimator != null) {
            progressAnimator.cancel();
            progressAnimator = null;
        }
    }
}

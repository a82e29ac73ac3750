/*
 * Plays a looping guide animation over an inflated layout. A point image fades in and slides from
 * the screen centre to a middle spot, pulses, then slides on toward the top-right corner while the
 * description fades out. It bounces once, and a label fades in before the cycle starts over. Each
 * stage is its own AnimatorSet or animator whose end listener starts the next, so onAnimationEnd
 * callbacks drive the whole chain. The constructor starts the loop, and cancelAnimations stops it
 * through a flag that every start method checks.
 */
package com.syneno.ui.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.absbase.utils.DisplayUtils
import com.syneno.R

class SecretVaultGuideView : RelativeLayout {

    private var titleView: TextView? = null
    private var guideDescView: TextView? = null
    private var secretVaultView: TextView? = null
    private var pointView: ImageView? = null

    private lateinit var fadeInAnimator: ObjectAnimator

    private lateinit var entryXAnimator: ObjectAnimator
    private lateinit var entryYAnimator: ObjectAnimator
    private lateinit var entrySet: AnimatorSet

    private lateinit var pulseScaleXAnimator: ObjectAnimator
    private lateinit var pulseScaleYAnimator: ObjectAnimator
    private lateinit var pulseSet: AnimatorSet

    private lateinit var exitXAnimator: ObjectAnimator
    private lateinit var exitYAnimator: ObjectAnimator
    private lateinit var guideDescFadeAnimator: ObjectAnimator
    private lateinit var exitSet: AnimatorSet

    private lateinit var bounceScaleX: ObjectAnimator
    private lateinit var bounceScaleY: ObjectAnimator
    private lateinit var labelFadeAnimator: ObjectAnimator
    private lateinit var labelBounceSet: AnimatorSet

    /**
     * Translation offsets for the point image, relative to its laid-out position. The start offset
     * is half the screen size from DisplayUtils, and mid is a fixed dp offset. The end offset is
     * the screen width less dp2px(80F) across, and dp2px(80F) down.
     */
    private var startX: Float = 0F
    private var startY: Float = 0F
    private var midX: Float = 0F
    private var midY: Float = 0F
    private var endX: Float = 0F
    private var endY: Float = 0F

    // Set by cancelAnimations: a cancelled stage still reports its end, which then starts nothing.
    private var cancelled = false

    /**
     * Coordinates must be set before the create methods, because each ofFloat call copies the
     * values it is given. All create methods must finish before startEntryAnimations, since each
     * stage's listener starts a later lateinit set. Example: a width of 1080 and dp2px(80F) of 240
     * give startX 540 and endX 840.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        startX = (DisplayUtils.getScreenWidth(getContext()) / 2).toFloat()
        startY = (DisplayUtils.getScreenHeight(getContext()) / 2).toFloat()
        midX = DisplayUtils.dp2px(60F).toFloat()
        midY = DisplayUtils.dp2px(20F).toFloat()
        endX = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dp2px(80F).toFloat()
        endY = DisplayUtils.dp2px(80F).toFloat()
        bindViews()
        createEntryAnimations()
        createPulseAnimations()
        createExitAnimations()
        createLabelAnimations()
        startEntryAnimations()
    }

    /**
     * Repeats the two-argument constructor step for step, so a change to the coordinates or the
     * setup order has to be made in both.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        startX = (DisplayUtils.getScreenWidth(getContext()) / 2).toFloat()
        startY = (DisplayUtils.getScreenHeight(getContext()) / 2).toFloat()
        midX = DisplayUtils.dp2px(60F).toFloat()
        midY = DisplayUtils.dp2px(20F).toFloat()
        endX = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dp2px(80F).toFloat()
        endY = DisplayUtils.dp2px(80F).toFloat()
        bindViews()
        createEntryAnimations()
        createPulseAnimations()
        createExitAnimations()
        createLabelAnimations()
        startEntryAnimations()
    }

    private fun bindViews() {
        // With attachToRoot true, the layout's children are added to this view, and the returned
        // root is this view, so the lookups below search them.
        val rootView = LayoutInflater.from(context).inflate(R.layout.guide_secret_vault, this, true)
        titleView = rootView.findViewById(R.id.title) as TextView?
        guideDescView = rootView.findViewById(R.id.guide_desc) as TextView?
        secretVaultView = rootView.findViewById(R.id.secret_vault) as TextView?
        pointView = rootView.findViewById(R.id.iv_point) as ImageView?
    }

    private fun createEntryAnimations() {
        // Runs beside entrySet with its own 300 ms, so the point is fully visible a fifth of the
        // way into the 1500 ms slide.
        fadeInAnimator = ObjectAnimator.ofFloat(pointView, "alpha", 0F, 1F)
        fadeInAnimator.setDuration(300)
        entryXAnimator = ObjectAnimator.ofFloat(pointView, "translationX", startX, midX)
        entryYAnimator = ObjectAnimator.ofFloat(pointView, "translationY", startY, midY)
        entrySet = AnimatorSet()
        // An AnimatorSet duration overrides its children's durations, so both translations take
        // 1500 ms and the point moves diagonally to (midX, midY).
        entrySet.setDuration(1500)
        entrySet.play(entryXAnimator).with(entryYAnimator)
        entrySet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator?) {
            }

            override fun onAnimationEnd(animator: Animator?) {
                startPulseSet()
            }

            override fun onAnimationCancel(animator: Animator?) {
            }

            override fun onAnimationRepeat(animator: Animator?) {
            }
        })
    }

    private fun createPulseAnimations() {
        // Seven keyframes over the set's 1500 ms give six 250 ms segments, so the point shrinks to
        // 30% and back three times.
        pulseScaleXAnimator = ObjectAnimator.ofFloat(
                pointView, "scaleX", 1F, 0.3F, 1F, 0.3F, 1F, 0.3F, 1F)
        pulseScaleYAnimator = ObjectAnimator.ofFloat(
                pointView, "scaleY", 1F, 0.3F, 1F, 0.3F, 1F, 0.3F, 1F)
        pulseSet = AnimatorSet()
        pulseSet.setDuration(1500)
        pulseSet.play(pulseScaleXAnimator).with(pulseScaleYAnimator)
        pulseSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator?) {
            }

            override fun onAnimationEnd(animator: Animator?) {
                startExitSet()
            }

            override fun onAnimationCancel(animator: Animator?) {
            }

            override fun onAnimationRepeat(animator: Animator?) {
            }
        })
    }

    private fun createExitAnimations() {
        // Starts from midX and midY, the values the entry stage ends on, so the point does not
        // jump between stages.
        exitXAnimator = ObjectAnimator.ofFloat(pointView, "translationX", midX, endX)
        exitYAnimator = ObjectAnimator.ofFloat(pointView, "translationY", midY, endY)
        guideDescFadeAnimator = ObjectAnimator.ofFloat(guideDescView, "alpha", 1F, 0F)
        exitSet = AnimatorSet()
        // The description fade shares this 2000 ms, so guideDescView is fully transparent just as
        // the point reaches (endX, endY).
        exitSet.setDuration(2000)
        exitSet.play(exitXAnimator).with(exitYAnimator).with(guideDescFadeAnimator)
        exitSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator?) {
            }

            override fun onAnimationEnd(animator: Animator?) {
                // Hiding the description and then restoring alpha to 1 means hideSecretLabel later
                // shows it fully opaque. The next exit fade also starts from 1.
                guideDescView?.visibility = View.INVISIBLE
                guideDescView?.alpha = 1F
                playLabelBounce()
            }

            override fun onAnimationCancel(animator: Animator?) {
            }

            override fun onAnimationRepeat(animator: Animator?) {
            }
        })
    }

    private fun createLabelAnimations() {
        // Three keyframes over labelBounceSet's 500 ms give one 250 ms dip to 30% and one 250 ms
        // return.
        bounceScaleX = ObjectAnimator.ofFloat(pointView, "scaleX", 1F, 0.3F, 1F)
        bounceScaleY = ObjectAnimator.ofFloat(pointView, "scaleY", 1F, 0.3F, 1F)
        labelFadeAnimator = ObjectAnimator.ofFloat(secretVaultView, "alpha", 0F, 1F)
        labelFadeAnimator?.setDuration(2000)
        labelFadeAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator?) {
            }

            override fun onAnimationEnd(animator: Animator?) {
                // Swaps the label back out for the description and restarts the loop at the entry
                // stage. hideSecretLabel is not gated by the flag, so a cancelled cycle still ends
                // with the description showing.
                hideSecretLabel()
                startEntryAnimations()
            }

            override fun onAnimationCancel(animator: Animator?) {
            }

            override fun onAnimationRepeat(animator: Animator?) {
            }
        })
        labelBounceSet = AnimatorSet()
        labelBounceSet.setDuration(500)
        labelBounceSet.play(bounceScaleX).with(bounceScaleY)
        labelBounceSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator?) {
            }

            override fun onAnimationEnd(animator: Animator?) {
                labelFadeAnimator?.start()
                secretVaultView?.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animator: Animator?) {
            }

            override fun onAnimationRepeat(animator: Animator?) {
            }
        })
    }

    private fun startEntryAnimations() {
        if (cancelled) return
        fadeInAnimator.start()
        entrySet.start()
    }

    private fun startPulseSet() {
        if (!cancelled) pulseSet.start()
    }

    private fun startExitSet() {
        if (!cancelled) exitSet.start()
    }

    private fun playLabelBounce() {
        if (!cancelled) labelBounceSet.start()
    }

    private fun hideSecretLabel() {
        secretVaultView?.visibility = View.INVISIBLE
        guideDescView?.visibility = View.VISIBLE
    }

    /**
     * The flag is set before any cancel, because cancelling a running animator fires its end
     * listener at once, and that listener must already see cancelled as true.
     */
    fun cancelAnimations() {
        cancelled = true
        entrySet.cancel()
        pulseSet.cancel()
        exitSet.cancel()
        labelBounceSet.cancel()
        labelFadeAnimator.cancel()
    }
}

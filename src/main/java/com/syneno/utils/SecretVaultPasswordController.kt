/*
 * Drives a four-digit password panel. It inflates the panel, listens to a KeyboardView and shows
 * each typed digit as a highlighted bubble, then checks the full code against the current stage.
 * Stages go from setting a password to confirming it, or from verifying the one in AppPrefs.ksvp
 * to either unlocking or, in change mode, setting a new one. Success and failure both run after a
 * delay through the given Handler, and failure paints the bubbles red and shakes them with a
 * vibration. initialize must run first, and setPanelVisible or enterChangeMode picks the starting
 * stage.
 */
package com.syneno.utils

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.android.absbase.AppContext
import com.android.absbase.utils.TimeConfig
import com.syneno.R
import com.syneno.app.AppPrefs
import com.syneno.billing.BillingActivity
import com.syneno.function.gallery.common.KeyboardView

/**
 * uiHandler runs the delayed unlock and error steps, which touch views, so it has to post to the
 * thread that owns them.
 */
class SecretVaultPasswordController(
    private val uiHandler: Handler,
    val listener: OnUnlockListener?
) {
    /**
     * Inflated with no parent, so a caller must add it to a layout before it can be seen. It stays
     * null until initialize has run.
     */
    var passwordView: View? = null
        private set

    private var vibrator: Vibrator? = null
    private var bubbleContainer: LinearLayout? = null
    private var tipView: TextView? = null
    private var keyboardView: KeyboardView? = null
    private var logoView: ImageView? = null
    private var bgView: View? = null
    private var bgMask: View? = null

    /**
     * Digits typed so far, at most passwordLength of them. Its size is how many bubbles
     * paintBubbles highlights.
     */
    private val entered = mutableListOf<Int>()
    private val bubbleViews = mutableListOf<ImageView>()

    private var mode = RESET_PASSWORD_MODE
    /**
     * A value of -1 matches no branch in handleInput, so four digits typed in that state are held
     * but never checked.
     */
    private var stage = -1
    private var savedPassword: String? = null
    private var verifying = false

    private var iconColor = 0
    private var highlightColor = 0

    /**
     * Sets both the number of bubbles createViews builds and the point at which handleInput fires.
     */
    private val passwordLength = 4

    private var shakeAnimator: ObjectAnimator? = null
    private val shakeDistance = 25f
    private var shakeCenterX = 0f
    private val vibrateDuration = 500L
    private val delayMillis = 200L

    interface OnUnlockListener {
        fun onUnlock() {}
    }

    fun initialize() {
        createViews()
        initVibrator()
        createShakeAnimation()
    }

    fun resetState() {
        verifying = false
        shakeAnimator?.cancel()
        vibrator?.cancel()
        entered.clear()
        bubbleViews.clear()
        mode = RESET_PASSWORD_MODE
        stage = -1
    }

    /**
     * An empty AppPrefs.ksvp means no password is stored yet, so the user sets one and then
     * confirms it; otherwise the stored one must be entered. Hiding only changes visibility and
     * resets mode, leaving the entered digits and the stage as they are.
     */
    fun setPanelVisible(visible: Boolean) {
        mode = RESET_PASSWORD_MODE
        if (visible) {
            if (AppPrefs.ksvp.isEmpty()) {
                tipView?.setText(AppContext.getContext().getString(R.string.album_select_secret_vault_new_password_tip))
                stage = STEP_SET_FIRST
            } else {
                tipView?.setText(AppContext.getContext().getString(R.string.album_select_secret_vault_password_tip))
                stage = STEP_VERIFY_OLD
            }
            AppPrefs.zerdfsdg = false
            verifying = false
            passwordView?.visibility = View.VISIBLE
        } else {
            passwordView?.visibility = View.GONE
        }
    }

    /**
     * setPanelVisible resets mode, so this has to run after it for change mode to stick.
     */
    fun enterChangeMode() {
        tipView?.setText(AppContext.getContext().getString(R.string.enter_old_pwd))
        stage = STEP_VERIFY_OLD
        mode = CHANGE_PASSWORD_MODE
        setBubbleLogoVisible(false)
        setBackgroundVisible(false)
    }

    private fun setBubbleLogoVisible(visible: Boolean) {
        if (visible) {
            logoView?.visibility = View.VISIBLE
        } else {
            logoView?.visibility = View.GONE
        }
    }

    private fun setBackgroundVisible(visible: Boolean) {
        if (visible) {
            bgView?.visibility = View.VISIBLE
            bgMask?.visibility = View.VISIBLE
        } else {
            bgView?.visibility = View.GONE
            bgMask?.visibility = View.GONE
        }
    }

    private fun createViews() {
        iconColor = AppContext.getContext().resources.getColor(R.color.default_icon_color_filter)
        highlightColor = AppContext.getContext().resources.getColor(R.color.default_btn_color_filter)
        passwordView = LayoutInflater.from(AppContext.getContext())
            .inflate(R.layout.secret_vault_password_layout, null)
        bubbleContainer = passwordView?.findViewById<LinearLayout>(R.id.ll_bubbles)
        tipView = passwordView?.findViewById<TextView>(R.id.tv_password_tip)
        keyboardView = passwordView?.findViewById<KeyboardView>(R.id.keyboard_view)
        logoView = passwordView?.findViewById<ImageView>(R.id.id_iv_logo)
        bgView = passwordView?.findViewById<View>(R.id.id_iv_bg)
        bgMask = passwordView?.findViewById<View>(R.id.id_bg_mask)
        keyboardView?.onKeyboardClick = object : KeyboardView.KeyboardListener {
            override fun onDigitClick(digit: Int) {
                // Digits beyond passwordLength are dropped, and handleInput runs once each time
                // the count reaches four.
                if (entered.size < passwordLength) {
                    entered.add(digit)
                    paintBubbles()
                    if (entered.size == passwordLength) {
                        handleInput()
                    }
                }
            }

            override fun onDeleteClick() {
                if (entered.isNotEmpty()) {
                    entered.removeAt(entered.size - 1)
                    paintBubbles()
                }
            }
        }
        // Builds one bubble per digit slot. Index i of bubbleViews is the bubble for entered[i],
        // which paintBubbles relies on.
        for (i in 0 until passwordLength) {
            val bubbleRoot = View.inflate(AppContext.getContext(), R.layout.view_password_bubble, null)
            val bubble = bubbleRoot.findViewById<View>(R.id.bubble) as ImageView
            bubble.setImageResource(R.drawable.album_icon_password)
            bubble.setColorFilter(iconColor)
            bubbleViews.add(bubble)
            bubbleContainer?.addView(bubbleRoot)
        }
    }

    private fun initVibrator() {
        vibrator = AppContext.getContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    private fun createShakeAnimation() {
        // The keyframes are fixed here from shakeCenterX as it is now (0), so changing that field
        // later has no effect. Sixteen values over vibrateDuration give fifteen steps of about 33
        // ms. They swing 25 px either way around 0, then around -5, then around -10, before
        // returning to 0.
        shakeAnimator = ObjectAnimator.ofFloat(
            bubbleContainer, "translationX", shakeCenterX,
            shakeDistance, shakeCenterX, -shakeDistance, shakeCenterX,
            shakeCenterX - 5, shakeDistance, shakeCenterX - 5, -shakeDistance, shakeCenterX - 5,
            shakeCenterX - 10, shakeDistance, shakeCenterX - 10, -shakeDistance, shakeCenterX - 10,
            shakeCenterX
        )
        shakeAnimator?.duration = vibrateDuration
        shakeAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                if (vibrator != null && vibrator!!.hasVibrator()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Amplitude 254 lies within VibrationEffect's 1 to 255 range. Below API
                        // 26, only the duration can be given.
                        vibrator?.vibrate(VibrationEffect.createOneShot(vibrateDuration, 254))
                    } else {
                        vibrator?.vibrate(vibrateDuration)
                    }
                }
            }

            // Clearing and repainting here is what turns the red bubbles from showWrongPassword
            // back to the plain icon.
            override fun onAnimationEnd(animation: Animator) {
                entered.clear()
                paintBubbles()
                vibrator?.cancel()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
    }

    /**
     * Resets every bubble first, then highlights the first entered.size ones, so one pass handles
     * both typing and deleting. Example: with three digits entered, bubbles 0 to 2 are green and
     * bubble 3 is plain.
     */
    private fun paintBubbles() {
        for (v in bubbleViews) {
            v.setImageResource(R.drawable.album_icon_password)
            v.setColorFilter(iconColor)
        }
        for (i in 0 until entered.size) {
            bubbleViews[i].setImageResource(R.drawable.album_icon_password_green)
            bubbleViews[i].setColorFilter(highlightColor)
        }
    }

    private fun unlockAfterDelay() {
        // The billing screen is considered only when confirming or verifying. It opens only if
        // AppPrefs.pssAwasd is not above zero and more than TimeConfig.getPromptIntervalMillis()
        // has passed since lastBillingShowTime. Recording the time before starting it spaces later
        // prompts by that interval.
        if (stage == STEP_CONFIRM || stage == STEP_VERIFY_OLD) {
            val now = System.currentTimeMillis()
            val isVip = AppPrefs.pssAwasd > 0
            if (!isVip && now - AppPrefs.lastBillingShowTime > TimeConfig.getPromptIntervalMillis()) {
                AppPrefs.lastBillingShowTime = now
                BillingActivity.start(AppContext.getContext())
            }
        }
        // Runs delayMillis later, so the fourth highlighted bubble stays drawn for 200 ms before
        // the panel clears and the listener is told.
        Runnable {
            stage = -1
            entered.clear()
            paintBubbles()
            verifying = true
            listener?.onUnlock()
        }.let { uiHandler.postDelayed(it, delayMillis) }
    }

    private fun showWrongPassword() {
        // entered is cleared without a repaint, so the red bubbles stay until the shake's end
        // listener repaints them.
        Runnable {
            for (v in bubbleViews) {
                v.setImageResource(R.drawable.album_icon_password_red)
                v.setColorFilter(highlightColor)
            }
            entered.clear()
            shakeAnimator?.start()
        }.let { uiHandler.postDelayed(it, delayMillis) }
    }

    private fun handleInput() {
        // Joins the digits in order: entered [1, 0, 2, 9] gives "1029", the same form that is
        // stored in AppPrefs.ksvp.
        val code = StringBuilder().apply {
            entered.forEach { digit ->
                append(digit)
            }
        }
        if (stage == STEP_SET_FIRST) {
            // The first entry is held only in memory, and nothing is stored until the confirm
            // stage matches it.
            savedPassword = code.toString()
            tipView?.setText(AppContext.getContext().getString(R.string.album_select_secret_vault_comfirm_password_tip))
            entered.clear()
            paintBubbles()
            stage = STEP_CONFIRM
        } else if (stage == STEP_CONFIRM) {
            if (code.toString() == savedPassword) {
                // Stored only when both entries match. On a mismatch, savedPassword is kept and
                // the stage stays STEP_CONFIRM, so only the confirmation is retried.
                AppPrefs.ksvp = savedPassword as String
                savedPassword = null
                unlockAfterDelay()
            } else {
                showWrongPassword()
            }
        } else if (stage == STEP_VERIFY_OLD) {
            if (code.toString() == AppPrefs.ksvp) {
                // In change mode, a correct old password leads into the set-and-confirm path,
                // which ends in unlockAfterDelay from STEP_CONFIRM.
                if (mode == CHANGE_PASSWORD_MODE) {
                    entered.clear()
                    paintBubbles()
                    tipView?.setText(AppContext.getContext().getString(R.string.enter_new_pwd))
                    stage = STEP_SET_FIRST
                } else {
                    unlockAfterDelay()
                }
            } else {
                showWrongPassword()
            }
        }
    }

    companion object {
        // Input stages: enter a new password, confirm it, or verify the stored one
        private const val STEP_SET_FIRST = 0
        private const val STEP_CONFIRM = 1
        private const val STEP_VERIFY_OLD = 2
        /**
         * The two modes differ only in what a correct old password leads to in handleInput.
         */
        private const val RESET_PASSWORD_MODE = 1
        private const val CHANGE_PASSWORD_MODE = 0
    }
}

/*
 * Covers the activity with a password overlay whenever the app is not marked unlocked, and removes
 * it once the password helper reports an unlock. Screen on and off broadcasts, and
 * close-system-dialogs broadcasts with the home or recent-apps reason, clear the global
 * AppPrefs.isUnlocked flag and then call lock(). An unlock runs the action stored by the last
 * lock() call, removes the overlay and sets the flag again. Call attach() once before locking, to
 * register the receiver and initialize the helper, and detach() once to unregister it.
 */
package com.syneno.function.gallery.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.android.absbase.AppContext
import com.syneno.app.AppPrefs
import com.syneno.utils.SecretVaultPasswordController

/**
 * 处于上锁状态时屏幕操作控制。
 */
class LockScreenController(private val activity: Activity) {

  /**
   * Main-looper handler for the password helper; its callback returns true for every message, so
   * the handler's own handleMessage is never reached.
   */
  private val handler = Handler(
      Looper.getMainLooper(), NoOpHandlerCallback
  )

  /**
   * 输入密码等操作完成。
   */
  private var overlayHelper = SecretVaultPasswordController(
      handler,
      object : SecretVaultPasswordController.OnUnlockListener {
        // Runs the stored action before the overlay is removed, because updateOverlay(false)
        // clears pendingAction. Then marks the app unlocked so later lock() calls show nothing
        // until a broadcast or detach() clears the flag.
        override fun onUnlock() {
          pendingAction?.run()
          updateOverlay(false)
          AppPrefs.isUnlocked = true
          granted = true
        }
      }
  )

  /**
   * Tracks whether the overlay is currently shown; only updateOverlay writes it.
   */
  private var locked = false
  // This controller's unlock opened the app; detach() closes it again.
  private var granted = false
  /**
   * Action to run on unlock; each lock() call replaces it, even with null, and removing the
   * overlay clears it.
   */
  private var pendingAction: Runnable? = null

  /**
   * 是否处于上锁状态。
   */
  val isLocked: Boolean
    get() = locked

  /**
   * 注册各种 Receiver。
   */
  fun attach() {
    registerScreenReceiver(activity)
    overlayHelper.initialize()
  }

  /**
   * 取消注册 [attach] 中注册的 Receiver。
   */
  fun detach() {
    // Clears the shared flag only if this instance set it, so an unlock set elsewhere is left as
    // it is.
    if (granted) {
      AppPrefs.isUnlocked = false
    }
    unregisterScreenReceiver(activity)
    overlayHelper.resetState()
  }

  /**
   * 注册锁屏、解锁、回桌面等 Receiver。
   */
  private fun registerScreenReceiver(activity: Activity) {
    val filter = IntentFilter()
    filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
    filter.addAction(Intent.ACTION_SCREEN_ON)
    filter.addAction(Intent.ACTION_SCREEN_OFF)
    filter.addAction(Intent.ACTION_USER_PRESENT)
    activity.registerReceiver(screenReceiver, filter)
  }

  /**
   * 取消注册 [registerScreenReceiver] 中注册的 Receiver。
   */
  private fun unregisterScreenReceiver(activity: Activity) {
    // Android throws if the receiver was never registered, so detach() must only follow a matching
    // attach().
    activity.unregisterReceiver(screenReceiver)
  }

  /**
   * 锁屏、解锁、回桌面 Receiver，锁屏逻辑在此。
   */
  private val screenReceiver = object : BroadcastReceiver() {
    // Extra key and values that the platform puts on ACTION_CLOSE_SYSTEM_DIALOGS.
    private val reasonKey = "reason"
    private val recentAppsReason = "recentapps"
    private val homeKeyReason = "homekey"

    override fun onReceive(
        context: Context,
        intent: Intent
    ) {
      var needLock = false
      val action = intent.action
      if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS == action) {
        // Home or recent apps button.
        val reason = intent.getStringExtra(reasonKey)
        // Any other reason, or no reason at all, leaves needLock false.
        if (reason != null) {
          when (reason) {
            homeKeyReason -> {
              // Home button.
              AppPrefs.isUnlocked = false
              needLock = true
            }
            recentAppsReason -> {
              // Recent apps button.
              AppPrefs.isUnlocked = false
              needLock = true
            }
          }
        }
      }

      // Screen turned off or on.
      if (action != null) {
        // ACTION_USER_PRESENT and ACTION_CLOSE_SYSTEM_DIALOGS both fall to the empty branch here,
        // so unlocking the device does not lock by itself.
        when (action) {
          Intent.ACTION_SCREEN_OFF -> {
            AppPrefs.isUnlocked = false
            needLock = true
          }
          Intent.ACTION_SCREEN_ON   -> {
            AppPrefs.isUnlocked = false
            needLock = true
          }
          else                      -> {
          }
        }
      }
      // Locks the controller's own activity, whatever context the broadcast arrives with.
      if (needLock) {
        lock()
      }
    }
  }

  /**
   * 记录解锁后要执行的操作并锁定窗口。
   */
  fun lock(runnable: Runnable? = null): Boolean {
    // Shows the overlay only while the app is not unlocked and returns true in that case; if the
    // app is unlocked, updateOverlay(false) clears the stored runnable without running it and
    // returns false.
    pendingAction = runnable
    return updateOverlay(!AppPrefs.isUnlocked)
  }

  /**
   * 返回导航栏高度。
   */
  private fun getNavigationBarHeight(anyView: View?): Int {
    // Uses the real display height minus the visible frame's bottom when a WindowManager and a
    // view are both available, and otherwise reads the platform dimension.
    var navigationBarHeight = 0
    var windowManager: WindowManager? = null
    try {
      windowManager =
        AppContext.getContext().getSystemService(Context.WINDOW_SERVICE) as? WindowManager
    } catch (error: Throwable) {
    }
    if (windowManager != null && anyView != null) {
      val point = Point()
      // getRealSize includes the system bars and needs API 17; before that getSize reports the
      // usable area only.
      if (Build.VERSION.SDK_INT >= 17) {
        windowManager.defaultDisplay.getRealSize(point)
      } else {
        windowManager.defaultDisplay.getSize(point)
      }
      val rect = Rect()
      anyView.getWindowVisibleDisplayFrame(rect)
      // Real display height minus the visible frame's bottom, e.g. 1920 - 1776 = 144 px.
      navigationBarHeight = point.y - rect.bottom
    } else {
      val resources = AppContext.getContext().resources
      val identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android")
      navigationBarHeight = resources.getDimensionPixelSize(identifier)
    }
    return navigationBarHeight
  }

  /**
   * 更新窗口显示或隐藏状态。
   */
  private fun updateOverlay(locked: Boolean): Boolean {
    // Prefers android.R.id.content as the parent; only when it is missing does it fall back to the
    // decor view, with a bottom margin equal to the navigation bar height so the overlay stays
    // clear of the bar.
    val contentView = activity.findViewById<View>(android.R.id.content)
    var parent = contentView as? ViewGroup
    var navHeight = 0
    val layoutParams
        = FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )
    if (parent == null) {
      val window = activity.window
      parent = window?.decorView as? FrameLayout
      navHeight =
        getNavigationBarHeight(window?.decorView)
      layoutParams.bottomMargin = navHeight
    }

    // Finds an existing overlay by its tag, which lets repeated lock calls reuse it; if several
    // children carry the tag, the last one wins.
    var passwordView: View? = null
    if (parent != null) {
      val count = parent.childCount
      for (i in 0 until count) {
        val child = parent.getChildAt(i)
        if (child?.tag == "window-passwordView") {
          passwordView = child
        }
      }
    }
    if (locked) {
      // Adds the overlay only when none is present, so repeated lock() calls never stack views,
      // though the panel is made visible each time.
      if (passwordView == null) {
        // 添加 passwordView。
        passwordView = overlayHelper.passwordView
        passwordView?.tag = "window-passwordView"
        parent?.addView(passwordView, layoutParams)
        passwordView?.bringToFront()

        // Prevent touch events through the overlay.
        passwordView?.isClickable = true
      }
      overlayHelper.setPanelVisible(true)

      this.locked = true
    } else {
      parent?.removeView(passwordView)
      overlayHelper.setPanelVisible(false)

      this.locked = false
      pendingAction = null
    }
    return this.locked
  }

  /**
   * Same as lock(null), so it also drops any action stored by an earlier lock call.
   */
  fun lockWithoutAction(): Boolean {
    return lock()
  }
}

package com.syneno.function.gallery.ui

import android.os.Handler
import android.os.Message

internal object NoOpHandlerCallback : Handler.Callback {
  /**
   * Returning true marks the message handled, so Handler.handleMessage is never reached.
   */
  override fun handleMessage(msg: Message?): Boolean {
    // Do nothing when it has a handler callback.
    return true
  }
}

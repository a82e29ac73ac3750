/*
 * Builds a new LockScreenController for the given activity on each call.
 */
package com.syneno.function.gallery.ui

import android.app.Activity

object LockScreenControllerFactory {
  fun create(activity: Activity): LockScreenController {
    return LockScreenController(activity)
  }
}

package com.syneno.function.gallery.ui.adapter

import com.syneno.glide.ImageLoader

/**
 * Image callback that ignores the result, used for album cover thumbnails.
 */
internal object NullImageCallback : ImageLoader.ImageCallback {
  override fun onResult(result: Any?) {
  }
}

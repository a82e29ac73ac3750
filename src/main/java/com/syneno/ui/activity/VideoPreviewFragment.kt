/*
 * Shows one gallery item as a pager page, driven by the ThumbnailBean passed to setBean before the
 * view is built. onCreateView inflates the layout and loads a still image through Glide. For video
 * items it also wires a VideoView whose source is a local file, a file fetched into the private
 * gallery directory, or the title itself. The controller icon starts playback and a touch on the
 * playing video pauses it. onPause stops playback, and onResume puts the still image and controls
 * back over the video.
 */
package com.syneno.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.VideoView
import com.android.absbase.AppContext
import com.syneno.R
import com.syneno.app.BaseGalleryActivity
import com.syneno.bean.DownloadResult
import com.syneno.bean.ThumbnailBean
import com.syneno.function.gallery.utils.GalleryDirs
import com.syneno.function.gallery.utils.LoadCallback
import com.syneno.glide.GlideImageLoader
import com.syneno.media.MediaTypes
import com.syneno.utils.FileNameUtils
import java.io.File

@SuppressLint("ValidFragment")
class VideoPreviewFragment : BaseGalleryActivity() {

    private var activity: Activity? = null
    private var rootView: View? = null
    private var imageView: ImageView? = null
    private var videoMarkView: View? = null
    private var videoView: VideoView? = null
    /**
     * Must be set through setBean before onCreateView runs, because every loading and media-type
     * choice below reads it.
     */
    private var thumbnail: ThumbnailBean? = null
    private var controller: ImageView? = null
    private var controllerWord: View? = null

    fun setBean(bean: ThumbnailBean?) {
        thumbnail = bean
    }

    override fun onAttach(context: Context) {
        this.activity = getActivity()
        super.onAttach(context)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater?.inflate(R.layout.fragment_show_image, container, false)
        imageView = rootView?.findViewById<View>(R.id.id_iv_image) as ImageView?
        videoView = rootView?.findViewById<View>(R.id.id_video_view) as VideoView?
        controller = rootView?.findViewById<View>(R.id.id_iv_video_controller) as ImageView?
        controllerWord = rootView?.findViewById(R.id.id_tv_video_controller)
        videoMarkView = rootView?.findViewById(R.id.id_video_mark)

        // An orientation of 0 uses the title as the image source. Any other value, including a
        // null bean, uses the path.
        if (thumbnail?.orientation == 0) {
            GlideImageLoader.INSTANCE.loadImage(AppContext.get(), thumbnail?.title, imageView)
        } else {
            GlideImageLoader.INSTANCE.loadImage(AppContext.get(), thumbnail?.path, imageView)
        }

        // The media type is taken from the height field. Without a bean, -1 is passed instead, and
        // MediaTypes decides whether either branch runs.
        if (MediaTypes.isImage(thumbnail?.height ?: -1)) {
            showController(false)
            videoView?.visibility = View.GONE
        } else if (MediaTypes.isVideo(thumbnail?.height ?: -1)) {
            showController(true)
            videoView?.visibility = View.VISIBLE
            // On completion the still image stays hidden, the controls return and the position
            // moves to 100 ms, so a frame near the start is displayed.
            videoView?.setOnCompletionListener {
                imageView?.visibility = View.GONE
                showController(true)
                videoView?.seekTo(100)
            }
            // The background is cleared only when the first video frame renders, so it covers the
            // view until then. The info listener returns true, marking every info event as
            // handled.
            videoView?.setOnPreparedListener { mediaPlayer ->
                mediaPlayer.setOnInfoListener { mp, what, extra ->
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        videoView?.setBackgroundColor(Color.TRANSPARENT)
                    }
                    true
                }
            }
            // Source order: an existing file at path first. For orientation 1, a copy in the
            // private gallery directory named by FileNameUtils.md5 of the title. Otherwise the
            // title is passed as the path.
            if (File(thumbnail?.path).exists()) {
                videoView?.setVideoPath(thumbnail?.path)
            } else if (thumbnail?.orientation == 1) {

                val file = File(GalleryDirs.PrivateDirs.path(), FileNameUtils.md5(thumbnail?.title))
                // The video source is set only on success. Start and failure do nothing, which
                // leaves the video without a source.
                GalleryDirs.PrivateDirs.load(file.absolutePath, object : LoadCallback {
                    override fun onStart() {}

                    override fun onSuccess(result: DownloadResult) {
                        videoView?.setVideoPath(result.path)
                    }

                    override fun onFailure(msg: String) {}
                })
            } else {
                videoView?.setVideoPath(thumbnail?.title)
            }
        }
        // Hides the still image and starts playback only when not already playing. It is attached
        // for image items too, where the controller was hidden above.
        controller?.setOnClickListener {
            imageView?.visibility = View.GONE
            if (videoView?.isPlaying == false) {
                videoView?.start()
                showController(false)
            }
        }
        // Only ACTION_DOWN on a playing video is consumed: it pauses and brings back the controls.
        // Every other event returns false, so default touch handling still runs.
        videoView?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (videoView?.isPlaying == true) {
                    videoView?.pause()
                    showController(true)
                    return@setOnTouchListener true
                }
            }
            false
        }
        return rootView
    }

    /**
     * The controller icon, its label and the mark overlay are always shown or hidden together.
     */
    private fun showController(show: Boolean) {
        if (show) {
            controller?.visibility = View.VISIBLE
            controllerWord?.visibility = View.VISIBLE
            videoMarkView?.visibility = View.VISIBLE
        } else {
            controller?.visibility = View.GONE
            controllerWord?.visibility = View.GONE
            videoMarkView?.visibility = View.GONE
        }
    }

    /**
     * Pauses only video items, and only while they play, before the base class handles the pause.
     */
    override fun onPause() {
        if (MediaTypes.isVideo(thumbnail?.height ?: -1)) {
            if (videoView?.isPlaying == true) {
                videoView?.pause()
            }
        }
        super.onPause()
    }

    /**
     * Each resume covers the video with the still image again and shows the controls, so playback
     * resumes only through the controller.
     */
    override fun onResume() {
        if (MediaTypes.isVideo(thumbnail?.height ?: -1)) {
            imageView?.visibility = View.VISIBLE
            showController(true)
        }
        super.onResume()
    }
}

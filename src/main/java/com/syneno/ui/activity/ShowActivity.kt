/*
 * Shows vault items full screen in a ViewPager, one page per ThumbnailBean passed in the intent,
 * with buttons to share, edit, export, delete or close. The thumbnails list goes to
 * ThumbnailPagerAdapter. currentPosition is kept in step by the page listener and tells every
 * action which item to act on. Export is gated by AppPrefs.pssAwasd: below 1 it opens billing,
 * otherwise a confirm dialog leads to recover, which drives the saving animation from the
 * GalleryDirs.recover callbacks. Delete and a finished recover both post a PhotoEvent carrying a
 * position and then finish the screen.
 */
package com.syneno.ui.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.android.absbase.AppContext
import com.android.absbase.ui.widget.RippleImageView
import com.android.absbase.utils.ToastHelper
import com.syneno.R
import com.syneno.app.AppPrefs
import com.syneno.app.Base2Activity
import com.syneno.bean.BitmapBean
import com.syneno.bean.DownloadResult
import com.syneno.bean.ThumbnailBean
import com.syneno.billing.BillingActivity
import com.syneno.event.PhotoEvent
import com.syneno.function.collage.ui.CollageActivity
import com.syneno.function.edit.ui.SavingVideoAnimationView
import com.syneno.function.gallery.utils.GalleryCallback
import com.syneno.function.gallery.utils.GalleryDirs
import com.syneno.function.gallery.utils.SharedPrefsHelper
import com.syneno.media.MediaTypes
import com.syneno.ui.pager.ThumbnailPagerAdapter
import com.syneno.ui.view.LineIndicator
import com.syneno.utils.FileNameUtils
import com.syneno.utils.FileUtils
import com.syneno.utils.MediaOpener
import com.syneno.utils.ToastUtils
import org.greenrobot.eventbus.EventBus
import java.io.File

class ShowActivity : Base2Activity(), View.OnClickListener {
    private var pagerAdapter: ThumbnailPagerAdapter? = null
    private var shareButton: RippleImageView? = null
    private var editButton: RippleImageView? = null
    private var exportButton: RippleImageView? = null
    private var savingAnimation: SavingVideoAnimationView? = null
    private var indexText: TextView? = null
    private var deleteButton: RippleImageView? = null
    private var viewPager: ViewPager? = null
    private var crownIcon: ImageView? = null
    private var closeButton: RippleImageView? = null
    /**
     * Index into thumbnails of the page on screen; it is taken from the extra, updated in
     * onPageSelected and read by share, edit, delete and recover.
     */
    private var currentPosition: Int = 0
    private val fragments: List<Fragment> = ArrayList()
    /**
     * Holds the single BitmapBean handed to CollageActivity; editItem clears and refills it on
     * each tap.
     */
    private var bitmapBeans = ArrayList<BitmapBean>()

    private var albumDir: String = ""
    /**
     * Readable from outside but assigned only in this class; parseIntent fills it, and the same
     * list is given to the pager adapter.
     */
    var thumbnails: MutableList<ThumbnailBean> = ArrayList()
        private set

    companion object {
        fun start(context: Context, dir: String, thumbnails: ArrayList<ThumbnailBean>?, index: Int) {
            val intent = Intent(context, ShowActivity::class.java)
            intent.putExtra("EXTRA_DIR", dir)
            intent.putParcelableArrayListExtra("EXTRA_THUMBNAIL_LIST", thumbnails)
            // These keys and types must match the ones parseIntent reads.
            intent.putExtra("EXTRA_POSITION", index)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_picture)
        parseIntent()
        initViews()
    }

    private fun parseIntent() {
        albumDir = intent.getStringExtra("EXTRA_DIR")
        thumbnails.addAll(intent.getParcelableArrayListExtra("EXTRA_THUMBNAIL_LIST"))
        currentPosition = intent.getIntExtra("EXTRA_POSITION", 0)
        // A position of -1 is treated as the first item, so the label reads 1 / n.
        if (currentPosition == -1) {
            currentPosition = 0
        }
    }

    private fun initViews() {
        shareButton = findViewById(R.id.id_iv_share)
        exportButton = findViewById(R.id.id_iv_export)
        crownIcon = findViewById(R.id.iv_crown)
        // The crown shows when the VIP level (pssAwasd) is 0 or below. That matches the export
        // gate, which sends a level below 1 to billing.
        if (AppPrefs.pssAwasd > 0) {
            crownIcon?.visibility = View.GONE
        } else {
            crownIcon?.visibility = View.VISIBLE
        }
        editButton = findViewById(R.id.id_iv_edit)
        deleteButton = findViewById(R.id.id_iv_delete)
        closeButton = findViewById(R.id.id_iv_close)
        indexText = findViewById(R.id.id_tv_pic_index)
        viewPager = findViewById(R.id.id_vp_image)
        savingAnimation = findViewById(R.id.id_saving_video_anim_view)
        savingAnimation?.setTips(R.string.saving_tips_export)
        // Cancel only calls hideSavingAnimation; this listener makes no call to GalleryDirs.
        savingAnimation?.setCancelClickListener(View.OnClickListener { hideSavingAnimation() })

        pagerAdapter = ThumbnailPagerAdapter(supportFragmentManager, thumbnails)
        viewPager?.adapter = pagerAdapter
        shareButton?.setOnClickListener(this)
        exportButton?.setOnClickListener(this)
        deleteButton?.setOnClickListener(this)
        closeButton?.setOnClickListener(this)
        editButton?.setOnClickListener(this)
        pagerAdapter?.notifyDataSetChanged()
        // The label is 1-based: position 2 of 5 items shows 3 / 5.
        indexText?.text = "${currentPosition + 1} / ${thumbnails.size}"
        viewPager?.currentItem = currentPosition
        // Only onPageSelected does work here: it keeps currentPosition and the label in step with
        // swipes.
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener, LineIndicator.PageChangeCallback {
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                currentPosition = position
                indexText?.text = "${position + 1} / ${thumbnails.size}"
            }

            override fun onPageChanged(position: Int) {}
        })
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.id_iv_share -> shareItem()
            R.id.id_iv_export -> {
                // For example, level 0 opens BillingActivity, while level 1 or more asks for
                // confirmation before recovering.
                if (AppPrefs.pssAwasd < 1) {
                    BillingActivity.launch(this)
                } else {
                    confirmRecover()
                }
            }
            R.id.id_iv_edit -> editItem()
            R.id.id_iv_delete -> deleteItem()
            R.id.id_iv_close -> finish()
        }
    }

    private fun shareItem() {
        val thumbnail = thumbnails[currentPosition]
        // Orientation 0 shares path; any other value shares tempPath.
        val path = if (thumbnail.orientation == 0) thumbnail.path else thumbnail.tempPath
        // The type is read from height. An image opens straight from its path with mode 0, and an
        // item that is neither image nor video does nothing.
        if (MediaTypes.isImage(thumbnail.height)) {
            MediaOpener.openFile(this, path, 0)
            return
        }
        if (MediaTypes.isVideo(thumbnail.height)) {
            try {
                // A video is shared from a copy in GalleryDirs.dirPath(), named by its base name
                // plus .mp4, and opened with mode 1.
                val name = FileUtils.baseName(path) + ".mp4"
                val targetPath = GalleryDirs.dirPath() + File.separator + name
                val targetFile = File(targetPath)
                // The copy happens only when the target is absent, so later shares reuse an
                // existing file of that name; a failed copy leaves none, so the next share copies
                // again. Any exception is printed and the share does nothing.
                if (!targetFile.exists()) {
                    targetFile.createNewFile()
                    try {
                        FileUtils.copyFile(File(path), targetFile)
                    } catch (e: Exception) {
                        targetFile.delete()
                        throw e
                    }
                }
                MediaOpener.openFile(this, targetPath, 1)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun editItem() {
        val thumbnail = thumbnails[currentPosition]
        val bean = BitmapBean()
        bean.uri = thumbnail.uri
        // height carries the file type (4 = video).
        bean.type = thumbnail.height
        bean.width = thumbnail.width
        bean.duration = thumbnail.duration
        // path is always tempPath, while filePath below depends on orientation: 1 picks tempPath
        // and any other value picks path.
        bean.path = thumbnail.tempPath
        bean.orientation = thumbnail.orientation
        // The item comes from the vault: the collage editor saves its result back into it.
        bean.sourceType = 1
        if (bean.orientation == 1) {
            bean.filePath = thumbnail.tempPath
        } else {
            bean.filePath = thumbnail.path
        }
        bitmapBeans.clear()
        bitmapBeans.add(bean)
        val result = DownloadResult()
        val name = FileNameUtils.toFileName(thumbnail.path)
        val path = File(GalleryDirs.dir(), name).absolutePath
        // The collage editor opens only when DownloadResult.exists accepts the file under
        // GalleryDirs.dir() named from thumbnail.path; otherwise the tap has no effect.
        if (result.exists(path)) {
            CollageActivity.start(this, albumDir, bitmapBeans, 106, "main")
        }
    }

    private fun deleteItem() {
        // Asks for confirmation before deleting; cancel closes the dialog through the no-op
        // CancelDeleteListener.
        AlertDialog.Builder(this)
                .setMessage(R.string.tips_dialog_delete_resource)
                .setNegativeButton(R.string.jump_setting_dialog_default_cancel_text, CancelDeleteListener)
                .setPositiveButton(R.string.delete, DialogInterface.OnClickListener { _, _ ->
                    // Removes the hidden file, its plain copy and its record.
                    val position = currentPosition
                    GalleryDirs.INSTANCE.delete(listOf(thumbnails[position]))
                    // After 500 ms the toast shows, the event is posted and the screen closes.
                    // The event carries the position deleted, even after a swipe in between.
                    // The event's second value is 1 here and 0 after recover.
                    runDelayed(Runnable {
                        ToastHelper.show(getString(R.string.delete_finish))
                        EventBus.getDefault().post(PhotoEvent(position, 1))
                        finish()
                    }, 500L)
                })
                .show()
    }

    private fun confirmRecover() {
        // The item is taken from currentPosition at the moment of the positive tap, not when the
        // dialog opened.
        AlertDialog.Builder(this)
                .setMessage(R.string.create_widget_content_recover_private_album)
                .setNegativeButton(R.string.jump_setting_dialog_default_cancel_text, CancelRecoverListener)
                .setPositiveButton(R.string.start_secret_recover, DialogInterface.OnClickListener { _, _ ->
                    recover(thumbnails[currentPosition])
                })
                .show()
    }

    /**
     * Recovers only when the same existence check as editItem passes; otherwise nothing happens
     * and no animation shows.
     */
    private fun recover(thumbnail: ThumbnailBean) {
        val result = DownloadResult()
        val name = FileNameUtils.toFileName(thumbnail.path)
        val path = File(GalleryDirs.dir(), name).absolutePath
        if (result.exists(path)) {
            GalleryDirs.recover(result, object : GalleryCallback {
                override fun onStart() {
                    showSavingAnimation()
                }

                override fun onFinish() {
                    // The rest waits until the animation plays through. It then hides the
                    // animation, stores null under the item's file name in shared prefs, closes
                    // the screen and posts a PhotoEvent with flag 0.
                    savingAnimation?.playThen(Runnable {
                        hideSavingAnimation()
                        SharedPrefsHelper.putObject(AppContext.getContext(), FileNameUtils.toFileName(thumbnail.path), null)
                        finish()
                        // currentPosition is read when this runnable runs, not when recover was
                        // called.
                        EventBus.getDefault().post(PhotoEvent(currentPosition, 0))
                    })
                }

                override fun onError(msg: String) {
                    savingAnimation?.playThen(Runnable {
                        hideSavingAnimation()
                    })
                    // The failure toast shows at once, before the animation finishes playing.
                    ToastUtils.show(getString(R.string.album_select_secret_vault_recover_failed))
                }
            })
        }
    }

    private fun showSavingAnimation() {
        // The view is made visible before start so the animation can be seen; startWithDuration
        // then gets 6000 ms.
        savingAnimation?.visibility = View.VISIBLE
        savingAnimation?.start()
        savingAnimation?.startWithDuration(6000L)
    }

    /**
     * Used by the cancel button and by both recover outcomes.
     */
    private fun hideSavingAnimation() {
        savingAnimation?.stop()
    }
}

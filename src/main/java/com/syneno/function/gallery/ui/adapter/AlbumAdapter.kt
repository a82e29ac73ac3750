/*
 * Binds a list of album folders into RecyclerView cells for a pager. The last position is always
 * drawn as a create-album tile, and every other position shows the folder name, image and video
 * counts, and a cover taken from the folder's first item. Taps on the whole cell go to
 * onItemClick, and taps on the more button go to onAlbumClick, both with the bound position.
 * Covers load through Glide when the path is readable, and otherwise through ImageLoader's
 * thumbnail loader.
 */
package com.syneno.function.gallery.ui.adapter

import android.annotation.SuppressLint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.absbase.AppContext
import com.android.absbase.ui.widget.RippleImageView
import com.syneno.R
import com.syneno.bean.ThumbnailBean
import com.syneno.bean.ThumbnailFolder
import com.syneno.glide.GlideImageLoader
import com.syneno.glide.ImageLoader
import com.syneno.media.MediaTypes
import com.syneno.ui.pager.BasePagerAdapter
import com.syneno.utils.FileUtils

class AlbumAdapter(
  private var listener: OnAlbumClickListener? = null
) : BasePagerAdapter<ThumbnailFolder>() {

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): RecyclerView.ViewHolder {
    // Inflates with the application context, passing the parent with attachToRoot false so that
    // only the parent's layout params apply.
    val itemView = LayoutInflater.from(AppContext.getContext()).inflate(
      R.layout.item_album, parent, false
    )
    return AlbumViewHolder(
      itemView
    )
  }

  @SuppressLint("SetTextI18n")
  override fun onBindViewHolder(
    viewHolder: RecyclerView.ViewHolder,
    position: Int
  ) {
    // A null entry returns early, so a recycled holder keeps its previous views and listeners.
    val itemData = this.data[position] ?: return
    val holder = viewHolder as? AlbumViewHolder
    // The listener captures the position at bind time rather than reading the adapter position
    // when clicked.
    holder?.itemView?.setOnClickListener { listener?.onItemClick(position) }
    // The last index becomes the add tile whatever folder it holds, but that entry must still be
    // non-null to get past the check above.
    if (position == this.data.size - 1) {
      // 最后一个显示为创建相册的位置。
      holder?.cover?.visibility = View.GONE
      holder?.countContainer?.visibility = View.GONE
      holder?.albumName?.visibility = View.GONE
      holder?.addContainer?.visibility = View.VISIBLE
    } else {
      holder?.cover?.visibility = View.VISIBLE
      holder?.countContainer?.visibility = View.VISIBLE
      holder?.albumName?.visibility = View.VISIBLE
      holder?.addContainer?.visibility = View.GONE

      holder?.albumName?.text = itemData.name
      holder?.imageCount?.text = itemData.count.toString()

      holder?.moreButton?.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
          listener?.onAlbumClick(position)
        }
      })

      val dataArray = itemData.items
      var imageCount = 0
      var videoCount = 0
      // Sorts each item by MediaTypes.isVideo on its height field; for example, three items with
      // one video give 2 images and 1 video.
      dataArray.forEach {
        if (MediaTypes.isVideo(it.height)) {
          videoCount++
        } else {
          imageCount++
        }
      }

      holder?.imageCount?.text = imageCount.toString()
      holder?.videoCount?.text = videoCount.toString()

      // A folder with no counted items gets the alternate title background.
      if (imageCount == 0 && videoCount == 0) {
        holder?.countContainer?.setBackgroundResource(R.color.album_dir_no_img_title_bg)
      } else {
        holder?.countContainer?.setBackgroundResource(R.color.album_dir_title_bg)
      }
      if (itemData.items != null && itemData.items.isEmpty()) {
        holder?.defaultCover?.visibility = View.VISIBLE
        holder?.cover?.visibility = View.GONE
      } else {
        // Takes the first item as the cover, which is reached only when the list is non-empty.
        val media: ThumbnailBean = itemData.items[0]
        val coverPath = media.path
        holder?.defaultCover?.visibility = View.GONE
        holder?.cover?.visibility = View.VISIBLE
        if (FileUtils.canLoadFromPath(coverPath)) {
          GlideImageLoader.INSTANCE.loadImage(AppContext.getContext(), coverPath, holder?.cover)
        } else holder?.cover?.let {
          ImageLoader.loadThumbnail(
            AppContext.getContext(),
            media,
            R.drawable.album_icon_default, it, NullImageCallback
          )
        }
      }
    }
  }

  /**
   * Item ids equal positions, so an id follows the slot rather than the folder.
   */
  override fun getItemId(position: Int): Long {
    return position.toLong()
  }

  override fun setData(data: List<ThumbnailFolder>) {
    super.setData(data)
  }

  interface OnAlbumClickListener {
    fun onAlbumClick(position: Int)
    fun onItemClick(position: Int)
  }

  /**
   * Views are looked up once per holder and typed nullable, which is why binding uses safe calls
   * throughout.
   */
  class AlbumViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val cover = itemView.findViewById<ImageView?>(R.id.id_iv_cover)
    val defaultCover = itemView.findViewById<ImageView?>(R.id.id_iv_default_cover)
    val imageCount = itemView.findViewById<TextView?>(R.id.image_count)
    val videoCount = itemView.findViewById<TextView?>(R.id.video_count)
    val countContainer = itemView.findViewById<RelativeLayout?>(R.id.id_rl_pic_count_container)
    val albumName = itemView.findViewById<TextView?>(R.id.id_tv_album_name)
    val addContainer = itemView.findViewById<ViewGroup?>(R.id.id_rl_add_album_container)
    val moreButton = itemView.findViewById<RippleImageView?>(R.id.id_iv_more)
  }
}

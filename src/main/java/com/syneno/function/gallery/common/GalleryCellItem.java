/*
 * A gallery grid cell that shows either a media thumbnail or an ad view, chosen by the runtime
 * type of the object bound to it. For a ThumbnailBean, bindData sets the video badge, the
 * selection mask, the selection number or tick, and starts an image load; for a FlowAds.AdItem it
 * hides the thumbnail part and moves the ad view into its own container. Clicks, long presses,
 * presses and releases on the image reach the OnCellItemListener only while the bound object is a
 * ThumbnailBean. The last bound object is kept, so getData and the listeners always see what the
 * cell is currently showing.
 */
package com.syneno.function.gallery.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.absbase.AppContext;
import com.syneno.R;
import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.utils.VideoIconHolder;
import com.syneno.glide.GlideImageLoader;
import com.syneno.glide.ImageLoader;
import com.syneno.media.MediaTypes;
import com.syneno.ui.flow.FlowAds;
import com.syneno.utils.FileUtils;

public class GalleryCellItem extends RelativeLayout {
    private GalleryCellItem.OnCellItemListener listener;
    private ImageView imageView;
    private ImageView signIcon;//video  play image
    private View selectMask;
    private View selectBg;
    private TextView selectNumView;
    /**
     * Last object passed to bindData; it is stored even when it is neither type the cell can show,
     * in which case no views are changed.
     */
    private Object data;
    private ImageView selectedIcon;
    private RelativeLayout adContainer;

    public GalleryCellItem(Context context) {
        super(context);
        initView();
    }

    public GalleryCellItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GalleryCellItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setOnItemListener(OnCellItemListener listener) {
        this.listener = listener;
    }

    /**
     * Every constructor calls this, so the view fields and listeners are set before any bindData
     * call.
     */
    private void initView() {
        inflate(getContext(), R.layout.layout_gallery_cell_item, this);

        imageView = (ImageView) findViewById(R.id.img);
        signIcon = (ImageView) findViewById(R.id.sign_icon);
        selectMask = findViewById(R.id.sel_mask);
        selectBg = findViewById(R.id.sel_bg);
        selectNumView = (TextView) findViewById(R.id.sel_num);
        selectedIcon = (ImageView) findViewById(R.id.iv_selected);
        adContainer = (RelativeLayout) findViewById(R.id.ad_container);

        setListeners();
    }

    /**
     * showSelNum turns on the selection badge, and isSingleSelectMode shows a tick in it instead
     * of the selection number.
     */
    public void bindData(Object data, boolean showSelNum, boolean isSingleSelectMode) {
        this.data = data;

        if (this.data instanceof ThumbnailBean) {
            // Show picture item

            adContainer.setVisibility(INVISIBLE);
            findViewById(R.id.item_container).setVisibility(VISIBLE);

            ThumbnailBean item = (ThumbnailBean) this.data;
            if (MediaTypes.isVideo(item.getHeight())) {
                signIcon.setImageBitmap(VideoIconHolder.getInstance().getVideoIcon());
                signIcon.setVisibility(View.VISIBLE);
            } else {
                signIcon.setVisibility(View.INVISIBLE);
            }

            setSelected(item.isSelected());

            // With showSelNum on and an index of, say, 3, multi-select shows "3" and single-select
            // shows the tick; an index of 0 or less, or showSelNum off, hides the badge, the
            // number and the tick.
            if (showSelNum) {
                if (item.getIndex() > 0) {
                    selectBg.setVisibility(View.VISIBLE);
                    if (isSingleSelectMode) {
                        selectNumView.setVisibility(View.INVISIBLE);
                        selectedIcon.setVisibility(VISIBLE);
                    } else {
                        selectNumView.setVisibility(VISIBLE);
                        selectNumView.setText(String.valueOf(item.getIndex()));
                        selectedIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    selectBg.setVisibility(View.INVISIBLE);
                    selectNumView.setVisibility(View.INVISIBLE);
                    selectedIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                selectBg.setVisibility(View.INVISIBLE);
                selectNumView.setVisibility(View.INVISIBLE);
                selectedIcon.setVisibility(View.INVISIBLE);
            }

            // A null URI starts no load, so the image view keeps whatever drawable an earlier
            // binding left in it.
            if (item.getUri() != null) {
                // Resets the scale type and clears any color filter once the thumbnail loader
                // reports a result.
                ImageLoader.ImageCallback callback = new ImageLoader.ImageCallback() {
                    @Override
                    public void onResult(Object result) {
                        if (imageView != null) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setColorFilter(null);
                        }
                    }
                };

                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setColorFilter(null);
                // With orientation 1 the cell loads the file path if it exists and otherwise uses
                // loadThumbnail, which needs the cell's context to be an Activity for the cast;
                // any other orientation loads from getTitle.
                if(item.getOrientation() == 1){
                    if(FileUtils.exists(item.getPath())){
                        GlideImageLoader.INSTANCE.loadImage(AppContext.get(), item.getPath(), imageView);
                    }else{
                        ImageLoader.loadThumbnail((Activity) getContext(), item,
                                R.drawable.album_icon_default, imageView, callback);
                    }
                }else{
                    GlideImageLoader.INSTANCE.loadImage(AppContext.get(), item.getTitle(), imageView);
                }
            }
        } else if (this.data instanceof FlowAds.AdItem) {
            // Show ad item
            findViewById(R.id.item_container).setVisibility(INVISIBLE);
            adContainer.setVisibility(VISIBLE);

            FlowAds.AdItem item = (FlowAds.AdItem) data;
            if (item.isAdLoaded()) {
                View adView = item.getCachedAdView();
                if (adView == null) {
                    // No ad view cache, return ad layout.
                    adView = item.createAdView(R.layout.ad_gallery_icon_view);
                }
                // Insert ad view, in place of an earlier one and out of any cell that held it.
                adContainer.removeAllViews();
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adContainer.addView(
                        adView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                item.setAdListener(new FlowAds.AdItem.AdListener() {
                });
            }
        }
    }

    /**
     * Returning true consumes the long press, so the click listener does not also fire for it.
     */
    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                if (data != null && data instanceof ThumbnailBean) {
                    listener.onItemLongClick(GalleryCellItem.this, (ThumbnailBean) data);
                }
            }
            return true;
        }
    };

    /**
     * Returning false lets the event go on to the click and long-click handling; a press is
     * reported on ACTION_DOWN and a release on ACTION_UP or ACTION_CANCEL.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (listener != null) {
                if (data != null && data instanceof ThumbnailBean) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        listener.onItemPressed(GalleryCellItem.this, (ThumbnailBean) data);
                    } else if (event.getAction() == MotionEvent.ACTION_UP ||
                            event.getAction() == MotionEvent.ACTION_CANCEL) {
                        listener.onItemReleased(GalleryCellItem.this, (ThumbnailBean) data);
                    }
                }
            }

            return false;
        }
    };

    private void setListeners() {
        imageView.setOnLongClickListener(longClickListener);
        imageView.setOnTouchListener(touchListener);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (data != null && data instanceof ThumbnailBean) {
                        listener.onItemClick(GalleryCellItem.this, (ThumbnailBean) data);
                    }
                }
            }
        });
    }

    /**
     * Only the mask visibility changes; super is not called, so the view's own selected state is
     * left as it was.
     */
    @Override
    public void setSelected(boolean selected) {
        if (selected) {
            selectMask.setVisibility(View.VISIBLE);
        } else {
            selectMask.setVisibility(View.INVISIBLE);
        }
    }

    public Object getData(){
        return data;
    }

    /**
     * Returns a bitmap only when the image view's drawable is a BitmapDrawable; with no drawable
     * or any other drawable type it returns null.
     */
    public Bitmap getThumbnail() {
        Bitmap bp = null;
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            bp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        }
        return bp;
    }

    public interface OnCellItemListener {
        void onItemClick(GalleryCellItem itemView, ThumbnailBean item);

        void onItemLongClick(GalleryCellItem itemView, ThumbnailBean item);

        void onItemPressed(GalleryCellItem itemView, ThumbnailBean item);

        void onItemReleased(GalleryCellItem itemView, ThumbnailBean item);
    }
}

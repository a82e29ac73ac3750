/*
 * Lays out one child view per source bitmap in the frames of a template, all inside the rect that
 * the ratio fits into this view, and paints the background colour behind them. The template,
 * ratio, spacing and corner setters all end in applyLayout, which reshapes the children and asks
 * for a new pass where onMeasure and onLayout compute the frames again. Touch events carry state
 * (pressed, selected, swapping, dragged) from one event to the next, and a swap goes through
 * exchange, which reorders the children and reports both indices. Playback either steps through
 * the video and GIF items or runs them all at once, and export redraws each child's drawItem onto
 * a bitmap of fixed width. refreshLayout reads both source lists, so setSourceBitmaps and
 * setSourceBitmapBeans must come before it.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.syneno.bean.BitmapBean;
import com.syneno.function.collage.template.CollageRatio;
import com.syneno.function.collage.template.CollageTemplate;
import com.syneno.media.MediaTypes;
import com.syneno.ui.view.TextureVideoView;
import com.syneno.video.TrackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The collage: one child item view per source bitmap, laid out by the template inside the largest
 * rect of the ratio, with spacing between and around them. Children are kept in the order of the
 * source lists; a swap reorders the children and tells the host to reorder its lists.
 */
public class CollageRelativeLayout extends RelativeLayout {

    /**
     * Receives the two child indices in the order exchange got them, so the host can reorder its
     * own lists to match the children.
     */
    public interface OnBitmapExchangeListener {
        void onBitmapExchange(int first, int second);
    }

    /**
     * A listener should be set before touches arrive, since every press on an item reports to it.
     */
    public interface OnOperationListener {
        void onItemClick(CollageItemView item);

        void onItemLongPress(CollageItemView item, float x, float y);

        /**
         * offsetX and offsetY are how far the finger has moved from the down point at the moment
         * the drag starts.
         */
        void onItemDragStart(CollageItemView item, float x, float y, float offsetX, float offsetY);

        void onItemDragMove(float x, float y);

        /**
         * Sent after a drop on another item, once the two have swapped.
         */
        void onDragEnd();

        /**
         * Sent when the drop lands on no item or on the dragged item itself, and on a cancelled
         * gesture.
         */
        void onDragRestore();
    }

    // width of a saved collage in pixels
    private static final int OUTPUT_WIDTH = 1080;
    // spacing and corner progress are in 1/500 of the content's shorter side
    private static final float PROGRESS_UNIT = 500F;

    private final Paint backgroundPaint = new Paint();
    /**
     * The finger travel in pixels that a press on the selected item must pass before it becomes a
     * drag.
     */
    private final int touchSlop;
    private CollageRatio ratio = CollageRatio.DEFAULT;
    private CollageTemplate template;
    /**
     * The template that cancelTemplateChange returns to; the first setTemplate sets it, and
     * confirmTemplateChange updates it later.
     */
    private CollageTemplate confirmedTemplate;
    private ArrayList<Bitmap> sourceBitmaps;
    private ArrayList<BitmapBean> sourceBeans;
    private int distanceProgress;
    /**
     * Stays -1 until saveFrameState runs, and restoreFrameState uses that to do nothing.
     */
    private int prevDistanceProgress = -1;
    private int roundProgress;
    private int prevRoundProgress = -1;
    private int backgroundColor = Color.WHITE;
    private int confirmedBackgroundColor = Color.WHITE;
    private OnBitmapExchangeListener exchangeListener;
    private OnOperationListener operationListener;
    private TextureVideoView.MediaPlayerCallback mediaPlayerCallback;
    private boolean touchable = true;
    /**
     * The highlighted item, which rotate, flip, replace and swap act on.
     */
    private View selected;
    /**
     * While true, the next tap on a different item swaps it with the selected one.
     */
    private boolean swapping;
    /**
     * The item under the current down event; it is cleared on up, on cancel, or when a drag
     * begins.
     */
    private View pressed;
    private float downX;
    private float downY;
    /**
     * Set from the start of a drag until restoreDraggedItem, so it outlives the drop, and isBusy
     * reports true meanwhile.
     */
    private View dragged;
    private boolean inOrder = true;
    private boolean playing;
    /**
     * -1 means no item has played yet in sequence, so playNext begins at child 0.
     */
    private int playingIndex = -1;
    private Bitmap suspendedFrame;

    /**
     * Posted on ACTION_DOWN with the system long-press timeout, and removed on up, on cancel, or
     * when movement starts a drag. If it fires while the press is still held, it lifts the item
     * and reports the down point.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            if (pressed != null) {
                startDrag(pressed);
                operationListener.onItemLongPress((CollageItemView) dragged, downX, downY);
            }
        }
    };

    public CollageRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this the background rect would never be
        // painted.
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnBitmapExchangeListener(OnBitmapExchangeListener listener) {
        exchangeListener = listener;
    }

    public void setOnOperationListener(OnOperationListener listener) {
        operationListener = listener;
    }

    public void setMediaPlayerCallback(TextureVideoView.MediaPlayerCallback callback) {
        mediaPlayerCallback = callback;
    }

    public void setSourceBitmaps(ArrayList<Bitmap> bitmaps) {
        sourceBitmaps = bitmaps;
    }

    public void setSourceBitmapBeans(ArrayList<BitmapBean> beans) {
        sourceBeans = beans;
    }

    //---------- template, ratio, spacing
    public void setTemplate(CollageTemplate template) {
        this.template = template;
        // The first template given becomes the confirmed one to roll back to.
        if (confirmedTemplate == null) {
            confirmedTemplate = template;
        }
        applyLayout();
    }

    public int getTemplateNumber() {
        return template == null ? 0 : template.getCount();
    }

    public void cancelTemplateChange() {
        // Rolls back only when the shown template differs, which avoids a needless relayout.
        if (confirmedTemplate != null && confirmedTemplate != template) {
            setTemplate(confirmedTemplate);
        }
    }

    public void confirmTemplateChange() {
        confirmedTemplate = template;
    }

    public CollageRatio getRatio() {
        return ratio;
    }

    public void setRatio(CollageRatio ratio) {
        this.ratio = ratio;
        applyLayout();
    }

    public void setDistanceProgress(int progress) {
        distanceProgress = progress;
        applyLayout();
    }

    public int getDistanceProgress() {
        return distanceProgress;
    }

    public int getPrevDistanceProgress() {
        return prevDistanceProgress;
    }

    public int getRoundProgress() {
        return roundProgress;
    }

    public int getPrevRoundProgress() {
        return prevRoundProgress;
    }

    public void saveFrameState() {
        prevDistanceProgress = distanceProgress;
        prevRoundProgress = roundProgress;
    }

    public void restoreFrameState() {
        // If saveFrameState never ran there is nothing to restore, so the current spacing and
        // corners stay.
        if (prevDistanceProgress != -1) {
            distanceProgress = prevDistanceProgress;
            roundProgress = prevRoundProgress;
            applyLayout();
        }
    }

    // the background is a plain colour in this build
    public boolean hasColorBackground() {
        return true;
    }

    public void confirmBackground() {
        confirmedBackgroundColor = backgroundColor;
    }

    public void restoreBackground() {
        backgroundColor = confirmedBackgroundColor;
        invalidate();
    }

    /**
     * Makes one child per source bitmap (a video view for type 4 items) when the count changed,
     * lays them out and starts playback.
     */
    public void refreshLayout() {
        // Children are rebuilt only when their count differs from sourceBitmaps, so with the same
        // count the existing views and their content remain. sourceBeans must be at least as long
        // as sourceBitmaps. release first stops and frees the old video players.
        if (getChildCount() != sourceBitmaps.size()) {
            release();
            removeAllViews();
            for (int i = 0; i < sourceBitmaps.size(); i++) {
                addView(createItem(sourceBitmaps.get(i), sourceBeans.get(i)));
            }
            // Playback restarts in the mode used last.
            startPlayback(inOrder);
        }
        applyLayout();
    }

    private View createItem(Bitmap bitmap, BitmapBean bean) {
        CollageItemView item;
        // Video beans get a video view wired to the host's media callback, and every other type
        // gets a path view.
        if (MediaTypes.isVideo(bean.type)) {
            CollageVideoView videoView = new CollageVideoView(getContext());
            videoView.getVideoView().setMediaPlayerCallback(mediaPlayerCallback);
            item = videoView;
        } else {
            item = new CollagePathView(getContext());
        }
        item.setContent(bitmap, bean);
        return (View) item;
    }

    private void applyLayout() {
        // The corner radius is roundProgress five-hundredths of the content's shorter side; for
        // example, a 1000x800 content rect with progress 50 gives 50*800/500 = 80 px.
        float radius = roundProgress * shorterSide(contentRect(getWidth(), getHeight())) / PROGRESS_UNIT;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ((CollageItemView) child).setShape(template, radius);
            // Video indexes are set again on every call, so they follow the reordering done by
            // exchange and replaceSelectedBitmap.
            if (child instanceof CollageVideoView) {
                ((CollageVideoView) child).getVideoView().setIndex(i);
            }
        }
        // The new frames are computed only during the measure and layout pass that this triggers.
        requestLayout();
        invalidate();
    }

    private RectF contentRect(float width, float height) {
        return ratio.fit(width, height);
    }

    private static float shorterSide(RectF rect) {
        return Math.min(rect.width(), rect.height());
    }

    private RectF[] frames(int width, int height) {
        // A missing template, or one whose count doesn't match the children (for example after a
        // template change before refreshLayout), yields no frames, so every child gets an empty
        // rect and is sized 0x0.
        if (template == null || template.getCount() != getChildCount()) {
            return new RectF[0];
        }
        RectF content = contentRect(width, height);
        // The gap in pixels is distanceProgress * shorterSide / 500; for example, content of
        // 1080x720 with progress 25 gives a 36 px gap.
        return template.layout(content, distanceProgress * shorterSide(content) / PROGRESS_UNIT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the full size of both specs whatever their mode, so the parent decides the size.
        setMeasuredDimension(width, height);
        RectF[] frames = frames(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            // Children without a frame are measured and placed as zero size.
            RectF f = i < frames.length ? frames[i] : new RectF();
            // The size comes from the rounded edges, not from the rounded width, so neighbouring
            // frames meet exactly and agree with onLayout. For example, left 10.4 and right 20.6
            // give 21 - 10 = 11.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(Math.round(f.right) - Math.round(f.left), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.round(f.bottom) - Math.round(f.top), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        RectF[] frames = frames(r - l, b - t);
        for (int i = 0; i < getChildCount(); i++) {
            RectF f = i < frames.length ? frames[i] : new RectF();
            getChildAt(i).layout(Math.round(f.left), Math.round(f.top), Math.round(f.right), Math.round(f.bottom));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        backgroundPaint.setColor(backgroundColor);
        // Only the content rect is painted; the rest of this view is left unpainted.
        canvas.drawRect(contentRect(getWidth(), getHeight()), backgroundPaint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // While suspended the children are not drawn at all; the frozen picture is drawn at the
        // view's origin and covers the background.
        if (suspendedFrame != null) {
            canvas.drawBitmap(suspendedFrame, 0, 0, null);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    //---------- rects on screen
    public RectF getViewRect() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return new RectF(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());
    }

    public RectF getContentRectOfScreen() {
        RectF viewRect = getViewRect();
        RectF content = contentRect(getWidth(), getHeight());
        // Moves the content rect from view coordinates to screen coordinates by the view's
        // position on screen.
        content.offset(viewRect.left, viewRect.top);
        return content;
    }

    // the children tile the content rect
    public RectF getAllChildRect() {
        return getContentRectOfScreen();
    }

    //---------- pictures
    public Bitmap getCollageBitmap() {
        return render(true);
    }

    /** The collage at output size; video items are left out unless withVideos. */
    public Bitmap getBackgroundBitmap(boolean withVideos) {
        return render(withVideos);
    }

    public Bitmap getCollageColorBg() {
        RectF content = contentRect(getWidth(), getHeight());
        // Keeps the content's aspect ratio; for example, content of 900x1200 gives a 1080x1440
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(OUTPUT_WIDTH, Math.round(OUTPUT_WIDTH * content.height() / content.width()),
                Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(backgroundColor);
        return bitmap;
    }

    private Bitmap render(boolean withVideos) {
        RectF content = contentRect(getWidth(), getHeight());
        Bitmap bitmap = getCollageColorBg();
        Canvas canvas = new Canvas(bitmap);
        // Scaling first and then translating means the shift is in view units: the content's
        // corner lands at the bitmap origin, and its width spans OUTPUT_WIDTH.
        float scale = OUTPUT_WIDTH / content.width();
        canvas.scale(scale, scale);
        canvas.translate(-content.left, -content.top);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // A skipped video leaves only the background colour in its frame.
            if (!withVideos && child instanceof CollageVideoView) {
                continue;
            }
            canvas.save();
            // drawItem draws in the item's own coordinates at its on-screen size, and the canvas
            // scale then enlarges it to output size.
            canvas.translate(child.getLeft(), child.getTop());
            ((CollageItemView) child).drawItem(canvas, child.getWidth(), child.getHeight());
            canvas.restore();
        }
        return bitmap;
    }

    static Bitmap renderThumbnail(View item, int maxSize) {
        // Never enlarges: a 600x400 item with maxSize 150 gets 0.25 and gives 150x100. A zero-size
        // item gives 150/0, which is infinity, capped to 1.
        float scale = Math.min(1F, maxSize / (float) Math.max(item.getWidth(), item.getHeight()));
        // At least 1 px on each side, because Bitmap.createBitmap throws for a zero width or
        // height.
        int w = Math.max(1, Math.round(item.getWidth() * scale));
        int h = Math.max(1, Math.round(item.getHeight() * scale));
        Bitmap thumbnail = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        ((CollageItemView) item).drawItem(new Canvas(thumbnail), w, h);
        return thumbnail;
    }

    /** Shows a still picture of the collage instead of drawing every item, until resumed. */
    public void suspendRendering() {
        // A view with no size can't be captured, so the call does nothing and live drawing goes
        // on.
        if (getWidth() > 0 && getHeight() > 0) {
            Bitmap frame = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            // suspendedFrame is still unset here, so the capture draws the background and the live
            // children.
            draw(new Canvas(frame));
            suspendedFrame = frame;
        }
    }

    public void resumeRendering() {
        suspendedFrame = null;
        invalidate();
    }

    //---------- item operations
    public void clearSelection() {
        if (selected != null) {
            selected.setSelected(false);
            selected = null;
        }
        swapping = false;
    }

    public void startSwap() {
        // Swap mode starts only with a selection, and clearSelection ends it.
        swapping = selected != null;
    }

    public void rotate(int degrees) {
        if (selected instanceof CollagePathView) {
            ((CollagePathView) selected).rotate(degrees);
        }
    }

    public void flip(boolean mirror) {
        if (selected instanceof CollagePathView) {
            ((CollagePathView) selected).flip(mirror);
        }
    }

    /**
     * Puts bitmap and bean in the selected item's place and returns its index, or -1 without a
     * selection. A change between video and picture replaces the item view.
     */
    public int replaceSelectedBitmap(Bitmap bitmap, BitmapBean bean) {
        if (selected == null) {
            return -1;
        }
        int index = indexOfChild(selected);
        // When the media kind matches, the view is kept and only its content changes; otherwise a
        // new view of the right kind takes the same index, so the child order still matches the
        // source lists.
        if (MediaTypes.isVideo(bean.type) == (selected instanceof CollageVideoView)) {
            ((CollageItemView) selected).setContent(bitmap, bean);
        } else {
            View old = selected;
            // Drops the selection before removal, so selected no longer refers to the detached
            // view.
            clearSelection();
            if (old instanceof CollageVideoView) {
                ((CollageVideoView) old).release();
            }
            removeViewAt(index);
            addView(createItem(bitmap, bean), index);
            applyLayout();
            if (getContext() instanceof CollageOperationListener) {
                ((CollageOperationListener) getContext()).hidePopMenu();
            }
        }
        return index;
    }

    public void updateSelectedBitmap(Bitmap bitmap, BitmapBean bean, boolean keepSelection) {
        if (selected != null) {
            ((CollageItemView) selected).setContent(bitmap, bean);
            if (!keepSelection) {
                clearSelection();
            }
        }
    }

    private void exchange(int first, int second) {
        // A same-index pair, or -1 from indexOfChild for a view that isn't a child, changes
        // nothing and the listener is not told.
        if (first == second || first < 0 || second < 0) {
            return;
        }
        int low = Math.min(first, second);
        int high = Math.max(first, second);
        View lowView = getChildAt(low);
        View highView = getChildAt(high);
        // The higher index is removed first so that the lower one still points to its view. For
        // children A B C D and indices 1 and 3: remove 3 gives A B C, remove 1 gives A C, adding D
        // at 1 gives A D C, and adding B at 3 gives A D C B.
        removeViewAt(high);
        removeViewAt(low);
        addView(highView, low);
        addView(lowView, high);
        applyLayout();
        if (exchangeListener != null) {
            exchangeListener.onBitmapExchange(first, second);
        }
    }

    //---------- touches
    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public boolean isDragging() {
        return dragged != null;
    }

    private View findItem(float x, float y) {
        // Searching from the last child means the one drawn on top wins. The right and bottom
        // edges are exclusive, so a shared edge belongs to one item only.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    /**
     * A tap selects an item and tells the listener (which opens its menu); while swapping, the
     * tapped item trades places with the selected one. A long press, or dragging the selected
     * item, lifts it: dropping it on another item swaps the two. Touches outside every item are
     * left to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = findItem(x, y);
                if (pressed == null) {
                    // A miss returns false, so the parent takes this gesture and no more of its
                    // events reach this view.
                    return false;
                }
                downX = x;
                downY = y;
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragged != null) {
                    operationListener.onItemDragMove(x, y);
                } else if (pressed != null && pressed == selected && !swapping
                        && Math.hypot(x - downX, y - downY) > touchSlop) {
                    // Reached only for the selected item, outside swap mode, once the finger has
                    // moved beyond the slop; other items need a long press.
                    removeCallbacks(longPress);
                    startDrag(pressed);
                    operationListener.onItemDragStart((CollageItemView) dragged, x, y, x - downX, y - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (dragged != null) {
                    // The target is whatever item lies under the finger at release, or null
                    // outside all items.
                    endDrag(findItem(x, y));
                } else if (pressed != null) {
                    tap(pressed);
                }
                pressed = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (dragged != null) {
                    endDrag(null);
                }
                pressed = null;
                return true;
            default:
                return true;
        }
    }

    private void tap(View item) {
        // In swap mode a tap on another item swaps it with the selected one and leaves nothing
        // selected.
        if (swapping && selected != null && item != selected) {
            exchange(indexOfChild(selected), indexOfChild(item));
            clearSelection();
            if (getContext() instanceof CollageOperationListener) {
                ((CollageOperationListener) getContext()).hidePopMenu();
            }
            return;
        }
        if (selected != item) {
            clearSelection();
            selected = item;
            item.setSelected(true);
        }
        // Sent on every tap, including a tap on the item that is already selected.
        operationListener.onItemClick((CollageItemView) item);
    }

    private void startDrag(View item) {
        if (getContext() instanceof CollageOperationListener) {
            ((CollageOperationListener) getContext()).hidePopMenu();
        }
        // This also ends swap mode, so a lifted item never starts a swap.
        clearSelection();
        dragged = item;
        // With pressed cleared, a long-press run that is still pending does nothing.
        pressed = null;
        // the item stays hidden under its lifted preview until the cover is gone
        item.setVisibility(View.INVISIBLE);
    }

    /** Called once the lifted preview is gone: the item shows again in its (maybe new) place. */
    public void restoreDraggedItem() {
        if (dragged != null) {
            dragged.setVisibility(View.VISIBLE);
            dragged = null;
        }
    }

    private void endDrag(View target) {
        if (target != null && target != dragged) {
            // dragged stays set after the exchange and is cleared only by restoreDraggedItem.
            exchange(indexOfChild(dragged), indexOfChild(target));
            operationListener.onDragEnd();
        } else {
            operationListener.onDragRestore();
        }
    }

    //---------- video and GIF playback
    private boolean isPlayable(View child) {
        BitmapBean bean = ((CollageItemView) child).getBitmapBean();
        // Only VIDEO and GIF beans take part in playback.
        return bean != null && (bean.type == MediaTypes.VIDEO || bean.type == MediaTypes.GIF);
    }

    /** inOrder plays the items one after another; otherwise all play at once, each looping. */
    public void startPlayback(boolean inOrder) {
        this.inOrder = inOrder;
        playing = true;
        playingIndex = -1;
        // Every child is paused first, so no item from the previous mode keeps playing.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CollageVideoView) {
                ((CollageVideoView) child).getVideoView().setLooping(!inOrder);
            }
            ((CollageItemView) child).pause();
        }
        if (inOrder) {
            playNext();
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                if (isPlayable(getChildAt(i))) {
                    ((CollageItemView) getChildAt(i)).play();
                }
            }
        }
    }

    public void pausePlayback() {
        playing = false;
        for (int i = 0; i < getChildCount(); i++) {
            ((CollageItemView) getChildAt(i)).pause();
        }
    }

    /** Plays the next video or GIF item after the one playing, wrapping round. */
    public void playNext() {
        int count = getChildCount();
        // Tries each child once, starting after the current one and ending on the current one
        // itself, so a lone playable item plays again. With count 3 and playingIndex 2 it tries 0,
        // 1, 2. Adding count keeps the index non-negative when playingIndex is -1. The loop stops
        // at once when playing is false.
        for (int step = 1; playing && step <= count; step++) {
            int index = (playingIndex + step + count) % count;
            if (isPlayable(getChildAt(index))) {
                // The previous item is paused only when it is a valid index other than the new
                // one.
                if (playingIndex >= 0 && playingIndex < count && playingIndex != index) {
                    ((CollageItemView) getChildAt(playingIndex)).pause();
                }
                playingIndex = index;
                ((CollageItemView) getChildAt(index)).play();
                return;
            }
        }
    }

    // a GIF's round is over: in order, that hands on like a finished video
    void onItemCompleted(View item) {
        if (inOrder && mediaPlayerCallback != null) {
            // Passes a null player and the item's index into the callback that video views use, so
            // a finished GIF reaches the host just as a finished video does.
            mediaPlayerCallback.onCompletion(null, indexOfChild(item));
        }
    }

    /** Busy while dragging or while a video is not ready. */
    public boolean isBusy() {
        if (dragged != null) {
            return true;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Any video that isn't prepared yet counts as busy.
            if (child instanceof CollageVideoView && !((CollageVideoView) child).getVideoView().isPrepared()) {
                return true;
            }
        }
        return false;
    }

    public void prepareForExport() {
        pausePlayback();
        clearSelection();
    }

    public List<TrackInfo> getTrackInfos() {
        List<TrackInfo> infos = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof CollageVideoView) {
                BitmapBean bean = ((CollageVideoView) child).getBitmapBean();
                // One track per video item, in child order.
                infos.add(new TrackInfo(bean.path, bean.duration));
            }
        }
        return infos;
    }

    public void release() {
        // The children stay attached; only playback stops and the video players are freed.
        pausePlayback();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof CollageVideoView) {
                ((CollageVideoView) getChildAt(i)).release();
            }
        }
    }
}

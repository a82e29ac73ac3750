/*
 * Shows a video item as a TextureVideoView that fills the frame, over a still frame that onDraw
 * paints beneath it. drawItem draws that still cropped to cover the given size, and it serves both
 * on-screen drawing and the layout's export and thumbnail rendering, each with its own canvas and
 * size. play, pause and release pass through to the player, and setShape does nothing, so corners
 * and template paths never apply here.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.FrameLayout;

import com.syneno.bean.BitmapBean;
import com.syneno.function.collage.template.CollageTemplate;
import com.syneno.ui.view.TextureVideoView;

/**
 * A video item: the video plays over its first frame, cropped to the item's frame. Sound is off
 * until the user turns it on.
 */
public class CollageVideoView extends FrameLayout implements CollageItemView {
    private final TextureVideoView videoView;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap frame;
    private BitmapBean bean;
    private boolean soundOn;

    public CollageVideoView(Context context) {
        super(context);
        setWillNotDraw(false);
        videoView = new TextureVideoView(context);
        // Starts muted; setSoundOn switches the volume between 0 and 1.
        videoView.setVolume(0F);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextureVideoView getVideoView() {
        return videoView;
    }

    @Override
    public BitmapBean getBitmapBean() {
        return bean;
    }

    @Override
    public void setContent(Bitmap bitmap, BitmapBean bean) {
        this.frame = bitmap;
        this.bean = bean;
        // Each new content loads the bean's path into the player.
        videoView.setVideoPath(bean.path);
        invalidate();
    }

    @Override
    public void setShape(CollageTemplate template, float radius) {
        // videos keep a plain rectangle
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
        videoView.setVolume(soundOn ? 1F : 0F);
    }

    @Override
    public void play() {
        // Plays from the start rather than resuming where it paused.
        videoView.restart();
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawItem(canvas, getWidth(), getHeight());
    }

    @Override
    public void drawItem(Canvas canvas, float width, float height) {
        if (frame == null || width <= 0 || height <= 0) {
            return;
        }
        // Scales to cover: the larger ratio fills the item, and the clip crops the overflow. For
        // example, a 1920x1080 frame in 500x500 gives max(0.26, 0.463) = 0.463, so about 889x500,
        // centred, with the sides cut off.
        float scale = Math.max(width / frame.getWidth(), height / frame.getHeight());
        Matrix matrix = new Matrix();
        // Moves the frame's centre to the origin, scales it, then moves it to the item's centre,
        // so the scale keeps the frame centred.
        matrix.postTranslate(-frame.getWidth() / 2F, -frame.getHeight() / 2F);
        matrix.postScale(scale, scale);
        matrix.postTranslate(width / 2, height / 2);
        canvas.save();
        canvas.clipRect(0, 0, width, height);
        canvas.drawBitmap(frame, matrix, paint);
        canvas.restore();
    }

    @Override
    public Bitmap createThumbnail(int maxSize) {
        return CollageRelativeLayout.renderThumbnail(this, maxSize);
    }

    public void release() {
        videoView.release();
    }
}

/*
 * Draws its picture clipped to the template outline, scaled to cover the frame and centred, with
 * turn, mirror and flip applied through one Matrix. setContent resets these edits and decodes a
 * GIF when the item is one; play starts a redraw loop in onDraw that draws movie frames and tells
 * a CollageRelativeLayout parent when each round ends.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.view.View;

import com.syneno.R;
import com.syneno.bean.BitmapBean;
import com.syneno.function.collage.template.CollageTemplate;
import com.syneno.media.MediaTypes;

/**
 * A photo or GIF item: the picture fills the item's outline, cropped, turned and flipped as the
 * user chose. A GIF plays its frames while playing.
 */
public class CollagePathView extends View implements CollageItemView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bitmap;
    private BitmapBean bean;
    private CollageTemplate template;
    private float radius;
    private int rotation;
    private boolean mirrored;
    private boolean flipped;
    private Movie movie;
    private long movieStart;
    private boolean playing;

    public CollagePathView(Context context) {
        super(context);
        // The border is 3 dp wide, turned into pixels by screen density.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(getResources().getColor(R.color.edit_bottom_select_color));
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    public BitmapBean getBitmapBean() {
        return bean;
    }

    @Override
    public void setContent(Bitmap bitmap, BitmapBean bean) {
        this.bitmap = bitmap;
        this.bean = bean;
        // New content starts unturned and unflipped.
        rotation = 0;
        mirrored = false;
        flipped = false;
        // Only GIF-typed items with a path get a Movie; others draw the bitmap alone.
        movie = bean != null && bean.type == MediaTypes.GIF && bean.path != null ? Movie.decodeFile(bean.path) : null;
        // A zero duration would break the modulo in drawItem and end every round at once, so such
        // a Movie is dropped.
        if (movie != null && movie.duration() <= 0) {
            movie = null;
        }
        invalidate();
    }

    @Override
    public void setShape(CollageTemplate template, float radius) {
        this.template = template;
        this.radius = radius;
        invalidate();
    }

    public void rotate(int degrees) {
        // Stays within -359..359; 270 plus 90 wraps to 0.
        rotation = (rotation + degrees) % 360;
        invalidate();
    }

    public void flip(boolean mirror) {
        // a turn by 90 or 270 degrees swaps what mirror and flip mean on the picture
        if (mirror == (rotation % 180 == 0)) {
            mirrored = !mirrored;
        } else {
            flipped = !flipped;
        }
        invalidate();
    }

    @Override
    public void play() {
        if (movie != null) {
            playing = true;
            // Playback restarts at the GIF's first frame.
            movieStart = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    @Override
    public void pause() {
        // The next draw shows the still bitmap, and onDraw stops posting frames.
        playing = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawItem(canvas, getWidth(), getHeight());
        if (isSelected()) {
            // The border follows the same outline as the clip.
            canvas.drawPath(outline(getWidth(), getHeight()), borderPaint);
        }
        if (playing && movie != null) {
            long elapsed = SystemClock.uptimeMillis() - movieStart;
            // With duration 1000 and 1200 ms elapsed, drawItem has drawn frame 200, then the clock
            // restarts at 0.
            if (elapsed >= movie.duration()) {
                // one round of the GIF is over: the host decides what plays next
                movieStart = SystemClock.uptimeMillis();
                if (getParent() instanceof CollageRelativeLayout) {
                    ((CollageRelativeLayout) getParent()).onItemCompleted(this);
                }
            }
            // Asks for the next frame while playing; pause ends the loop.
            postInvalidateOnAnimation();
        }
    }

    private Path outline(float width, float height) {
        // Without a template the whole frame is the outline.
        if (template == null) {
            Path path = new Path();
            path.addRect(0, 0, width, height, Path.Direction.CW);
            return path;
        }
        return template.createPath(width, height, radius);
    }

    @Override
    public void drawItem(Canvas canvas, float width, float height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        canvas.save();
        canvas.clipPath(outline(width, height));
        // A 90 or 270 turn swaps the picture's sides on screen.
        float bw = rotation % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
        float bh = rotation % 180 == 0 ? bitmap.getHeight() : bitmap.getWidth();
        // The larger factor covers the frame and crops the rest: 400x200 in 100x100 scales by 0.5
        // to 200x100, cutting 50 from each side.
        float scale = Math.max(width / bw, height / bh);
        Matrix matrix = new Matrix();
        // Order matters: centre the bitmap on the origin, turn, scale with sign for mirror or
        // flip, then move to the frame's centre.
        matrix.postTranslate(-bitmap.getWidth() / 2F, -bitmap.getHeight() / 2F);
        matrix.postRotate(rotation);
        matrix.postScale(mirrored ? -scale : scale, flipped ? -scale : scale);
        matrix.postTranslate(width / 2, height / 2);
        if (playing && movie != null) {
            canvas.concat(matrix);
            // Scales movie pixels to the bitmap's size so frames land where the bitmap would.
            canvas.scale(bitmap.getWidth() / (float) movie.width(), bitmap.getHeight() / (float) movie.height());
            // Elapsed time modulo the duration picks the frame.
            movie.setTime((int) ((SystemClock.uptimeMillis() - movieStart) % movie.duration()));
            movie.draw(canvas, 0, 0, paint);
        } else {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
        canvas.restore();
    }

    @Override
    public Bitmap createThumbnail(int maxSize) {
        return CollageRelativeLayout.renderThumbnail(this, maxSize);
    }
}

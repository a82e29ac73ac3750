/*
 * Keeps one MediaPlayer at a time and two flags that decide when playback begins: prepared, set
 * when preparation finishes, and playWhenPrepared, the caller's last start or pause. start before
 * preparation only records the wish, and onPrepared starts playback then. The surface is attached
 * whenever both player and texture exist, in either order. While playing, a repeating task reports
 * position and duration twice a second, and video size changes or view resizes recompute the crop
 * transform.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays one video file on a TextureView, cropped to fill the view. The player is prepared as soon
 * as the path is set; the picture joins it once the view's surface exists.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener {

    public interface MediaPlayerCallback {
        void onPrepared(MediaPlayer mediaPlayer, int index);

        void onCompletion(MediaPlayer mediaPlayer, int index);

        void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height);

        void onProgress(MediaPlayer mediaPlayer, int position, int current, int total);

        boolean onError(MediaPlayer mediaPlayer, int what, int extra, int index);

        boolean onInfo(MediaPlayer mediaPlayer, int what, int extra, int index);
    }

    /**
     * Milliseconds between progress reports.
     */
    private static final long PROGRESS_INTERVAL = 500L;

    private MediaPlayer player;
    private Surface surface;
    private MediaPlayerCallback callback;
    private int index;
    private boolean prepared;
    private boolean playWhenPrepared;
    /**
     * Stored so a choice made before preparation is applied at start.
     */
    private boolean looping;
    /**
     * Stored so a volume set before any player exists is applied at onPrepared.
     */
    private float volume = 1F;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling itself once playback pauses, finishes or the player is released,
            // so one post keeps the loop alive only while playing.
            if (player != null && prepared && player.isPlaying()) {
                if (callback != null) {
                    callback.onProgress(player, index, player.getCurrentPosition(), player.getDuration());
                }
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public void setMediaPlayerCallback(MediaPlayerCallback callback) {
        this.callback = callback;
    }

    /** The item's position in its parent, handed back in the callbacks. */
    public void setIndex(int index) {
        this.index = index;
    }

    public void setVideoPath(String path) {
        // Releasing first also clears prepared and stops progress reports; playWhenPrepared is
        // kept, so an earlier start plays the new video once it is prepared.
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnVideoSizeChangedListener(this);
        try {
            player.setDataSource(path);
            // Attaches the surface now if the view already has one; otherwise
            // onSurfaceTextureAvailable does it.
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // Failures setting the source take the same path as player errors, so the callback
            // hears of them as MEDIA_ERROR_UNKNOWN with extra 0.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        playWhenPrepared = true;
        if (player != null && prepared) {
            player.setLooping(looping);
            player.start();
            // Removing before posting keeps a single progress loop when start is called again
            // while playing.
            removeCallbacks(progressTask);
            post(progressTask);
        }
    }

    /** Starts again from the beginning. */
    public void restart() {
        if (player != null && prepared) {
            // Before preparation there is nothing to seek; playback then begins at the start once
            // prepared.
            player.seekTo(0);
        }
        start();
    }

    public void pause() {
        // Cleared so a pending preparation won't start playback.
        playWhenPrepared = false;
        removeCallbacks(progressTask);
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null && prepared) {
            player.setLooping(looping);
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    public void release() {
        removeCallbacks(progressTask);
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Applies a volume chosen before preparation.
        mp.setVolume(volume, volume);
        if (callback != null) {
            callback.onPrepared(mp, index);
        }
        if (playWhenPrepared) {
            // start runs after the callback, so a pause from inside the callback stops playback
            // from beginning.
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        removeCallbacks(progressTask);
        if (callback != null) {
            callback.onCompletion(mp, index);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // After any error start, restart and setLooping do nothing to the player until a new path
        // is prepared.
        prepared = false;
        // Returns false without a callback, and MediaPlayer then goes on to call onCompletion.
        return callback != null && callback.onError(mp, what, extra, index);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return callback != null && callback.onInfo(mp, what, extra, index);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        cropToFill(width, height);
        if (callback != null) {
            callback.onVideoSizeChanged(mp, width, height);
        }
    }

    // scales the picture so it covers the view, centred, as centerCrop does for images
    private void cropToFill(int videoWidth, int videoHeight) {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // Sizes are zero before layout or before the video size is known; the transform is left as
        // it is, and onSizeChanged or onVideoSizeChanged runs this again later.
        if (videoWidth <= 0 || videoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // TextureView already stretches the video to the view, so each axis is scaled by its
        // cropped size over the view's size, around the centre. E.g. 1920x1080 video in a
        // 1080x1920 view: scale = max(0.5625, 1.778) = 1.778, so x scales by 3.16 and y by 1.0,
        // overflowing both sides equally.
        float scale = Math.max(viewWidth / videoWidth, viewHeight / videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight, viewWidth / 2, viewHeight / 2);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (player != null && prepared) {
            // Recomputes the crop for the new view size from the video's own dimensions.
            cropToFill(player.getVideoWidth(), player.getVideoHeight());
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // Kept so a player made later by setVideoPath can be attached.
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (player != null) {
            // Detaches the player before the surface it draws into is released.
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        // True lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}

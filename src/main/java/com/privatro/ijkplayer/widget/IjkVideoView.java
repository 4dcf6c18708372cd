/*
 * Plays a video path through an IjkMediaPlayer inside a FrameLayout that draws onto a full-size
 * TextureView, and serves as the MediaController.MediaPlayerControl for an optional
 * IMediaController. setVideoPath builds a fresh player and prepares it asynchronously. The
 * prepared callback sets the prepared flag, hides the controller's loading state and starts
 * playback if start() was asked for earlier through wantPlaying. The texture listener hands its
 * Surface to whichever player exists, so the surface and the player may appear in either order.
 * Until the player is prepared, most control calls do nothing or return 0.
 */
package com.privatro.ijkplayer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.io.IOException;

import com.privatro.ijkplayer.media.IMediaController;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Plays a video path or stream through an IjkMediaPlayer onto a TextureView. start() before the
 * player is prepared starts it once prepared; the controller (if any) shows loading meanwhile.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {

    private String path;
    private IMediaPlayer player;
    /**
     * Set only by the prepared callback and cleared by release; it guards every call that the
     * player takes only after preparation.
     */
    private boolean prepared;
    /**
     * The requested play state. It is kept across release(false), so a reopened video plays once
     * prepared: start() followed by setVideoPath(p) still starts p after it prepares.
     */
    private boolean wantPlaying;
    private Surface surface;
    private final TextureView textureView;
    private IMediaController controller;
    private IMediaPlayer.OnPreparedListener onPrepared;
    private IMediaPlayer.OnErrorListener onError;
    private IMediaPlayer.OnInfoListener onInfo;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                // Kept in a field so that a player built later in openVideo can attach it then.
                surface = new Surface(texture);
                if (player != null) player.setSurface(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // The player is detached before the surface is released, so it no longer holds a
                // surface that is being freed.
                if (player != null) player.setSurface(null);
                if (surface != null) surface.release();
                surface = null;
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setVideoPath(String path) {
        this.path = path;
        openVideo();
    }

    private void openVideo() {
        // Drops any previous player but keeps wantPlaying, so a play request made before this call
        // survives the reopen.
        release(false);
        if (path == null) return;
        IjkMediaPlayer mp = new IjkMediaPlayer();
        player = mp;
        mp.setOnPreparedListener(p -> {
            // Set before the outer listener runs, so getDuration, seekTo and the other guarded
            // calls already reach the player inside that listener.
            prepared = true;
            if (controller != null) controller.hideLoad();
            if (onPrepared != null) onPrepared.onPrepared(p);
            if (wantPlaying) p.start();
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (controller != null) controller.hideLoad();
            // The error counts as handled only when an outer listener returns true; otherwise
            // false goes back to the player.
            return onError != null && onError.onError(p, what, extra);
        });
        mp.setOnInfoListener((p, what, extra) -> onInfo != null && onInfo.onInfo(p, what, extra));
        if (surface != null) mp.setSurface(surface);
        mp.setScreenOnWhilePlaying(true);
        try {
            mp.setDataSource(path);
        } catch (IOException e) {
            // If the player can't open the path, the player is freed and MEDIA_ERROR_UNKNOWN with
            // extra 0 goes to the outer listener; prepareAsync and showLoad are then skipped.
            release(false);
            if (onError != null) onError.onError(mp, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        mp.prepareAsync();
        // Loading stays shown until the prepared or error callback calls hideLoad.
        if (controller != null) controller.showLoad();
    }

    @Override
    public void start() {
        wantPlaying = true;
        // Before preparation only the wish is recorded; the prepared callback acts on it later.
        if (player != null && prepared) player.start();
    }

    @Override
    public void pause() {
        wantPlaying = false;
        if (player != null && prepared && player.isPlaying()) player.pause();
    }

    /** Reopens the video after a release, or goes on playing. */
    public void resume() {
        // After stopPlayback or release the player is null, so resume rebuilds it from the saved
        // path.
        if (player == null) openVideo();
        else start();
    }

    public void stopPlayback() {
        if (player != null) player.stop();
        // Passing true also clears wantPlaying, so a later resume reopens the video without
        // starting it.
        release(true);
    }

    /** Frees the player; with clearTargetState a later prepare doesn't start playing. */
    public void release(boolean clearTargetState) {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        prepared = false;
        if (clearTargetState) wantPlaying = false;
    }

    /** Both render kinds (1 surface, 2 texture) draw through the texture view here. */
    public void setRender(int render) {
    }

    public void setMediaController(IMediaController controller) {
        this.controller = controller;
        if (controller != null) {
            // From here the controller drives this view through the MediaPlayerControl methods
            // below and anchors itself on it.
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
            controller.setEnabled(true);
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onError = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfo = listener;
    }

    public IMediaPlayer getMediaPlayer() {
        return player;
    }

    /** The frame on screen now (null before the first frame). */
    public Bitmap captureImage() {
        return textureView.getBitmap();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (controller != null && ev.getAction() == MotionEvent.ACTION_UP) {
            if (controller.isShowing()) controller.hide();
            else controller.show();
        }
        // With a controller, every event is consumed, ACTION_DOWN included, and that is what lets
        // the later ACTION_UP reach this method.
        return controller != null || super.onTouchEvent(ev);
    }

    @Override
    public int getDuration() {
        // The player's long milliseconds are cast to int, and the result is 0 until the player is
        // prepared.
        return player != null && prepared ? (int) player.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return player != null && prepared ? (int) player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (player != null && prepared) player.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}

// Stand-in for ijkplayer's native IjkMediaPlayer: decodes nothing; prepareAsync reports prepared, start reports completed.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.Map;

import tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int FFP_PROPV_DECODER_AVCODEC = 1;
    public static final int FFP_PROPV_DECODER_MEDIACODEC = 2;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String source;
    private boolean playing;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setSurface(Surface surface) {
    }

    public void setDataSource(String path) throws IOException {
        source = path;
    }

    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        source = String.valueOf(uri);
    }

    /** Reports prepared on the main thread, or error MEDIA_ERROR_UNKNOWN when no source was set. */
    public void prepareAsync() {
        // Unlike the native player, the source is never opened or probed before prepared is
        // reported.
        main.post(() -> {
            if (source == null) {
                if (onError != null) onError.onError(this, MEDIA_ERROR_UNKNOWN, 0);
            } else if (onPrepared != null) {
                onPrepared.onPrepared(this);
            }
        });
    }

    /** Plays nothing: reports completed on the main thread. */
    public void start() {
        playing = true;
        // Nothing is decoded, so completion comes on a later main-loop turn, not at the media's
        // end; pause, stop or reset first cancels it.
        main.post(() -> {
            if (!playing) return;
            playing = false;
            if (onCompletion != null) onCompletion.onCompletion(this);
        });
    }

    public void stop() {
        playing = false;
    }

    public void pause() {
        playing = false;
    }

    public void release() {
        reset();
    }

    public void reset() {
        playing = false;
        source = null;
        main.removeCallbacksAndMessages(null);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long msec) {
    }

    /**
     * Position, duration and video size are fixed at zero here, where the real player reports the
     * stream's values.
     */
    public long getCurrentPosition() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    public int getVideoSarNum() {
        return 1;
    }

    public int getVideoSarDen() {
        return 1;
    }

    public void setVolume(float left, float right) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public ITrackInfo[] getTrackInfo() {
        return new ITrackInfo[0];
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
    }

    public void setOnTimedTextListener(OnTimedTextListener listener) {
    }

    public int getVideoDecoder() {
        return FFP_PROPV_DECODER_AVCODEC;
    }

    public float getVideoOutputFramesPerSecond() {
        return 0;
    }

    public float getVideoDecodeFramesPerSecond() {
        return 0;
    }

    public long getVideoCachedDuration() {
        return 0;
    }

    public long getAudioCachedDuration() {
        return 0;
    }

    public long getVideoCachedBytes() {
        return 0;
    }

    public long getAudioCachedBytes() {
        return 0;
    }

    public long getTcpSpeed() {
        return 0;
    }

    public long getBitRate() {
        return 0;
    }

    public long getSeekLoadDuration() {
        return 0;
    }
}

package com.privatro.ijkplayer.media;

import android.view.View;
import android.widget.MediaController;

/**
 * The controls a video view drives: shown and hidden on taps, and told when loading starts and
 * ends.
 */
public interface IMediaController {
    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show(int timeout);

    void show();

    void showOnce(View view);

    /** The video started loading. */
    void showLoad();

    /** The video is ready (or failed). */
    void hideLoad();
}

/*
 * Declares the controls contract for a media player: attach the player to drive, anchor to a view,
 * and show, hide or enable the controls.
 */
package com.selvalio.uvod;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {

    void setMediaPlayer(MediaController.MediaPlayerControl player);
    void setAnchorView(View view);
    boolean isShowing();
    void showOnce(View view);

    void show(int timeout);
    void show();
    void hide();
    void setEnabled(boolean enabled);
}

/*
 * Maps activity lifecycle events onto BasePlayer calls: pause either pauses or switches to
 * background play if it is enabled, resume restarts playback, and destroy stops, releases and ends
 * background play.
 */
package com.selvalio.uvod.internal.player;

import android.content.Context;

public class LifecyclePlayer extends BasePlayer {

  public LifecyclePlayer(Context context) {
    super(context);
  }

  public void handlePause() {
    if (isInPlaybackState() && !isBackgroundPlayEnabled()) {
      pause();
    }
    if (isInPlaybackState() && isBackgroundPlayEnabled()) {
      enterBackground();
    }
  }

  public void handleResume() {
    if (isInPlaybackState()) {
      start();
    }
  }

  public void handleDestroy() {
    stopPlayback();
    release(true);
    if (isBackgroundPlayEnabled()) {
      stopBackgroundPlay();
    }
  }

  @Override
  public void prepare() {
    super.prepare();
  }
}

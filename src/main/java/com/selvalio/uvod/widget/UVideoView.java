/*
 * Wraps a single LifecyclePlayer child in a FrameLayout and exposes it as a video view. The
 * setters for listeners, the media profile, the HUD view and the media controller only store
 * values. Each setVideoPath or setVideoURI runs resetPlayer, which discards the old player, builds
 * a new one, hands it those stored values and prepares it, so they must be set before the source.
 * Reloading the same source resumes at the position saved during the reset, applied once the new
 * player reports prepared. Activity lifecycle calls and playback queries are forwarded to the
 * current player.
 */
package com.selvalio.uvod.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TableLayout;

import com.selvalio.uvod.IMediaController;
import com.selvalio.uvod.UMediaPlayer;
import com.selvalio.uvod.UMediaProfile;
import com.selvalio.uvod.UPlayerStateListener;
import com.selvalio.uvod.internal.player.BasePlayer;
import com.selvalio.uvod.internal.player.LifecyclePlayer;

import merge.tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class UVideoView extends FrameLayout {

  /**
   * 播放器内部,根据视频数据源的宽高比,适应屏幕,显示黑色边框
   */
  public static final int VIDEO_RATIO_FIT_PARENT = 0;

  /**
   * 忽略视频数据源的宽高比,填充全屏
   */
  public static final int VIDEO_RATIO_FILL_PARENT = 1;

  public static final int VIDEO_RATIO_WRAP_CONTENT = 2;

  /**
   * 忽略视频数据源的宽高比,充满屏幕
   */
  public static final int VIDEO_RATIO_MATCH_PARENT = 3;

  /**
   * 强制视频宽高比16/9,根据屏幕决定,显示黑色边框
   */
  public static final int VIDEO_RATIO_16_9_FIT_PARENT = 4;

  /**
   * 强制视频宽高比4/3,根据屏幕决定,显示黑色边框
   */
  public static final int VIDEO_RATIO_4_3_FIT_PARENT = 5;

  /**
   * Replaced by a new instance on every setVideoPath or setVideoURI, so any setting applied
   * straight to it, such as setRender, lasts only until the next source.
   */
  private LifecyclePlayer player;

  private UMediaProfile mediaProfile;

  private IMediaController mediaController;

  private String videoPath;

  /**
   * Position in milliseconds saved from the old player during resetPlayer; zero means none is
   * pending, and internalPreparedListener consumes it.
   */
  private int seekPosition;

  /**
   * Read by internalPreparedListener when the event fires, so unlike the other three listeners a
   * change here takes effect without setting a new source.
   */
  private UMediaPlayer.OnPreparedListener preparedListener;
  private UMediaPlayer.OnErrorListener errorListener;
  private UMediaPlayer.OnInfoListener infoListener;
  private UMediaPlayer.OnCompletionListener completionListener;

  private UPlayerStateListener stateListener;

  private TableLayout hudView;

  public UVideoView(Context context) {
    super(context);
    initPlayer(context);
  }

  public UVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPlayer(context);
  }

  public UVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initPlayer(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public UVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initPlayer(context);
  }

  /**
   * Builds the first player without listeners and without calling prepare; it gets them only when
   * a source is set and resetPlayer replaces it.
   */
  private void initPlayer(Context context) {
    LayoutParams lp = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    lp.gravity = Gravity.CENTER;
    player = new LifecyclePlayer(context);
    player.setLayoutParams(lp);
    addView(player);
    mediaProfile = new UMediaProfile();
  }

  /**
   * 处理activity的onPause事件
   */
  public void onPause() {
    player.handlePause();
  }

  /**
   * 处理activity的onResume事件
   */
  public void onResume() {
    player.handleResume();
  }

  /**
   * 处理activity的onDestroy事件
   */
  public void onDestroy() {
    // Stops and fully releases the player, but unlike release(true) the view's own stored
    // listeners, profile and source are kept.
    player.handleDestroy();
  }

  /**
   * Rejects null or empty paths. resetPlayer runs first so seekPosition is captured from the old
   * player before the comparison: reloading the same path while at 30000 ms saves 30000 and the
   * new player seeks there when prepared, while a different path resets it to 0.
   */
  public void setVideoPath(String path) {
    if (TextUtils.isEmpty(path)) {
      throw new IllegalArgumentException("uri is null.");
    }
    resetPlayer();
    // The saved position belongs to the previous source: a different one starts from its beginning.
    if (!path.equals(this.videoPath)) {
      seekPosition = 0;
    }
    this.videoPath = path;
    this.player.setVideoPath(videoPath);
  }

  /**
   * Tears down the old player, saving its position only if it was in a playback state, and builds
   * a new full-size centered one. The error, completion, info and state listeners, the profile,
   * HUD and controller are copied from the fields here, so later changes to those fields reach a
   * player only at the next reset.
   */
  private void resetPlayer() {
    if (player != null) {
      if (player.isInPlaybackState()) {
        seekPosition = player.getCurrentPosition();
        player.stopPlayback();
      }
      if (player.isBackgroundPlayEnabled()) {
        player.stopBackgroundPlay();
      }
      // Calls this class's release with false, which releases the player but keeps every stored
      // field the new player is about to receive.
      this.release(false);
    }
    // Removes every child of this layout, not only the old player.
    removeAllViews();
    player = new LifecyclePlayer(getContext());
    LayoutParams lp = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    lp.gravity = Gravity.CENTER;
    player.setLayoutParams(lp);
    addView(player);

    player.setOnPreparedListener(internalPreparedListener);
    player.setOnErrorListener(errorListener);
    player.setOnCompletionListener(completionListener);
    player.setOnInfoListener(infoListener);
    player.setOnPlayerStateListener(stateListener);
    player.setMediaProfile(mediaProfile);
    player.prepare();
    // HUD and controller are attached after prepare and only when set; a null field leaves the new
    // player without one.
    if (hudView != null) {
      player.setHudView(hudView);
    }
    if (mediaController != null) {
      player.setMediaController(mediaController);
    }
  }

  /**
   * Installed on every new player in place of the caller's listener, so the saved seek is
   * requested before the caller's onPrepared runs.
   */
  UMediaPlayer.OnPreparedListener internalPreparedListener =
      new UMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(UMediaPlayer mp) {
          // Zero means no position was saved, so no seek is done. The position is used once.
          if (seekPosition != 0) {
            player.seekTo(seekPosition);
            seekPosition = 0;
          }
          if (preparedListener != null) {
            preparedListener.onPrepared(mp);
          }
        }
      };

  /**
   * Stored only; attached when the next source is set.
   */
  public void setHudView(TableLayout hudView) {
    this.hudView = hudView;
  }

  /**
   * Acts on the current player instance only; a later setVideoPath or setVideoURI replaces it.
   */
  public void setRender(int render) {
    player.setRender(render);
  }

  /**
   * Same flow as setVideoPath, but the stored source is the URI's string form, so a path and a URI
   * whose strings match count as the same source and keep the saved position.
   */
  public void setVideoURI(Uri uri) {
    if (uri == null) {
      throw new IllegalArgumentException("uri is null.");
    }
    resetPlayer();
    if (!uri.toString().equals(this.videoPath)) {
      seekPosition = 0;
    }
    this.videoPath = uri.toString();
    this.player.setVideoURI(uri);
  }

  public void stopPlayback() {
    player.stopPlayback();
  }

  /**
   * Stored only; attached when the next source is set.
   */
  public void setMediaController(IMediaController mediaController) {
    this.mediaController = mediaController;
  }

  public void setOnPreparedListener(UMediaPlayer.OnPreparedListener l) {
    this.preparedListener = l;
  }

  /**
   * Stored only; the completion, error and info listeners reach a player when the next source is
   * set.
   */
  public void setOnCompletionListener(UMediaPlayer.OnCompletionListener l) {
    this.completionListener = l;
  }

  public void setOnErrorListener(UMediaPlayer.OnErrorListener l) {
    this.errorListener = l;
  }

  public void setOnInfoListener(UMediaPlayer.OnInfoListener l) {
    this.infoListener = l;
  }

  public void releaseWithoutStop() {
    if (player != null) {
      player.releaseWithoutStop();
    }
  }

  /**
   * With false only the player is released. With true all stored listeners, the HUD, controller
   * and source are dropped and the profile's map is emptied in place, so the object returned by
   * getMediaProfile is cleared too; seekPosition returns to 0 so no seek carries over.
   */
  public void release(boolean cleartargetstate) {
    if (player != null) {
      player.release(cleartargetstate);
    }
    if (cleartargetstate) {
      errorListener = null;
      preparedListener = null;
      completionListener = null;
      infoListener = null;
      stateListener = null;
      if (mediaProfile != null) {
        mediaProfile.getMap().clear();
      }
      hudView = null;
      mediaController = null;
      videoPath = null;
      seekPosition = 0;
    }
  }

  public void start() {
    if (player != null) {
      player.start();
    }
  }

  public void pause() {
    if (player != null) {
      player.pause();
    }
  }

  /**
   * Like the other forwarding queries below, falls back to 0 for numbers, false for flags and null
   * for objects when there is no player.
   */
  public int getDuration() {
    if (player != null) {
      return player.getDuration();
    }
    return 0;
  }

  public int getCurrentPosition() {
    if (player != null) {
      return player.getCurrentPosition();
    }
    return 0;
  }

  public void seekTo(int msec) {
    if (player != null) {
      player.seekTo(msec);
    }
  }

  public boolean isPlaying() {
    if (player != null) {
      return player.isPlaying();
    }
    return false;
  }

  public int getBufferPercentage() {
    if (player != null) {
      return player.getBufferPercentage();
    }

    return 0;
  }

  public boolean isInPlaybackState() {
    if (player != null) {
      return player.isInPlaybackState();
    }
    return false;
  }

  public boolean canPause() {
    if (player != null) {
      return player.canPause();
    }
    return false;
  }

  public boolean canSeekBackward() {
    if (player != null) {
      return player.canSeekBackward();
    }
    return false;
  }

  public boolean canSeekForward() {
    if (player != null) {
      return player.canSeekForward();
    }
    return false;
  }

  public int getAudioSessionId() {
    if (player != null) {
      return player.getAudioSessionId();
    }
    return 0;
  }

  /**
   * Returns what the player reports after switching, or 0 without a player.
   */
  public int toggleAspectRatio() {
    if (player != null) {
      return player.toggleAspectRatio();
    }
    return 0;
  }

  public int applyAspectRatio(int aspectRatio) {
    if (player != null) {
      return player.applyAspectRatio(aspectRatio);
    }
    return 0;
  }

  public int toggleRender() {
    if (player != null) {
      return player.toggleRender();
    }
    return 0;
  }

  public boolean isBackgroundPlayEnabled() {
    if (player != null) {
      return player.isBackgroundPlayEnabled();
    }
    return false;
  }

  public void enterBackground() {
    if (player != null) {
      player.enterBackground();
    }
  }

  public void stopBackgroundPlay() {
    if (player != null) {
      player.stopBackgroundPlay();
    }
  }

  public void showMediaInfo() {
    if (player != null) {
      player.showMediaInfo();
    }
  }

  /**
   * Static text lookups delegated to BasePlayer; they need no view instance.
   */
  public static String getPlayerText(Context context, int player) {
    return BasePlayer.getPlayerText(context, player);
  }

  public static String getAspectRatioText(Context context, int aspectRatio) {
    return BasePlayer.getAspectRatioText(context, aspectRatio);
  }

  public static String getRenderText(Context context, int render) {
    return BasePlayer.getRenderText(context, render);
  }

  public ITrackInfo[] getTrackInfo() {
    if (player != null) {
      return player.getTrackInfo();
    }
    return null;
  }

  public void selectTrack(int stream) {
    if (player != null) {
      player.selectTrack(stream);
    }
  }

  public void deselectTrack(int stream) {
    if (player != null) {
      player.deselectTrack(stream);
    }
  }

  public int getSelectedTrack(int trackType) {
    if (player != null) {
      return player.getSelectedTrack(trackType);
    }
    return 0;
  }

  /**
   * 设置mediaprofile
   */
  public void setMediaPorfile(UMediaProfile mediaProfile) {
    // Takes effect on the next source; the current player keeps the profile it was given.
    this.mediaProfile = mediaProfile;
  }

  /**
   * 设置UPlayerStateListener
   */
  public void setOnPlayerStateListener(UPlayerStateListener l) {
    // Stored only; passed to the player when the next source is set.
    this.stateListener = l;
  }

  /**
   * 获取MediaProfile
   */
  public UMediaProfile getMediaProfile() {
    return mediaProfile;
  }

  /**
   * Returns the media player inside the current LifecyclePlayer, which is a different object after
   * each source change.
   */
  public UMediaPlayer getInernalMediaPlayer() {
    if (player != null) {
      return player.getInternalMediaPlayer();
    }
    return null;
  }

  public boolean isLiveStreaming() {
    if (player != null) {
      return player.isLiveStreaming();
    }
    return false;
  }
}

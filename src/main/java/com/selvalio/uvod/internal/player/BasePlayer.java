/*
 * A FrameLayout that plays video. Call setMediaProfile and then prepare to choose the render view.
 * After that, setVideoPath or setVideoURI releases any old UMediaPlayer, builds a new one and
 * prepares it asynchronously. An internal state listener copies the player's events into
 * currentState, and isInPlaybackState uses that to gate every control call; a seek made before
 * prepare is held in seekWhenPrepared. Surface callbacks attach and detach the display on the
 * current player without stopping it. layoutRenderView resizes the render view whenever the video
 * size, view size or aspect mode changes, and a self-posting runnable refreshes the HUD table
 * every 500 ms.
 */
package com.selvalio.uvod.internal.player;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selvalio.uvod.IMediaController;
import com.selvalio.uvod.UMediaPlayer;
import com.selvalio.uvod.UMediaProfile;
import com.selvalio.uvod.UPlayerStateListener;
import com.selvalio.uvod.internal.Logger;
import com.selvalio.uvod.internal.PlayerService;

import java.util.Locale;

import merge.tv.danmaku.ijk.media.player.IjkMediaPlayer;
import merge.tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * The player view behind widget.UVideoView: it owns one UMediaPlayer at a time, a render view
 * (none, SurfaceView or TextureView) sized by the aspect ratio, an optional HUD and an optional
 * controller. Its state follows UMediaPlayer's state events.
 */
public class BasePlayer extends FrameLayout implements MediaController.MediaPlayerControl {
  public static final String TAG = "BasePlayer";

  /**
   * toggleRender cycles by index into RENDER_TEXTS, so these values must match that array's
   * positions.
   */
  public static final int RENDER_NONE = 0;
  public static final int RENDER_SURFACE_VIEW = 1;
  public static final int RENDER_TEXTURE_VIEW = 2;

  /**
   * Only ERROR, IDLE and PREPARING keep isInPlaybackState false. PREPARED, PLAYING, PAUSED and
   * COMPLETED allow control calls.
   */
  private static final int STATE_ERROR = -1;
  private static final int STATE_IDLE = 0;
  private static final int STATE_PREPARING = 1;
  private static final int STATE_PREPARED = 2;
  private static final int STATE_PLAYING = 3;
  private static final int STATE_PAUSED = 4;
  private static final int STATE_COMPLETED = 5;

  /**
   * Each index is an aspectRatio value handled by layoutRenderView: 0 fit, 1 fill, 2 wrap, 3
   * match, 4 16:9 fit, 5 4:3 fit. toggleAspectRatio wraps at this array's length.
   */
  private static final String[] ASPECT_RATIO_TEXTS = {"Fit parent", "Fill parent", "Wrap content",
      "Match parent", "16:9 fit parent", "4:3 fit parent"};
  private static final String[] RENDER_TEXTS = {"None", "SurfaceView", "TextureView"};
  /**
   * hudUpdater writes values[i] into row i, so this order must match the order of the values array
   * there.
   */
  private static final String[] HUD_LABELS = {"vdec", "fps", "v-cache", "a-cache", "tcp-speed",
      "bit-rate", "seek-load", "load-cost"};
  private static final int HUD_INTERVAL = 500;

  /**
   * openVideo replaces this field, and release and stopPlayback set it to null. Most methods
   * therefore check it before use.
   */
  private UMediaPlayer mediaPlayer;
  private UMediaProfile mediaProfile;
  private Uri uri;
  /**
   * Changed only by stateListener events and by release or stopPlayback.
   */
  private int currentState = STATE_IDLE;
  /**
   * 0 means nothing is pending, so a seekTo(0) before prepare leaves nothing to apply.
   */
  private int seekWhenPrepared;
  private int bufferPercentage;
  /**
   * Filled from the PREPARED event's extra value and shown as the HUD's load-cost row.
   */
  private long prepareTime;

  private int videoWidth;
  private int videoHeight;
  /**
   * The sample aspect ratio is read on each size change. Either value at 0 makes layoutRenderView
   * use the plain pixel width.
   */
  private int videoSarNum;
  private int videoSarDen;
  private int aspectRatio;

  private int render = RENDER_NONE;
  private View renderView;
  /**
   * Only the field for the current render mode is set, and only while its view has a live surface.
   * Otherwise bindSurface has nothing to attach.
   */
  private SurfaceHolder surfaceHolder;
  private Surface surface;

  private TableLayout hudView;
  private IMediaController mediaController;

  private UMediaPlayer.OnPreparedListener onPreparedListener;
  private UMediaPlayer.OnErrorListener onErrorListener;
  private UMediaPlayer.OnCompletionListener onCompletionListener;
  private UMediaPlayer.OnInfoListener onInfoListener;
  private UPlayerStateListener onPlayerStateListener;

  public BasePlayer(Context context) {
    super(context);
  }

  /**
   * Applies the profile: the render it names (SurfaceView when none) and, when background play
   * is enabled, the PlayerService.
   */
  public void prepare() {
    // When a profile sets both keys, the texture key is checked first and wins.
    if (profileInteger(UMediaProfile.KEY_RENDER_TEXTURE) == 1) {
      setRender(RENDER_TEXTURE_VIEW);
    } else if (profileInteger(UMediaProfile.KEY_RENDER_NO) == 1) {
      setRender(RENDER_NONE);
    } else {
      setRender(RENDER_SURFACE_VIEW);
    }
    // This only starts the service; enterBackground is what hands the player to it.
    if (isBackgroundPlayEnabled()) {
      PlayerService.start(getContext());
    }
  }

  /**
   * A null profile, or a key it lacks, reads as 0.
   */
  private int profileInteger(String key) {
    return mediaProfile == null ? 0 : mediaProfile.getInteger(key, 0);
  }

  public void setMediaProfile(UMediaProfile mediaProfile) {
    this.mediaProfile = mediaProfile;
  }

  public void setVideoPath(String path) {
    setVideoURI(Uri.parse(path));
  }

  public void setVideoURI(Uri uri) {
    this.uri = uri;
    openVideo();
  }

  /**
   * Releases the old player and opens the stored source on a new one built from the profile.
   */
  private void openVideo() {
    if (uri == null) {
      return;
    }
    release(false);
    // release(false) keeps the URI and any pending seek, so a seek requested before a reopen is
    // applied after the new prepare.
    mediaPlayer = mediaProfile == null ? new UMediaPlayer(getContext()) : new UMediaPlayer(getContext(), mediaProfile);
    mediaPlayer.setOnPlayerStateListener(stateListener);
    // Both the internal and the client listener receive events. The client listener is read only
    // here, so one set after opening reaches a player only at the next open.
    if (onPlayerStateListener != null) {
      mediaPlayer.setOnPlayerStateListener(onPlayerStateListener);
    }
    mediaPlayer.setOnPreparedListener(preparedListener);
    mediaPlayer.setOnCompletionListener(completionListener);
    mediaPlayer.setOnErrorListener(errorListener);
    mediaPlayer.setOnInfoListener(infoListener);
    mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
    // Binds a surface that already exists. If none exists yet, the surface callbacks bind it when
    // it appears.
    bindSurface();
    bufferPercentage = 0;
    videoWidth = 0;
    videoHeight = 0;
    // With the video size reset to 0, this makes the render view fill the view until the new size
    // arrives.
    layoutRenderView();
    mediaPlayer.setDataSource(getContext(), uri);
    // Returns at once. PREPARING and then PREPARED arrive later through stateListener.
    mediaPlayer.prepareAsync();
    // The HUD loop stops once mediaPlayer becomes null, so each open restarts it.
    startHud();
  }

  private void bindSurface() {
    if (mediaPlayer == null) {
      return;
    }
    if (render == RENDER_SURFACE_VIEW) {
      // A SurfaceView is attached through its holder and a TextureView through its Surface.
      // RENDER_NONE attaches nothing.
      mediaPlayer.setDisplay(surfaceHolder);
    } else if (render == RENDER_TEXTURE_VIEW) {
      mediaPlayer.setSurface(surface);
    }
  }

  private UPlayerStateListener stateListener = new UPlayerStateListener() {
    @Override
    public void onPlayerStateChanged(State state, int extra0, Object extra1) {
      switch (state) {
      case PREPARING:
        currentState = STATE_PREPARING;
        break;
      case PREPARED:
        currentState = STATE_PREPARED;
        // extra1 carries the prepare time as a boxed Long.
        prepareTime = (Long) extra1;
        if (seekWhenPrepared != 0) {
          // currentState is PREPARED and the player exists, so this seekTo goes to the player and
          // clears the pending value.
          seekTo(seekWhenPrepared);
        }
        if (mediaController != null) {
          // setMediaController enables a controller only if playback has already started, so one
          // attached earlier is enabled here.
          mediaController.setEnabled(true);
          mediaController.show();
        }
        break;
      case START:
        currentState = STATE_PLAYING;
        break;
      case PAUSE:
        currentState = STATE_PAUSED;
        break;
      case STOP:
        currentState = STATE_IDLE;
        break;
      case COMPLETED:
        currentState = STATE_COMPLETED;
        if (mediaController != null) {
          mediaController.hide();
        }
        break;
      case VIDEO_SIZE_CHANGED:
        videoWidth = extra0;
        // For this event, extra0 is the width and extra1 a boxed Integer height.
        videoHeight = (Integer) extra1;
        videoSarNum = mediaPlayer.getVideoSarNum();
        videoSarDen = mediaPlayer.getVideoSarDen();
        layoutRenderView();
        break;
      default:
        break;
      }
    }

    @Override
    public void onPlayerInfo(Info info, int extra0, Object extra1) {
    }

    /**
     * Timeouts arrive on UMediaPlayer's work thread, so the controller is hidden on the UI thread.
     */
    @Override
    public void onPlayerError(Error error, int extra0, Object extra1) {
      Logger.debug(TAG, "lifecycle->BasePlayer->error = " + error + ", " + extra0);
      currentState = STATE_ERROR;
      post(new Runnable() {
        @Override
        public void run() {
          if (mediaController != null) {
            mediaController.hide();
          }
        }
      });
    }
  };

  /**
   * The forwarding listeners read the client fields when each event arrives. A client listener set
   * after opening therefore still takes effect, unlike the state listener.
   */
  private UMediaPlayer.OnPreparedListener preparedListener = new UMediaPlayer.OnPreparedListener() {
    @Override
    public void onPrepared(UMediaPlayer mp) {
      if (onPreparedListener != null) {
        onPreparedListener.onPrepared(mp);
      }
    }
  };

  private UMediaPlayer.OnCompletionListener completionListener = new UMediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(UMediaPlayer mp) {
      if (onCompletionListener != null) {
        onCompletionListener.onCompletion(mp);
      }
    }
  };

  private UMediaPlayer.OnErrorListener errorListener = new UMediaPlayer.OnErrorListener() {
    @Override
    public boolean onError(UMediaPlayer mp, int framework_err, int impl_err) {
      // Returns false when no client listener is set, otherwise whatever the client returns.
      return onErrorListener != null && onErrorListener.onError(mp, framework_err, impl_err);
    }
  };

  private UMediaPlayer.OnInfoListener infoListener = new UMediaPlayer.OnInfoListener() {
    @Override
    public boolean onInfo(UMediaPlayer mp, int arg1, int arg2) {
      return onInfoListener != null && onInfoListener.onInfo(mp, arg1, arg2);
    }
  };

  private UMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new UMediaPlayer.OnBufferingUpdateListener() {
    @Override
    public void onBufferingUpdate(UMediaPlayer mp, int percent) {
      // Stored in every state, but getBufferPercentage reports it only while a player exists.
      bufferPercentage = percent;
    }
  };

  public void setOnPreparedListener(UMediaPlayer.OnPreparedListener l) {
    onPreparedListener = l;
  }

  public void setOnErrorListener(UMediaPlayer.OnErrorListener l) {
    onErrorListener = l;
  }

  public void setOnCompletionListener(UMediaPlayer.OnCompletionListener l) {
    onCompletionListener = l;
  }

  public void setOnInfoListener(UMediaPlayer.OnInfoListener l) {
    onInfoListener = l;
  }

  public void setOnPlayerStateListener(UPlayerStateListener l) {
    onPlayerStateListener = l;
  }

  // ---- render ----

  /**
   * The player does not wait for a surface: it is bound when it appears and let go when it goes,
   * while playback goes on.
   */
  public void setRender(int render) {
    if (renderView != null) {
      removeView(renderView);
      renderView = null;
    }
    // Runs while render still holds the old mode, so the display is detached in the way the old
    // view was attached.
    releaseWithoutStop();
    // Cleared so that bindSurface cannot hand a removed view's surface to the player.
    surfaceHolder = null;
    surface = null;
    this.render = render;
    if (render == RENDER_SURFACE_VIEW) {
      SurfaceView surfaceView = new SurfaceView(getContext());
      surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
          // Kept so that a player created later in openVideo can bind to it.
          surfaceHolder = holder;
          bindSurface();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
          surfaceHolder = null;
          // The player stops drawing to the destroyed surface but keeps playing.
          releaseWithoutStop();
        }
      });
      renderView = surfaceView;
    } else if (render == RENDER_TEXTURE_VIEW) {
      TextureView textureView = new TextureView(getContext());
      textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
          surface = new Surface(texture);
          bindSurface();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
          // Detaches before releasing the Surface so the player never holds a released one.
          releaseWithoutStop();
          surface.release();
          surface = null;
          // Returning true lets TextureView release the SurfaceTexture itself.
          return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
      });
      renderView = textureView;
    }
    if (renderView != null) {
      // Index 0 puts the render view first in drawing order, beneath any other children.
      addView(renderView, 0);
      layoutRenderView();
    }
  }

  public int toggleRender() {
    // Cycles 0, 1, 2 and back to 0.
    setRender((render + 1) % RENDER_TEXTS.length);
    return render;
  }

  /**
   * Lets go of the display while the player goes on playing.
   */
  public void releaseWithoutStop() {
    if (mediaPlayer != null) {
      if (render == RENDER_TEXTURE_VIEW) {
        mediaPlayer.setSurface(null);
      } else {
        mediaPlayer.setDisplay(null);
      }
    }
  }

  // ---- aspect ratio ----

  public int toggleAspectRatio() {
    // Wraps from 5 to 0.
    return applyAspectRatio((aspectRatio + 1) % ASPECT_RATIO_TEXTS.length);
  }

  public int applyAspectRatio(int aspectRatio) {
    this.aspectRatio = aspectRatio;
    layoutRenderView();
    return aspectRatio;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The view's own size feeds into the layout, so any resize lays the render view out again.
    layoutRenderView();
  }

  /**
   * Sizes the render view for the aspect ratio and centres it; it fills the view until both the
   * video size and this view's size are known.
   */
  private void layoutRenderView() {
    if (renderView == null) {
      return;
    }
    int width = LayoutParams.MATCH_PARENT;
    int height = LayoutParams.MATCH_PARENT;
    int viewWidth = getWidth();
    int viewHeight = getHeight();
    // Until both the video size and the view size are known, the render view stays MATCH_PARENT.
    if (videoWidth > 0 && videoHeight > 0 && viewWidth > 0 && viewHeight > 0) {
      // The sample aspect ratio widens or narrows the pixel width. For example, 720x576 with a
      // sample ratio of 16:15 gives 720 * 16 / 15 = 768, so the aspect is 768 / 576 = 1.333.
      float videoDisplayWidth = videoSarNum > 0 && videoSarDen > 0 ? videoWidth * videoSarNum / (float) videoSarDen : videoWidth;
      float videoAspect = videoDisplayWidth / videoHeight;
      // wider means the video is relatively wider than the view.
      boolean wider = videoAspect > viewWidth / (float) viewHeight;
      switch (aspectRatio) {
      case 1: // VIDEO_RATIO_FILL_PARENT
        // Fill covers the view and overflows on one axis. A 16:9 video in a 1080x1920 view is
        // wider, so the size becomes round(1920 * 1.778) = 3413 by 1920, centred and cropped.
        width = wider ? Math.round(viewHeight * videoAspect) : viewWidth;
        height = wider ? viewHeight : Math.round(viewWidth / videoAspect);
        break;
      case 2: // VIDEO_RATIO_WRAP_CONTENT
        // Keeps the native size and only shrinks it, since the scale is capped at 1. A video
        // smaller than the view is never enlarged.
        float scale = Math.min(1f, Math.min(viewWidth / videoDisplayWidth, viewHeight / (float) videoHeight));
        width = Math.round(videoDisplayWidth * scale);
        height = Math.round(videoHeight * scale);
        break;
      case 3: // VIDEO_RATIO_MATCH_PARENT
        // Both sides stay MATCH_PARENT, so the video stretches to the view's shape.
        break;
      default: // VIDEO_RATIO_FIT_PARENT, VIDEO_RATIO_16_9_FIT_PARENT, VIDEO_RATIO_4_3_FIT_PARENT
        // Fit uses a forced 16:9 or 4:3 aspect, or the video's own aspect. A 16:9 aspect in a
        // 1080x1920 view is wider, so the size becomes 1080 by round(1080 / 1.778) = 608.
        float aspect = aspectRatio == 4 ? 16f / 9 : aspectRatio == 5 ? 4f / 3 : videoAspect;
        wider = aspect > viewWidth / (float) viewHeight;
        width = wider ? viewWidth : Math.round(viewHeight * aspect);
        height = wider ? Math.round(viewWidth / aspect) : viewHeight;
        break;
      }
    }
    // Gravity.CENTER centres a render view that is larger or smaller than this view.
    renderView.setLayoutParams(new LayoutParams(width, height, Gravity.CENTER));
  }

  // ---- HUD ----

  /**
   * Fills the table with a label and a value row for each statistic; the values are refreshed
   * every 500 ms while a player exists.
   */
  public void setHudView(TableLayout hudView) {
    this.hudView = hudView;
    // Clearing first means a repeated call does not stack a second set of rows.
    hudView.removeAllViews();
    for (String label : HUD_LABELS) {
      TableRow row = new TableRow(getContext());
      TextView labelView = new TextView(getContext());
      labelView.setText(label);
      row.addView(labelView);
      // The empty second cell, child 1 of the row, is the one hudUpdater fills in.
      row.addView(new TextView(getContext()));
      hudView.addView(row);
    }
    startHud();
  }

  private void startHud() {
    // Removing the pending runnable first means repeated calls never start two update loops.
    removeCallbacks(hudUpdater);
    if (hudView != null) {
      post(hudUpdater);
    }
  }

  private Runnable hudUpdater = new Runnable() {
    @Override
    public void run() {
      // Returns without reposting, so the loop ends after a release until startHud runs again.
      if (mediaPlayer == null || hudView == null) {
        return;
      }
      // Decoder values other than the two named ones show as an empty string.
      int decoder = mediaPlayer.getVideoDecoder();
      String[] values = {
          decoder == IjkMediaPlayer.FFP_PROPV_DECODER_MEDIACODEC ? "MediaCodec"
              : decoder == IjkMediaPlayer.FFP_PROPV_DECODER_AVCODEC ? "avcodec" : "",
          String.format(Locale.US, "%.2f / %.2f", mediaPlayer.getVideoDecodeFramesPerSecond(),
              mediaPlayer.getVideoOutputFramesPerSecond()),
          String.format(Locale.US, "%d ms, %d B", mediaPlayer.getVideoCachedDuration(), mediaPlayer.getVideoCachedBytes()),
          String.format(Locale.US, "%d ms, %d B", mediaPlayer.getAudioCachedDuration(), mediaPlayer.getAudioCachedBytes()),
          mediaPlayer.getTcpSpeed() + " B/s",
          mediaPlayer.getBitRate() + " bit/s",
          mediaPlayer.getSeekLoadDuration() + " ms",
          prepareTime + " ms"};
      // Bounded by both counts, so a table with fewer rows than values does not throw.
      for (int i = 0; i < values.length && i < hudView.getChildCount(); i++) {
        ((TextView) ((TableRow) hudView.getChildAt(i)).getChildAt(1)).setText(values[i]);
      }
      // Reposts itself, giving one refresh every 500 ms on the UI thread.
      postDelayed(this, HUD_INTERVAL);
    }
  };

  // ---- controller ----

  public void setMediaController(IMediaController mediaController) {
    if (this.mediaController != null) {
      // The old controller is hidden so it does not stay on screen after being replaced.
      this.mediaController.hide();
    }
    this.mediaController = mediaController;
    if (mediaController != null) {
      mediaController.setMediaPlayer(this);
      mediaController.setAnchorView(this);
      // A controller attached before prepare starts out disabled until the PREPARED event.
      mediaController.setEnabled(isInPlaybackState());
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Acting only on ACTION_DOWN toggles the controller once per touch gesture.
    if (ev.getAction() == MotionEvent.ACTION_DOWN && isInPlaybackState() && mediaController != null) {
      if (mediaController.isShowing()) {
        mediaController.hide();
      } else {
        mediaController.show();
      }
    }
    return super.onTouchEvent(ev);
  }

  // ---- playback ----

  public boolean isInPlaybackState() {
    return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
        && currentState != STATE_PREPARING;
  }

  @Override
  public void start() {
    if (isInPlaybackState()) {
      mediaPlayer.start();
    }
  }

  @Override
  public void pause() {
    // Pausing is skipped when the player is already not playing.
    if (isInPlaybackState() && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
    }
  }

  /**
   * Before prepare the position is kept and sought once prepared.
   */
  @Override
  public void seekTo(int msec) {
    if (isInPlaybackState()) {
      mediaPlayer.seekTo(msec);
      seekWhenPrepared = 0;
    } else {
      seekWhenPrepared = msec;
    }
  }

  @Override
  public int getDuration() {
    // Reports -1 before prepare. The player's long duration is cast to int.
    return isInPlaybackState() ? (int) mediaPlayer.getDuration() : -1;
  }

  @Override
  public int getCurrentPosition() {
    return isInPlaybackState() ? (int) mediaPlayer.getCurrentPosition() : 0;
  }

  @Override
  public boolean isPlaying() {
    return isInPlaybackState() && mediaPlayer.isPlaying();
  }

  @Override
  public int getBufferPercentage() {
    return mediaPlayer != null ? bufferPercentage : 0;
  }

  @Override
  public boolean canPause() {
    return true;
  }

  @Override
  public boolean canSeekBackward() {
    // A live profile disables seeking in both directions.
    return !isLiveStreaming();
  }

  @Override
  public boolean canSeekForward() {
    return !isLiveStreaming();
  }

  @Override
  public int getAudioSessionId() {
    return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
  }

  public boolean isLiveStreaming() {
    return profileInteger(UMediaProfile.KEY_LIVE_STREAMING) == 1;
  }

  public void stopPlayback() {
    if (mediaPlayer != null) {
      // Unlike release(true), this keeps the URI and any pending seek. The HUD loop ends once
      // mediaPlayer is null.
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
      currentState = STATE_IDLE;
    }
  }

  /**
   * Releases the player; true also forgets the source and a pending seek.
   */
  public void release(boolean cleartargetstate) {
    if (mediaPlayer != null) {
      // reset runs before release, unlike stopPlayback, which stops first.
      mediaPlayer.reset();
      mediaPlayer.release();
      mediaPlayer = null;
      currentState = STATE_IDLE;
    }
    if (cleartargetstate) {
      uri = null;
      seekWhenPrepared = 0;
    }
  }

  public UMediaPlayer getInternalMediaPlayer() {
    return mediaPlayer;
  }

  // ---- background play ----

  public boolean isBackgroundPlayEnabled() {
    return profileInteger(UMediaProfile.KEY_ENABLE_BACKGROUND_PLAY) == 1;
  }

  public void enterBackground() {
    // Hands the current player to the service, which may be null after a release.
    PlayerService.setPlayer(mediaPlayer);
  }

  public void stopBackgroundPlay() {
    PlayerService.setPlayer(null);
  }

  // ---- tracks and media info ----

  public ITrackInfo[] getTrackInfo() {
    return mediaPlayer != null ? mediaPlayer.getTrackInfo() : null;
  }

  public void selectTrack(int stream) {
    if (mediaPlayer != null) {
      mediaPlayer.selectTrack(stream);
    }
  }

  public void deselectTrack(int stream) {
    if (mediaPlayer != null) {
      mediaPlayer.deselectTrack(stream);
    }
  }

  public int getSelectedTrack(int trackType) {
    return mediaPlayer != null ? mediaPlayer.getSelectedTrack(trackType) : -1;
  }

  /**
   * A dialog listing the player, resolution, length and each track.
   */
  public void showMediaInfo() {
    if (mediaPlayer == null) {
      return;
    }
    // Live streams always show type 2, which getPlayerText names as the ijk player.
    int playerType = isLiveStreaming() ? 2 : profileInteger("player-name");
    StringBuilder builder = new StringBuilder();
    builder.append("Player: ").append(getPlayerText(getContext(), playerType)).append('\n');
    builder.append("Resolution: ").append(mediaPlayer.getVideoWidth()).append(" x ")
        .append(mediaPlayer.getVideoHeight()).append('\n');
    // A negative duration is clamped to 0. 125000 ms gives 125 s, shown as "02:05". Minutes do not
    // roll over into hours, so 3725 s shows as "62:05".
    long seconds = Math.max(0, mediaPlayer.getDuration()) / 1000;
    builder.append(String.format(Locale.US, "Length: %02d:%02d\n", seconds / 60, seconds % 60));
    ITrackInfo[] tracks = mediaPlayer.getTrackInfo();
    for (int i = 0; tracks != null && i < tracks.length; i++) {
      builder.append("Track ").append(i).append(": ").append(tracks[i].getInfoInline()).append('\n');
    }
    new AlertDialog.Builder(getContext())
        .setTitle("Media information")
        .setMessage(builder.toString())
        .setPositiveButton("Close", null)
        .show();
  }

  // ---- texts ----

  /**
   * Player type 1 is the Android player; any other type selects the ijk player.
   */
  public static String getPlayerText(Context context, int player) {
    return player == 1 ? "AndroidMediaPlayer" : "IjkMediaPlayer";
  }

  public static String getAspectRatioText(Context context, int aspectRatio) {
    // Any index outside the array gives "Unknown".
    return aspectRatio >= 0 && aspectRatio < ASPECT_RATIO_TEXTS.length ? ASPECT_RATIO_TEXTS[aspectRatio] : "Unknown";
  }

  public static String getRenderText(Context context, int render) {
    return render >= 0 && render < RENDER_TEXTS.length ? RENDER_TEXTS[render] : "Unknown";
  }
}

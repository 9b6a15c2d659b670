/*
 * Wraps one inner media player behind a single facade configured from a UMediaProfile. The inner
 * player is an IjkMediaPlayer by default, an AndroidMediaPlayer when the profile's player-name is
 * 1, and possibly wrapped in a TextureMediaPlayer. Most public methods forward to that player. The
 * constructor registers private adapters that turn inner-player events into this class's own
 * callbacks and UPlayerStateListener notifications, stamping prepare, seek and buffering times
 * along the way. An internal state listener reacts by posting messages to a dedicated
 * HandlerThread, where prepare and read-frame timeout checks poll those stamps and a report event
 * is sent after each preparation. release stops that thread.
 */
package com.selvalio.uvod;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.selvalio.uvod.internal.Logger;
import com.selvalio.uvod.internal.player.BasePlayer;
import com.selvalio.uvod.report.ReportManager;
import com.selvalio.uvod.common.Utils;
import com.selvalio.uvod.common.util.DeviceUtils;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import merge.tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import merge.tv.danmaku.ijk.media.player.IMediaPlayer;
import merge.tv.danmaku.ijk.media.player.IjkMediaPlayer;
import merge.tv.danmaku.ijk.media.player.MediaInfo;
import merge.tv.danmaku.ijk.media.player.TextureMediaPlayer;
import merge.tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import merge.tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class UMediaPlayer {
    /**
     * Log tag passed to Logger by every debug line in this class.
     */
    public static final String TAG = "UMediaPlayer";

    private Context context;
    /**
     * Profile read at construction and again by the prepare and read-frame checks and by seekTo.
     * createPlayer writes its defaults into this same object.
     */
    private UMediaProfile profile;

    /**
     * Every forwarding method targets this player. Ijk-only features are reached through
     * instanceof checks and fall back to a neutral value otherwise.
     */
    private IMediaPlayer innerPlayer;

    /**
     * Wall-clock milliseconds. preparedTime > prepareStartTime is the test used across the class
     * for "prepare has finished since the last prepareAsync". Both fields are 0 before the first
     * prepare and after reset or release.
     */
    private long prepareStartTime = 0, preparedTime = 0;
    /**
     * seekTo sets the start and clears the end, and onSeekComplete sets the end. The reported seek
     * duration is their difference.
     */
    private long seekStartTime = 0, seekEndTime = 0;
    /**
     * bufferStartTime is also the reference point of the read-frame timeout and is pushed forward
     * each time that check restarts its window.
     */
    private long bufferStartTime = 0, bufferEndTime = 0;

    /**
     * Handler on workThread. Message codes are 1 for the report event, 2 for the prepare-timeout
     * check and 3 for the read-frame-timeout check.
     */
    private Handler workHandler;
    private HandlerThread workThread;
    /**
     * Delay in milliseconds before the prepare check runs again while preparation is still
     * pending.
     */
    private static int prepareCheckInterval = 50;
    /**
     * Delay in milliseconds between read-frame checks once a buffering stall is being watched.
     */
    private static int readFrameCheckInterval = 100;

    /**
     * Listener lists for client callbacks. The adapters below iterate them, and each setter skips
     * a listener that is already present.
     */
    private List<OnCompletionListener> completionListeners = new ArrayList<>(1);
    private List<OnPreparedListener> preparedListeners = new ArrayList<>(1);
    private List<OnErrorListener> errorListeners = new ArrayList<>(1);
    private List<OnInfoListener> infoListeners = new ArrayList<>(1);
    private List<OnSeekCompleteListener> seekCompleteListeners = new ArrayList<>(1);
    private List<OnBufferingUpdateListener> bufferingUpdateListeners = new ArrayList<>(1);
    private List<OnVideoSizeChangedListener> videoSizeChangedListeners = new ArrayList<>(1);
    /**
     * These three lists hold at most one entry, because their setters clear the list before
     * adding.
     */
    private List<OnControlMessageListener> controlMessageListeners = new ArrayList<>(1);
    private List<OnMediaCodecSelectListener> mediaCodecSelectListeners = new ArrayList<>(1);
    private List<OnNativeInvokeListener> nativeInvokeListeners = new ArrayList<>(1);
    // Copied on write: the work thread iterates it while callers add listeners or release.
    private List<UPlayerStateListener> playerStateListeners = new CopyOnWriteArrayList<>();

    /**
     * Uses a fresh UMediaProfile, so createPlayer fills in every default from its non-live branch.
     */
    public UMediaPlayer(Context context) {
        this(context, new UMediaProfile());
    }

    public UMediaPlayer(Context context, UMediaProfile profile) {
        // The work thread is started before the handler is built, since getLooper needs a running
        // thread to return a looper.
        this.workThread = new HandlerThread("UMediaPlayer:Handle", android.os.Process.THREAD_PRIORITY_DEFAULT);
        this.workThread.start();
        this.workHandler = new Handler(this.workThread.getLooper(), new WorkHandler());

        this.context = context;
        this.profile = profile;
        // createPlayer may mutate the profile by filling missing keys, so later reads of timeouts
        // see those defaults.
        this.innerPlayer = this.createPlayer(this.profile);
        this.innerPlayer.setOnBufferingUpdateListener(bufferingUpdateEventListener);
        this.innerPlayer.setOnCompletionListener(completionEventListener);
        this.innerPlayer.setOnVideoSizeChangedListener(videoSizeChangedEventListener);
        this.innerPlayer.setOnErrorListener(errorEventListener);
        this.innerPlayer.setOnSeekCompleteListener(seekCompleteEventListener);
        this.innerPlayer.setOnInfoListener(infoEventListener);
        this.innerPlayer.setOnPreparedListener(preparedEventListener);
        // Registers the internal watchdog listener first, so it is notified before any client
        // state listener added later.
        this.setOnPlayerStateListener(playerStateListener);
        // With enable-detached-surface-texture set, the inner player is a TextureMediaPlayer and
        // these three checks fail. The Ijk-only listeners are then not attached, and the Ijk-only
        // getters return their fallbacks.
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) this.innerPlayer).setOnControlMessageListener(controlMessageEventListener);
        }
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) this.innerPlayer).setOnMediaCodecSelectListener(mediaCodecSelectEventListener);
        }
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) this.innerPlayer).setOnNativeInvokeListener(nativeInvokeEventListener);
        }
    }

    /**
     * Builds and configures the inner player. Missing profile keys are filled with live or
     * on-demand defaults before any option is pushed to the player.
     */
    private IMediaPlayer createPlayer(UMediaProfile profile) {
        for (Map.Entry<String, Object> entry : profile.getMap().entrySet()) {
            Logger.debug(TAG, "lifecycle->UMediaPlayer->createPlayer = " + entry.getKey() + " = " + entry.getValue());
        }

        IMediaPlayer mediaPlayer = null;

        // Defaults to 2. Any value other than 1 reaches the default branch of the switch below and
        // yields an IjkMediaPlayer.
        int playerType = profile.getInteger("player-name", 2);
        Logger.debug(TAG, "lifecycle->UMediaPlayer->createPlayer = " + BasePlayer.getPlayerText(this.context, playerType));

        boolean liveStreaming = profile.getInteger("live-streaming", 0) == 1;
        // Live streaming overrides player-name, so a profile asking for type 1 still gets an
        // IjkMediaPlayer.
        if (liveStreaming) {
            playerType = 2;

            // Each default is written only when the key is absent, so caller-supplied values win.
            // For example, 5 * 1024 * 1024 = 5242880 bytes of buffer for live.
            if (!profile.containsKey("prepare-timeout")) {
                profile.setInteger("prepare-timeout", 5000);
            }
            if (!profile.containsKey("read-frame-timeout")) {
                profile.setInteger("read-frame-timeout", 5000);
            }
            if (!profile.containsKey("max-buffer-size")) {
                profile.setInteger("max-buffer-size", 5 * 1024 * 1024);
            }
            if (!profile.containsKey("min-frames")) {
                profile.setInteger("min-frames", 5000);
            }
            if (!profile.containsKey("skip_loop_filter")) {
                profile.setInteger("skip_loop_filter", 0);
            }
            if (!profile.containsKey("max-cached-duration")) {
                profile.setInteger("max-cached-duration", 2000);
            }
        } else {
            // The on-demand branch uses longer 10000 ms timeouts and a 3 MiB (3145728 byte)
            // buffer. It never sets skip_loop_filter, so the Ijk setup falls back to 48 for it.
            if (!profile.containsKey("prepare-timeout")) {
                profile.setInteger("prepare-timeout", 10000);
            }
            if (!profile.containsKey("read-frame-timeout")) {
                profile.setInteger("read-frame-timeout", 10000);
            }
            if (!profile.containsKey("max-buffer-size")) {
                profile.setInteger("max-buffer-size", 3 * 1024 * 1024);
            }
            if (!profile.containsKey("min-frames")) {
                profile.setInteger("min-frames", 5000);
            }
            if (!profile.containsKey("max-cached-duration")) {
                profile.setInteger("max-cached-duration", 0);
            }
        }
        switch (playerType) {
        // The AndroidMediaPlayer branch applies none of the profile's player options. Only the
        // Java log level is set.
        case 1:
            mediaPlayer = new AndroidMediaPlayer();
            Logger.setLevel(android.util.Log.ERROR);
            break;
        // The native log level is lowered as well as the Java one, and then every option is copied
        // from the profile onto the Ijk player.
        default:
            // java log
            mediaPlayer = new IjkMediaPlayer();
            Logger.setLevel(android.util.Log.ERROR);

            // c++ ffmpeg log
            IjkMediaPlayer.native_setLogLevel(android.util.Log.ERROR);
            ((IjkMediaPlayer) mediaPlayer).setOption(2, "skip_loop_filter", profile.getInteger("skip_loop_filter", 48));

            // An empty or missing overlay-format uses the fixed numeric code. Otherwise the string
            // is passed through unchanged.
            String overlayFormat = profile.getString("overlay-format", "");
            if (TextUtils.isEmpty(overlayFormat)) {
                ((IjkMediaPlayer) mediaPlayer).setOption(4, "overlay-format", 842225234L);
            } else {
                ((IjkMediaPlayer) mediaPlayer).setOption(4, "overlay-format", overlayFormat);
            }
            ((IjkMediaPlayer) mediaPlayer).setOption(4, "framedrop", profile.getInteger("framedrop", 1));
            // The two rotation and resolution options are set only when either hardware flag is 1.
            // Otherwise they are left at the player's own default.
            if (profile.getInteger("mediacodec", 0) == 1 || profile.getInteger("mediacodec-hevc", 0) == 1) {
                ((IjkMediaPlayer) mediaPlayer).setOption(4, "mediacodec-auto-rotate", profile.getInteger("mediacodec-auto-rotate", 0));
                ((IjkMediaPlayer) mediaPlayer).setOption(4, "mediacodec-handle-resolution-change", profile.getInteger("mediacodec-handle-resolution-change", 0));
            }
            ((IjkMediaPlayer) mediaPlayer).setOption(4, "mediacodec", profile.getInteger("mediacodec", 0) /* 1 => enable hardware decode */);
            ((IjkMediaPlayer) mediaPlayer).setOption(4, "mediacodec-hevc", profile.getInteger("mediacodec-hevc", 0) /* 1 => enable hardware decode */);
            ((IjkMediaPlayer) mediaPlayer).setOption(4, "opensles", profile.getInteger("opensles", 0) /* 1 => enable native audio render */);
            ((IjkMediaPlayer) mediaPlayer).setOption(4, "using-mediadatasource", profile.getInteger("using-mediadatasource", 0) /* 1 => enable MediaDataSource*/);
            ((IjkMediaPlayer) mediaPlayer).setOption(4, "start-on-prepared", profile.getInteger("start-on-prepared", 1));

            ((IjkMediaPlayer) mediaPlayer).setOption(4, "packet-buffering", profile.getInteger("packet-buffering", 1));
            ((IjkMediaPlayer) mediaPlayer).setOption(4, "max-buffer-size", profile.getInteger("max-buffer-size", 2 * 1024 * 1024));
            ((IjkMediaPlayer) mediaPlayer).setOption(4, "first-high-water-mark-ms", profile.getInteger("first-high-water-mark-ms", 100));
            ((IjkMediaPlayer) mediaPlayer).setOption(4, "next-high-water-mark-ms", profile.getInteger("next-high-water-mark-ms", 1000));
            ((IjkMediaPlayer) mediaPlayer).setOption(4, "last-high-water-mark-ms", profile.getInteger("last-high-water-mark-ms", 5000));
            ((IjkMediaPlayer) mediaPlayer).setOption(4, "min-frames", profile.getInteger("min-frames", 5000));
            ((IjkMediaPlayer) mediaPlayer).setOption(4, "max-cached-duration", profile.getInteger("max-cached-duration", 0));
            break;
        }

        // The wrapper is applied to whichever player was built, after all options were set on the
        // unwrapped instance.
        if (profile.getInteger("enable-detached-surface-texture", 0) == 1) {
            mediaPlayer = new TextureMediaPlayer(mediaPlayer);
        }
        return mediaPlayer;
    }

    public void setDisplay(SurfaceHolder sh) {
        this.innerPlayer.setDisplay(sh);
    }

    public void setSurface(Surface surface) {
        this.innerPlayer.setSurface(surface);
    }

    /**
     * Plain forwards. The headers variant taking a String is honoured only by an IjkMediaPlayer.
     */
    public void setDataSource(Context context, Uri path) {
        this.innerPlayer.setDataSource(context, path);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        this.innerPlayer.setDataSource(context, uri, headers);
    }

    public void setDataSource(String path) {
        this.innerPlayer.setDataSource(path);
    }

    /**
     * Silently does nothing for a non-Ijk inner player, including a TextureMediaPlayer wrapper.
     */
    public void setDataSource(String uri, Map<String, String> headers) {
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) this.innerPlayer).setDataSource(uri, headers);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void setDataSource(FileDescriptor fd) {
        this.innerPlayer.setDataSource(fd);
    }

    public void setDataSource(IMediaDataSource mediaDataSource) {
        this.innerPlayer.setDataSource(mediaDataSource);
    }

    public String getDataSource() {
        return this.innerPlayer.getDataSource();
    }

    /**
     * The listener is notified only after the inner call returns. An exception from the inner
     * player therefore suppresses the START notification.
     */
    public void start() {
        this.innerPlayer.start();

        for (UPlayerStateListener playerStateListener : this.playerStateListeners) {
            playerStateListener.onPlayerStateChanged(UPlayerStateListener.State.START, 0, 0);
        }
    }

    /**
     * Fires STOP with zero extras. The internal listener ignores it, so stopping does not cancel a
     * pending prepare or read-frame check.
     */
    public void stop() {
        this.innerPlayer.stop();

        for (UPlayerStateListener playerStateListener : this.playerStateListeners) {
            playerStateListener.onPlayerStateChanged(UPlayerStateListener.State.STOP, 0, 0);
        }
    }

    public void pause() {
        this.innerPlayer.pause();

        for (UPlayerStateListener playerStateListener : this.playerStateListeners) {
            playerStateListener.onPlayerStateChanged(UPlayerStateListener.State.PAUSE, 0, 0);
        }
    }

    @Deprecated
    public void setWakeMode(Context context, int mode) {
        this.innerPlayer.setWakeMode(context, mode);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        this.innerPlayer.setScreenOnWhilePlaying(screenOn);
    }

    /**
     * The track methods below work only on an IjkMediaPlayer. getSelectedTrack returns -1
     * otherwise, and select or deselect become no-ops.
     */
    public ITrackInfo[] getTrackInfo() {
        return this.innerPlayer.getTrackInfo();
    }

    public int getSelectedTrack(int trackType) {
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) this.innerPlayer).getSelectedTrack(trackType);
        }
        return -1;
    }

    public void selectTrack(int track) {
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) this.innerPlayer).selectTrack(track);
        }
    }

    public long getDuration() {
        return this.innerPlayer.getDuration();
    }

    public void deselectTrack(int track) {
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            ((IjkMediaPlayer) this.innerPlayer).deselectTrack(track);
        }
    }

    public int getVideoHeight() {
        return this.innerPlayer.getVideoHeight();
    }

    public int getVideoWidth() {
        return this.innerPlayer.getVideoWidth();
    }

    public int getVideoSarNum() {
        return this.innerPlayer.getVideoSarNum();
    }

    public int getVideoSarDen() {
        return this.innerPlayer.getVideoSarDen();
    }

    public boolean isPlaying() {
        return this.innerPlayer.isPlaying();
    }

    /**
     * Timing stamps are taken even for live streams, where the seek itself is skipped. No
     * seek-complete event follows in that case, so seekEndTime stays 0.
     */
    public void seekTo(long msec) {
        this.seekEndTime = 0;
        this.seekStartTime = System.currentTimeMillis();

        // Seeking is suppressed only when live-streaming is exactly 1, which is the value that
        // enabled live defaults in createPlayer.
        if (this.profile.getInteger("live-streaming", 0) == 0) {
            this.innerPlayer.seekTo(msec);
        }
    }

    public long getCurrentPosition() {
        return this.innerPlayer.getCurrentPosition();
    }

    /**
     * Client listeners are dropped after the inner player is released, and all timing stamps
     * return to 0. The work thread ends once the messages already due have run.
     */
    public void release() {
        // The inner player is released before the work thread quits. A check already running on
        // that thread may still read the stamps before they are cleared below.
        this.innerPlayer.release();
        // quitSafely lets messages already due run but drops delayed ones, so pending timeout
        // checks scheduled for later are discarded.
        this.workThread.quitSafely();
        // resetListeners re-adds the internal watchdog listener, so only client listeners are
        // lost.
        this.resetListeners();
        this.prepareStartTime = 0;
        this.preparedTime = 0;
        this.seekStartTime = 0;
        this.seekEndTime = 0;
        this.bufferStartTime = 0;
        this.bufferEndTime = 0;
    }

    /**
     * Unlike release, reset keeps every registered listener and clears only the timing stamps. A
     * pending timeout check is dropped, since it would measure from the cleared stamps.
     */
    public void reset() {
        this.innerPlayer.reset();
        // Message 1, the report event, is not removed, so a report already queued after PREPARED
        // still runs.
        this.workHandler.removeMessages(2);
        this.workHandler.removeMessages(3);
        this.prepareStartTime = 0;
        this.preparedTime = 0;
        this.seekStartTime = 0;
        this.seekEndTime = 0;
        this.bufferStartTime = 0;
        this.bufferEndTime = 0;
    }

    public void setLooping(boolean looping) {
        this.innerPlayer.setLooping(looping);
    }

    public boolean isLooping() {
        return this.innerPlayer.isLooping();
    }

    /**
     * Speed control needs API level M and an IjkMediaPlayer. Otherwise the call is ignored.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void setSpeed(float speed) {
        if (DeviceUtils.hasM()) {
            if (this.innerPlayer instanceof IjkMediaPlayer) {
                ((IjkMediaPlayer) this.innerPlayer).setSpeed(speed);
            }
        }
    }

    /**
     * The argument is forwarded to the Ijk player. 1.0f is returned when that player is
     * unavailable or the device is below M.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public float getSpeed(float speed) {
        if (DeviceUtils.hasM()) {
            if (this.innerPlayer instanceof IjkMediaPlayer) {
                return ((IjkMediaPlayer) this.innerPlayer).getSpeed(speed);
            }
        }

        return 1.0f;
    }

    /**
     * Each statistic getter below returns 0 (or 0.0f) unless the inner player is an
     * IjkMediaPlayer.
     */
    public int getVideoDecoder() {
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) this.innerPlayer).getVideoDecoder();
        }
        return 0;
    }

    public float getVideoOutputFramesPerSecond() {
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) this.innerPlayer).getVideoOutputFramesPerSecond();
        }
        return 0.0f;
    }

    public float getVideoDecodeFramesPerSecond() {
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) this.innerPlayer).getVideoDecodeFramesPerSecond();
        }
        return 0.0f;
    }

    public long getVideoCachedDuration() {
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) this.innerPlayer).getVideoCachedDuration();
        }
        return 0;
    }

    public long getAudioCachedDuration() {
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) this.innerPlayer).getAudioCachedDuration();
        }
        return 0;
    }

    public long getVideoCachedBytes() {
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) this.innerPlayer).getVideoCachedBytes();
        }
        return 0;
    }

    public long getAudioCachedBytes() {
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) this.innerPlayer).getAudioCachedBytes();
        }
        return 0;
    }

    public long getVideoCachedPackets() {
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) this.innerPlayer).getVideoCachedPackets();
        }
        return 0;
    }

    public long getAudioCachedPackets() {
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) this.innerPlayer).getAudioCachedPackets();
        }
        return 0;
    }

    public long getAsyncStatisticBufBackwards() {
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) this.innerPlayer).getAsyncStatisticBufBackwards();
        }
        return 0;
    }

    public long getAsyncStatisticBufForwards() {
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) this.innerPlayer).getAsyncStatisticBufForwards();
        }
        return 0;
    }

    public long getAsyncStatisticBufCapacity() {
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) this.innerPlayer).getAsyncStatisticBufCapacity();
        }
        return 0;
    }

    public long getBitRate() {
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) this.innerPlayer).getBitRate();
        }
        return 0;
    }

    public long getTcpSpeed() {
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) this.innerPlayer).getTcpSpeed();
        }
        return 0;
    }

    public long getSeekLoadDuration() {
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) this.innerPlayer).getSeekLoadDuration();
        }
        return 0;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        this.innerPlayer.setVolume(leftVolume, rightVolume);
    }

    public int getAudioSessionId() {
        return this.innerPlayer.getAudioSessionId();
    }

    public MediaInfo getMediaInfo() {
        return this.innerPlayer.getMediaInfo();
    }

    public void setLogEnabled(boolean enable) {
        this.innerPlayer.setLogEnabled(enable);
    }

    public boolean isPlayable() {
        return this.innerPlayer.isPlayable();
    }

    /**
     * Returns null for non-Ijk players, so callers must handle a missing Bundle.
     */
    public Bundle getMediaMeta() {
        if (this.innerPlayer instanceof IjkMediaPlayer) {
            return ((IjkMediaPlayer) this.innerPlayer).getMediaMeta();
        }
        return null;
    }

    public void setAudioStreamType(int streamtype) {
        this.innerPlayer.setAudioStreamType(streamtype);
    }

    public void setKeepInBackground(boolean keepInBackground) {
        this.innerPlayer.setKeepInBackground(keepInBackground);
    }

    /**
     * The prepare stamp is taken and listeners notified before the inner prepareAsync call. The
     * watchdog's first check, posted with zero delay, therefore already sees a valid start time.
     */
    public void prepareAsync() {
        this.preparedTime = 0;
        this.prepareStartTime = System.currentTimeMillis();

        // Only this loop skips null listeners. The other notification loops would throw on a null
        // entry.
        for (UPlayerStateListener playerStateListener : this.playerStateListeners) {
            if (playerStateListener != null) {
                playerStateListener.onPlayerStateChanged(UPlayerStateListener.State.PREPARING, 0, this.prepareStartTime);
            }
        }

        // Anything prepared before this call is not measured. A prepared event arriving later uses
        // the stamp set here.
        this.innerPlayer.prepareAsync();
    }

    /**
     * Keeps a single listener: a different one replaces the current one, and passing the one
     * already held is a no-op.
     */
    public void setOnControlMessageListener(OnControlMessageListener l) {
        if (this.controlMessageListeners != null && !this.controlMessageListeners.contains(l)) {
            this.controlMessageListeners.clear();
            this.controlMessageListeners.add(l);
        }
    }

    public void setOnMediaCodecSelectListener(OnMediaCodecSelectListener l) {
        if (this.mediaCodecSelectListeners != null && !this.mediaCodecSelectListeners.contains(l)) {
            this.mediaCodecSelectListeners.clear();
            this.mediaCodecSelectListeners.add(l);
        }
    }

    public void setOnNativeInvokeListener(OnNativeInvokeListener l) {
        if (this.nativeInvokeListeners != null && !this.nativeInvokeListeners.contains(l)) {
            this.nativeInvokeListeners.clear();
            this.nativeInvokeListeners.add(l);
        }
    }

    /**
     * Clears every client list and then restores the internal listener. Without that listener,
     * prepare and buffering events would no longer start the timeout checks.
     */
    public void resetListeners() {
        this.completionListeners.clear();
        this.preparedListeners.clear();
        this.errorListeners.clear();
        this.infoListeners.clear();
        this.seekCompleteListeners.clear();
        this.bufferingUpdateListeners.clear();
        this.videoSizeChangedListeners.clear();
        this.controlMessageListeners.clear();
        this.mediaCodecSelectListeners.clear();
        this.nativeInvokeListeners.clear();
        this.playerStateListeners.clear();
        // Re-added last, so after a reset it is the first and only state listener until clients
        // register again.
        this.playerStateListeners.add(this.playerStateListener);
    }

    /**
     * Unlike the single-slot setters, these add to the list. Several listeners can coexist and
     * each is called in registration order.
     */
    public void setOnPreparedListener(OnPreparedListener l) {
        if (this.preparedListeners != null && !this.preparedListeners.contains(l)) {
            this.preparedListeners.add(l);
        }
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        if (this.completionListeners != null && !this.completionListeners.contains(l)) {
            this.completionListeners.add(l);
        }
    }

    public void setOnErrorListener(OnErrorListener l) {
        if (this.errorListeners != null && !this.errorListeners.contains(l)) {
            this.errorListeners.add(l);
        }
    }

    public void setOnInfoListener(OnInfoListener l) {
        if (this.infoListeners != null && !this.infoListeners.contains(l)) {
            this.infoListeners.add(l);
        }
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        if (this.videoSizeChangedListeners != null && !this.videoSizeChangedListeners.contains(l)) {
            this.videoSizeChangedListeners.add(l);
        }
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        if (this.bufferingUpdateListeners != null && !this.bufferingUpdateListeners.contains(l)) {
            this.bufferingUpdateListeners.add(l);
        }
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        if (this.seekCompleteListeners != null && !this.seekCompleteListeners.contains(l)) {
            this.seekCompleteListeners.add(l);
        }
    }

    /**
     * Duplicates are detected with contains on the copy-on-write list, so registering the same
     * listener twice notifies it once.
     */
    public void setOnPlayerStateListener(UPlayerStateListener l) {
        if (this.playerStateListeners != null && !this.playerStateListeners.contains(l)) {
            this.playerStateListeners.add(l);
        }
    }

    /**
     * Adapter registered on the inner player. Extras for VIDEO_SIZE_CHANGED carry width and
     * height, and client listeners get the full size and aspect values with this facade as source.
     */
    IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedEventListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
            Logger.debug(TAG, "lifecycle->UMediaPlayer->event->onVideoSizeChanged.");

            for (UPlayerStateListener playerStateListener : UMediaPlayer.this.playerStateListeners) {
                playerStateListener.onPlayerStateChanged(UPlayerStateListener.State.VIDEO_SIZE_CHANGED, width, height);
            }
            for (OnVideoSizeChangedListener onVideoSizeChangedListener : UMediaPlayer.this.videoSizeChangedListeners) {
                onVideoSizeChangedListener.onVideoSizeChanged(UMediaPlayer.this, width, height, sarNum, sarDen);
            }
        }
    };

    /**
     * Stamps preparedTime, reports the prepare duration to state listeners and then calls client
     * listeners. Starts playback only if the profile asks for it.
     */
    IMediaPlayer.OnPreparedListener preparedEventListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            Logger.debug(TAG, "lifecycle->event->onPrepared.");
            // This stamp makes preparedTime > prepareStartTime, which the prepare check and the
            // buffering handler treat as "prepared".
            UMediaPlayer.this.preparedTime = System.currentTimeMillis();

            for (UPlayerStateListener playerStateListener : UMediaPlayer.this.playerStateListeners) {
                playerStateListener.onPlayerStateChanged(UPlayerStateListener.State.PREPARED, 0, UMediaPlayer.this.preparedTime - UMediaPlayer.this.prepareStartTime);
            }
            for (OnPreparedListener preparedListener : UMediaPlayer.this.preparedListeners) {
                preparedListener.onPrepared(UMediaPlayer.this);
            }

            // start-on-prepared defaults to 1 here, matching the option default pushed to the Ijk
            // player. start() then fires a START notification after PREPARED.
            if (UMediaPlayer.this.profile != null && UMediaPlayer.this.profile.getInteger("start-on-prepared", 1) == 1) {
                UMediaPlayer.this.start();
            }
        }
    };

    /**
     * Notifies state listeners with COMPLETED before client completion listeners. Nothing here
     * stops or cancels the work-thread checks.
     */
    private IMediaPlayer.OnCompletionListener completionEventListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            Logger.debug(TAG, "lifecycle->UMediaPlayer->event->onCompletion.");
            for (UPlayerStateListener playerStateListener : UMediaPlayer.this.playerStateListeners) {
                playerStateListener.onPlayerStateChanged(UPlayerStateListener.State.COMPLETED, 0, 0);
            }
            for (OnCompletionListener completionListener : UMediaPlayer.this.completionListeners) {
                completionListener.onCompletion(UMediaPlayer.this);
            }
        }
    };

    /**
     * Buffering start and end are stamped and forwarded as UPlayerStateListener infos. Every info
     * code, buffering or not, also reaches client info listeners.
     */
    private IMediaPlayer.OnInfoListener infoEventListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer iMediaPlayer, int arg1, int arg2) {
            Logger.debug(TAG, "lifecycle->UMediaPlayer->event->onInfo. arg1 = " + arg1 + ", arg2 = " + arg2);
            // Clearing bufferEndTime makes bufferEndTime > bufferStartTime false until the
            // matching end event, which keeps the read-frame check watching.
            if (arg1 == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                UMediaPlayer.this.bufferEndTime = 0;
                UMediaPlayer.this.bufferStartTime = System.currentTimeMillis();

                for (UPlayerStateListener playerStateListener : UMediaPlayer.this.playerStateListeners) {
                    playerStateListener.onPlayerInfo(UPlayerStateListener.Info.BUFFERING_START, arg1, arg2);
                }
            }
            // Once this stamp exceeds bufferStartTime, the next read-frame check removes its
            // pending message instead of rescheduling.
            if (arg1 == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                UMediaPlayer.this.bufferEndTime = System.currentTimeMillis();

                for (UPlayerStateListener playerStateListener : UMediaPlayer.this.playerStateListeners) {
                    playerStateListener.onPlayerInfo(UPlayerStateListener.Info.BUFFERING_END, arg1, arg2);
                }
            }
            for (OnInfoListener infoListener : UMediaPlayer.this.infoListeners) {
                infoListener.onInfo(UMediaPlayer.this, arg1, arg2);
            }
            // Always reports the info as handled, whatever client listeners return.
            return true;
        }
    };

    /**
     * Maps inner errors to UPlayerStateListener errors. Client error listeners are invoked only
     * for the UNKNOWN case below.
     */
    private IMediaPlayer.OnErrorListener errorEventListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer iMediaPlayer, int framework_err, int impl_err) {
            Logger.debug(TAG, "lifecycle->UMediaPlayer->event->onError = " + framework_err + "," + impl_err);

            // The pair -10000 with impl 0 is classified as IOERROR and reaches only state
            // listeners, not the client OnErrorListener list.
            if (framework_err == -10000 && impl_err == 0) {
                for (UPlayerStateListener playerStateListener : UMediaPlayer.this.playerStateListeners) {
                    playerStateListener.onPlayerError(UPlayerStateListener.Error.IOERROR, framework_err, impl_err);
                }
            } else {
                for (UPlayerStateListener playerStateListener : UMediaPlayer.this.playerStateListeners) {
                    playerStateListener.onPlayerError(UPlayerStateListener.Error.UNKNOWN, framework_err, impl_err);
                }
                for (OnErrorListener errorListener : UMediaPlayer.this.errorListeners) {
                    errorListener.onError(UMediaPlayer.this, framework_err, impl_err);
                }
            }

            // Always returns true, whatever client listeners return.
            return true;
        }
    };

    /**
     * Buffering percent is forwarded as extra1 of BUFFERING_UPDATE, with extra0 fixed at 0, then
     * to client listeners.
     */
    private IMediaPlayer.OnBufferingUpdateListener bufferingUpdateEventListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
            for (final UPlayerStateListener playerStateListener : UMediaPlayer.this.playerStateListeners) {
                playerStateListener.onPlayerInfo(UPlayerStateListener.Info.BUFFERING_UPDATE, 0, percent);
            }
            for (OnBufferingUpdateListener bufferingUpdateListener : UMediaPlayer.this.bufferingUpdateListeners) {
                bufferingUpdateListener.onBufferingUpdate(UMediaPlayer.this, percent);
            }
        }
    };

    /**
     * Reports the seek duration as seekEndTime - seekStartTime. For example, a seek started at
     * 2000 and completed at 2350 reports 350.
     */
    private IMediaPlayer.OnSeekCompleteListener seekCompleteEventListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer iMediaPlayer) {
            Logger.debug(TAG, "lifecycle->UMediaPlayer->event->onSeekComplete");

            // If seekTo was never called, seekStartTime is 0 and the reported duration is the raw
            // current time.
            UMediaPlayer.this.seekEndTime = System.currentTimeMillis();

            for (final UPlayerStateListener playerStateListener : UMediaPlayer.this.playerStateListeners) {
                playerStateListener.onPlayerStateChanged(UPlayerStateListener.State.SEEK_END, 0, UMediaPlayer.this.seekEndTime - UMediaPlayer.this.seekStartTime);
            }
            for (OnSeekCompleteListener seekCompleteListener : UMediaPlayer.this.seekCompleteListeners) {
                seekCompleteListener.onSeekComplete(UMediaPlayer.this);
            }
        }
    };

    /**
     * Asks the first registered control listener to resolve a segment URL. With none registered,
     * null is returned to the Ijk player.
     */
    private IjkMediaPlayer.OnControlMessageListener controlMessageEventListener = new IjkMediaPlayer.OnControlMessageListener() {
        @Override
        public String onControlResolveSegmentUrl(int segment) {
            // Returns inside the loop, so only the first entry is ever consulted. The list holds
            // at most one anyway.
            for (OnControlMessageListener listener : UMediaPlayer.this.controlMessageListeners) {
                return listener.onControlResolveSegmentUrl(segment);
            }
            return null;
        }
    };

    /**
     * Returns the name chosen by the last listener in the list, or "" when none is registered.
     */
    private IjkMediaPlayer.OnMediaCodecSelectListener mediaCodecSelectEventListener = new IjkMediaPlayer.OnMediaCodecSelectListener() {
        @Override
        public String onMediaCodecSelect(IMediaPlayer mp, String mimeType, int profile, int level) {
            String name = "";
            for (OnMediaCodecSelectListener listener : UMediaPlayer.this.mediaCodecSelectListeners) {
                name = listener.onMediaCodecSelect(UMediaPlayer.this, mimeType, profile, level);
            }
            return name;
        }
    };

    /**
     * Passes the native request through unchanged and returns the first listener's answer. With no
     * listener it returns false.
     */
    private IjkMediaPlayer.OnNativeInvokeListener nativeInvokeEventListener = new IjkMediaPlayer.OnNativeInvokeListener() {
        @Override
        public boolean onNativeInvoke(int what, Bundle args) {
            for (OnNativeInvokeListener listener : UMediaPlayer.this.nativeInvokeListeners) {
                return listener.onNativeInvoke(what, args);
            }
            return false;
        }
    };

    /**
     * Exposes the underlying player, which may be an IjkMediaPlayer, AndroidMediaPlayer or
     * TextureMediaPlayer wrapper.
     */
    public IMediaPlayer getInternalMediaPlayer() {
        return this.innerPlayer;
    }

    /**
     * Internal listener that drives the work thread. It is registered in the constructor and
     * restored by resetListeners.
     */
    private UPlayerStateListener playerStateListener = new UPlayerStateListener() {
        @Override
        public void onPlayerStateChanged(State state, int extra0, Object extra1) {
            switch (state) {
            // prepareAsync fires PREPARING, so each new prepare restarts the prepare-timeout
            // polling at once.
            case PREPARING:
                UMediaPlayer.this.schedulePrepareCheck(0);
                break;
            // Replaces any queued report with a fresh one, so at most one report message is
            // pending at a time.
            case PREPARED:
                if (UMediaPlayer.this.workHandler != null) {
                    UMediaPlayer.this.workHandler.removeMessages(1);
                    UMediaPlayer.this.workHandler.sendEmptyMessage(1);
                }
                break;
            default:
                break;
            }
        }

        @Override
        public void onPlayerInfo(final Info info, int extra0, Object extra1) {
            switch (info) {
            // Only stalls after preparation has completed start the read-frame watchdog. Buffering
            // during the initial prepare is left to the prepare check.
            case BUFFERING_START:
                if (UMediaPlayer.this.preparedTime > UMediaPlayer.this.prepareStartTime) {
                    UMediaPlayer.this.scheduleReadFrameCheck(0);
                }
                break;
            default:
                break;
            }
        }

        // Errors, including the timeout errors this class raises itself, cause no action here.
        @Override
        public void onPlayerError(Error error, int extra0, Object extra1) {
            switch (error) {
            default:
                break;
            }
        }
    };

    /**
     * Runs on workThread and dispatches by message code. Returning false lets the Handler's own
     * handleMessage run afterwards.
     */
    private class WorkHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            // Sends the report event using the data source, package name, device id and network
            // type. Both arms of the ternary give 2.
            case 1:
                if (UMediaPlayer.this.innerPlayer != null && UMediaPlayer.this.context != null) {
                    ReportManager.getInstance().reportSimpleEvent(UMediaPlayer.this.innerPlayer.getDataSource(),
                            Utils.getPackageName(UMediaPlayer.this.context),
                            DeviceUtils.getDeviceId(UMediaPlayer.this.context),
                            DeviceUtils.isHoneycombTablet(UMediaPlayer.this.context) ? 2 : 2,
                            ReportManager.getNetworkType(UMediaPlayer.this.context));
                }
                break;
            case 2:
                UMediaPlayer.this.checkPrepareTimeout();
                break;
            case 3:
                UMediaPlayer.this.checkReadFrameTimeout();
                break;
            }
            return false;
        }
    }

    /**
     * Removing before sending keeps at most one prepare check queued, even if PREPARING fires
     * repeatedly.
     */
    private void schedulePrepareCheck(long delay) {
        if (this.workHandler != null) {
            this.workHandler.removeMessages(2);
            this.workHandler.sendEmptyMessageDelayed(2, delay);
        }
    }

    /**
     * Reports PREPARE_TIMEOUT once the configured time has passed since prepareStartTime. Polling
     * stops once prepared, and otherwise the check re-arms every prepareCheckInterval ms.
     */
    private void checkPrepareTimeout() {
        if (this.profile != null) {
            long now = System.currentTimeMillis();
            int timeout = this.profile.getInteger("prepare-timeout", 10000);
            // Negative means the deadline has passed. For example, start 1000, timeout 5000 and
            // now 6001 give 1000 + 5000 - 6001 = -1, a timeout.
            boolean isTimeout = this.prepareStartTime + timeout - now < 0;
            if (isTimeout) {
                for (UPlayerStateListener playerStateListener : this.playerStateListeners) {
                    playerStateListener.onPlayerError(UPlayerStateListener.Error.PREPARE_TIMEOUT, -10006, 0);
                }
                this.workHandler.removeMessages(prepareCheckInterval);
            } else {
                // Preparation finished before the deadline, so the check is not rescheduled and
                // polling ends.
                if (this.preparedTime > this.prepareStartTime) {
                    if (this.workHandler != null) {
                        this.workHandler.removeMessages(prepareCheckInterval);
                    }
                } else {
                    // Still preparing within the deadline. For example, at 4000 ms of a 5000 ms
                    // timeout the next check runs in 50 ms.
                    this.schedulePrepareCheck(prepareCheckInterval);
                }
            }
        }
    }

    /**
     * Like schedulePrepareCheck, this keeps at most one read-frame check queued.
     */
    private void scheduleReadFrameCheck(long delay) {
        if (this.workHandler != null) {
            this.workHandler.removeMessages(3);
            this.workHandler.sendEmptyMessageDelayed(3, delay);
        }
    }

    /**
     * Watches a post-prepare buffering stall. Once read-frame-timeout has elapsed since
     * bufferStartTime, the window restarts and, if the player reports playing, READ_FRAME_TIMEOUT
     * is raised.
     */
    private void checkReadFrameTimeout() {
        if (this.profile != null) {
            long now = System.currentTimeMillis();
            int timeout = this.profile.getInteger("read-frame-timeout", 10000);
            // For example, bufferStartTime 10000, timeout 5000 and now 15200 give -200, so the
            // window has expired.
            boolean isTimeout = this.bufferStartTime + timeout - now < 0;
            if (isTimeout) {
                // When not playing, no error is raised. The window restarts from now and the check
                // keeps polling every readFrameCheckInterval ms.
                if (!this.isPlaying()) {
                    this.bufferStartTime = System.currentTimeMillis();
                    this.scheduleReadFrameCheck(readFrameCheckInterval);
                } else {
                    // While the player reports playing, the error repeats once per full timeout
                    // window for as long as buffering has not ended.
                    for (final UPlayerStateListener playerStateListener : this.playerStateListeners) {
                        playerStateListener.onPlayerError(UPlayerStateListener.Error.READ_FRAME_TIMEOUT, -10007, 0);
                    }
                    this.bufferStartTime = System.currentTimeMillis();
                    this.scheduleReadFrameCheck(readFrameCheckInterval);
                }
            } else {
                // A buffering-end stamp newer than the start means the stall is over, so the
                // pending check is removed and polling stops.
                if (this.bufferEndTime > this.bufferStartTime) {
                    if (this.workHandler != null) {
                        this.workHandler.removeMessages(3);
                    }
                } else {
                    // Still buffering inside the window. Polling continues only while playing, and
                    // otherwise the window restarts without scheduling another check.
                    if (this.isPlaying()) {
                        this.scheduleReadFrameCheck(readFrameCheckInterval);
                    } else {
                        this.bufferStartTime = System.currentTimeMillis();
                    }
                }
            }
        }
    }

    /**
     * Callback for native requests forwarded by nativeInvokeEventListener. The what codes and
     * Bundle keys declared here are what an implementation compares against.
     */
    public interface OnNativeInvokeListener {
        int CTRL_WILL_TCP_OPEN = 0x20001;
        int CTRL_DID_TCP_OPEN = 0x20002;
        int CTRL_WILL_HTTP_OPEN = 0x20003;
        int CTRL_WILL_LIVE_OPEN = 0x20005;
        int CTRL_WILL_CONCAT_RESOLVE_SEGMENT = 0x20007;

        String ARG_URL = "url";
        String ARG_SEGMENT_INDEX = "segment_index";
        String ARG_RETRY_COUNTER = "retry_counter";

        String ARG_ERROR = "error";
        String ARG_FAMILIY = "family";
        String ARG_IP = "ip";
        String ARG_PORT = "port";
        String ARG_FD = "fd";

        /**
         * Event codes for HTTP open and seek, plus the Bundle keys for offset and HTTP status used
         * with them.
         */
        int EVENT_WILL_HTTP_OPEN = 0x1;
        int EVENT_DID_HTTP_OPEN = 0x2;
        int EVENT_WILL_HTTP_SEEK = 0x3;
        int EVENT_DID_HTTP_SEEK = 0x4;
        String ARG_OFFSET = "offset";
        String ARG_HTTP_CODE = "http_code";

        /**
         * The return value is handed straight back to the Ijk player.
         */
        boolean onNativeInvoke(int what, Bundle args);
    }

    /**
     * Client-facing callbacks below mirror the IMediaPlayer ones, but pass this facade instead of
     * the inner player as source.
     */
    public interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(UMediaPlayer mediaPlayer, int width, int height, int sarNum, int sarDen);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(UMediaPlayer mediaPlayer);
    }

    public interface OnPreparedListener {
        void onPrepared(UMediaPlayer mediaPlayer);
    }

    /**
     * Whatever string the implementation returns becomes the codec name handed to the Ijk player,
     * since only one such listener is kept.
     */
    public interface OnMediaCodecSelectListener {
        String onMediaCodecSelect(UMediaPlayer mediaPlayer, String mimeType, int profile, int level);
    }

    /**
     * The returned boolean is ignored, because the adapter always reports info as handled.
     */
    public interface OnInfoListener {
        boolean onInfo(UMediaPlayer mediaPlayer, int arg1, int arg2);
    }

    public interface OnErrorListener {
        boolean onError(UMediaPlayer mediaPlayer, int framework_err, int impl_err);
    }

    /**
     * Called with the segment index from the Ijk player, and the returned URL is passed back
     * unchanged. Only one listener is kept.
     */
    public interface OnControlMessageListener {
        String onControlResolveSegmentUrl(int segment);
    }

    /**
     * Called after state listeners receive COMPLETED.
     */
    public interface OnCompletionListener {
        void onCompletion(UMediaPlayer mediaPlayer);
    }

    /**
     * percent is the value from the inner player's buffering update, passed through unchanged.
     */
    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(UMediaPlayer mediaPlayer, int percent);
    }
}

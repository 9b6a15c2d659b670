/*
 * A FrameLayout that hosts one VideoPlayerView child and replaces it with a new one on every
 * playback start. setVideoPath either plays file/rtmp addresses and live streams at once, or
 * fetches video info on an AsyncTask and hands it to setVideoInfo, which picks DRM keys, the
 * definition list and the default definition URL. startPlayback copies the stored settings
 * (decoder, ratio, offset, timeouts, DRM keys, controller, subscribe id) into the fresh player, so
 * most setters take effect only on the next start. Player events pass through the shared
 * EventForwarder, which handles REPEAT replay before forwarding to the registered Callback.
 * toggleDefinition and toggleDecoder save the position, stop without clearing state, and start
 * again.
 */
package com.selvalio.uvod.widget.v2;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.selvalio.uvod.api.UVideoDefinition;
import com.selvalio.uvod.api.UVideoDrmInfo;
import com.selvalio.uvod.api.UVideoHttpApi;
import com.selvalio.uvod.api.UVideoInfo;
import com.selvalio.uvod.common.Logger;
import com.selvalio.uvod.internal.PlaybackMediaInfo;
import com.selvalio.uvod.internal.drm.DrmKeyManager;
import com.selvalio.uvod.widget.VideoPlayerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * {@link UVideoView}是对{@link VideoPlayerView}的封装。<br/>
 * 宽高默认都是MATCH_PARENT，可以通过{@link FrameLayout.LayoutParams}任意调节尺寸，以及居中对齐方式
 */
public class UVideoView extends FrameLayout {
    public static final String TAG = "UVideoView";
    /**
     * 播放事件回调
     */
    public interface Callback {

        int EVENT_PLAY_START = 1;
        int EVENT_PLAY_PAUSE = 2;
        int EVENT_PLAY_STOP = 3;
        int EVENT_PLAY_COMPLETION = 4;
        int EVENT_PLAY_ERROR = 5;
        int EVENT_PLAY_DESTORY = 6;
        int EVENT_PLAY_RESUME = 7;
        int EVENT_PLAY_SEEK_COMPLETED = 8;
        int EVENT_PLAY_INFO_BUFFERING_START = 9;
        int EVENT_PLAY_INFO_BUFFERING_END = 10;
        int EVENT_PLAY_TOGGLE_DEFINITION = 11;
        int EVENT_PLAY_INFO_VIDEO_ROTATE_CHANGED = 12;

        /**
         * stateCode is one of the EVENT_ constants above; param carries event data, such as the
         * server return code for EVENT_PLAY_ERROR from setVideoPath or the string
         * "EVENT_PLAY_STOP" from stopPlayback.
         */
        void onEvent(int stateCode, Object param);
    }

    /**
     * 转码格式
     */
    public enum DefinitionType {
        FHD(0, "fhd"),
        SHD(1, "shd"),
        HD(2, "hd"),
        SD(3, "sd"),;

        String type;
        int index;

        DefinitionType(int index, String typeName) {
            type = typeName;
            this.index = index;
        }

        /**
         * Case-insensitive match on the name, and anything unknown, including null, falls back to
         * SD rather than HD: find("FHD") gives FHD, find("4k") gives SD.
         */
        public static DefinitionType find(String typeName) {
            if ("fhd".equalsIgnoreCase(typeName)) {
                return FHD;
            } else if ("shd".equalsIgnoreCase(typeName)) {
                return SHD;
            } else if ("hd".equalsIgnoreCase(typeName)) {
                return HD;
            } else if ("sd".equalsIgnoreCase(typeName)) {
                return SD;
            }
            return SD;
        }

        public final String type() {
            return type;
        }

        public final int index() {
            return index;
        }
    }

    public enum PlayMode {
        /**
         * 单次播放模式,仅播放一次
         */
        NORMAL,
        /**
         * 循环播放模式，直至手动停止
         */
        REPEAT,
    }

    /**
     * 播放类型(点播或者直播)
     */
    public enum PlayType {
        /**
         * LIVE skips the cloud lookup in setVideoPath and makes startPlayback build the player
         * with mode 1 instead of 2.
         */
        NORMAL, LIVE
    }

    /**
     * Passed unchanged to VideoPlayerView.setVideoRatio; this class does no range check.
     */
    public static final int VIDEO_RATIO_FIT_PARENT = 0;
    public static final int VIDEO_RATIO_WRAP_CONTENT = 1;
    public static final int VIDEO_RATIO_FILL_PARENT = 2;
    public static final int VIDEO_RATIO_MATCH_PARENT = 3;
    public static final int VIDEO_RATIO_16_9_FIT_PARENT = 4;
    public static final int VIDEO_RATIO_4_3_FIT_PARENT = 5;
    /**
     * toggleDecoder accepts only these two values, while setDecoder stores any int.
     */
    public static final int DECODER_VOD_HW = 0;
    public static final int DECODER_VOD_SW = 1;
    static {
        // Runs once when the class loads and sets the shared Logger level for every instance.
        Logger.setLogLevel(6);
    }
    int decoderType = DECODER_VOD_SW;//默认使用软解
    int videoRatio = VIDEO_RATIO_FIT_PARENT;
    /**
     * Reparsed by every startPlayback, so after setVideoInfo it holds the chosen definition URL,
     * which REPEAT replay and toggleDecoder play again.
     */
    Uri uri;
    /**
     * Set only by a successful setVideoInfo and cleared by stopPlayback(true); toggleDefinition
     * needs it to build per-definition URLs.
     */
    UVideoInfo videoInfo;
    /**
     * Matched case-sensitively with startsWith, so only these exact spellings bypass the cloud
     * lookup.
     */
    private static final String[] directPlayPrefixes = new String[]{"file", "FILE", "rtmp", "RTMP"};
    /**
     * Start position in ms for the next player; reset to 0 on completion and full stop, and
     * refreshed from the current position when toggling definition or decoder.
     */
    int historyOffset = 0;
    /**
     * Filled from open DRM data in setVideoInfo and handed to every new player; they are not
     * cleared when a later video has no DRM.
     */
    private String drmRkey;
    private String drmXkey;
    private Callback callback;//播放事件回调
    private VideoPlayerView playerView;
    private MediaController mediaController;
    private String rtmpSubscribeId;
    /**
     * One forwarder shared by every player view this class builds, so REPEAT handling and callback
     * forwarding survive player replacement.
     */
    private EventForwarder eventListener = new EventForwarder();
    private PlayMode playMode = PlayMode.NORMAL;
    private PlayType playType = PlayType.NORMAL;
    /**
     * getDefinitions returns this same list, so callers see later rebuilds and the clear in
     * stopPlayback(true).
     */
    private List<DefinitionType> definitions = new ArrayList<>(4);
    /**
     * Both timeouts are copied into each new player in startPlayback; changing them does not
     * affect a player already built.
     */
    private int prepareTimeout = 10 * 1000;
    private int readframeTimeout = 10 * 1000;
    DefinitionType defaultDefinition = DefinitionType.HD;

    /**
     * Refills the shared list: one entry per cloud definition mapped by name through find, or a
     * single HD when info is null or has no definitions. Duplicates are kept, so types "hd" and
     * "HD" give [HD, HD].
     */
    private List<DefinitionType> buildDefinitions(UVideoInfo videoInfo) {
        definitions.clear();
        if (null == videoInfo) {
            definitions.add(DefinitionType.HD);
        } else {
            List<UVideoDefinition> videoDefinitions = videoInfo.getVideoDefinitions();
            if (null == videoDefinitions || videoDefinitions.size() == 0) {
                definitions.add(DefinitionType.HD);
            } else {
                for (UVideoDefinition ud : videoDefinitions) {
                    definitions.add(DefinitionType.find(ud.type));
                }
            }
        }

        return definitions;
    }

    public List<DefinitionType> getDefinitions() {
        return definitions;
    }

    public UVideoView(Context context) {
        super(context);
        initPlayerView(context);
    }

    public UVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayerView(context);
    }

    public UVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPlayerView(context);
    }

    /**
     * Placeholder player so control methods have a target before the first startPlayback, which
     * discards it and builds one with a mode argument.
     */
    private void initPlayerView(Context context) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        playerView = new VideoPlayerView(context);
        playerView.setLayoutParams(layoutParams);
        addView(playerView);
    }

    /**
     * 设置播放地址，非file/rtmp地址的点播会先从云端获取视频信息
     */
    public void setVideoPath(String videoPath) {
        uri = Uri.parse(videoPath);

        final String host = uri.getHost();
        // Takes the first path segment: "/abc/def.mp4" splits into ["", "abc", "def.mp4"], giving
        // "abc"; a path without a leading separator is used whole.
        final String videoid = uri.getPath().startsWith(File.separator) ? uri.getPath().split(File.separator)[1] : uri.getPath();

        boolean fromCloud = true;
        for (String prefix : directPlayPrefixes) {
            if (videoPath.startsWith(prefix)) {
                fromCloud = false;
                break;
            }
        }
        // Live play never queries the cloud, even for addresses that are not file or rtmp.
        if (fromCloud && playType == PlayType.NORMAL) {
            // The fetch runs in the background, and onPostExecute runs on the UI thread, where
            // replacing child views is allowed.
            new AsyncTask<Void, Integer, UVideoInfo>() {
                @Override
                protected UVideoInfo doInBackground(Void... params) {
                    return UVideoHttpApi.getVideoInfoFromCloud(host, videoid);
                }

                @Override
                protected void onPostExecute(UVideoInfo videoInfo) {
                    if (null != videoInfo) {
                        int retcode = videoInfo.getRetCode();
                        // Any non-null info with another code goes to setVideoInfo, which itself
                        // falls back to the raw uri when the load did not succeed.
                        if (retcode != 40025) {
                            //成功获取到视频信息,播放
                            setVideoInfo(videoInfo);
                            return;
                        } else {
                            // On return code 40025 nothing is played: the error is logged and
                            // reported to the callback with the return code.
                            Logger.error(TAG, "error code :" + retcode + ", errmsg:" + videoInfo.getMsg());
                            eventListener.onEvent(Callback.EVENT_PLAY_ERROR, retcode);
                        }
                    } else {
                        Logger.error(TAG, "server error or network is disconnected.");

                        //服务器异常或者网络有问题
                        buildDefinitions(UVideoView.this.videoInfo);
                        defaultDefinition = DefinitionType.HD;
                        startPlayback(uri.toString(), decoderType, videoRatio, historyOffset);
                    }
                }
            }.execute();
        } else {
            // Uses the stored videoInfo field, which gives [HD] when it is null.
            buildDefinitions(videoInfo);
            defaultDefinition = DefinitionType.HD;
            startPlayback(uri.toString(), decoderType, videoRatio, historyOffset);
        }
    }

    /**
     * Applied to the next player only if non-empty, so an empty token leaves the player's own
     * value.
     */
    public void setRtmpSubscribe(String token) {
        this.rtmpSubscribeId = token;
    }

    private static String buildUrl(String domain, String path) {
        if (!domain.startsWith("http://")) {
            domain = "http://" + domain;
        }

        if (!path.startsWith("/")) {
            path = "/" + path;
        }

        return domain + path;
    }

    /**
     * 使用http获取到视频信息后调用，开始播放
     */
    public void setVideoInfo(UVideoInfo videoInfo) {
        String originURL;
        // A missing or failed load plays the original uri at HD and leaves the stored videoInfo as
        // it was.
        if (null == videoInfo || !videoInfo.isLoadSuccess()) {
            originURL = uri.toString();
            defaultDefinition = DefinitionType.HD;
        } else {
            this.videoInfo = videoInfo;
            UVideoDrmInfo drmInfo = videoInfo.getDrmData();
            // rkey comes from the DrmKeyManager singleton and is also written back into the info
            // object before both keys are kept for startPlayback.
            if (null != drmInfo && drmInfo.isOpen) {
                drmInfo.rkey = DrmKeyManager.getInstance().rkey;//获取rkey
                this.drmRkey = drmInfo.rkey;
                this.drmXkey = drmInfo.xkey;
            }

            buildDefinitions(videoInfo);
            // The default definition picks both the reported type and the URL played; without one
            // the original uri plays at HD.
            if (videoInfo.getDefaultDefinition() != null) {
                defaultDefinition = DefinitionType.find(videoInfo.getDefaultDefinition().type);
                String filePath = videoInfo.getDefaultDefinition().filePath;
                originURL = buildUrl(videoInfo.getDomain(), filePath);
            } else {
                originURL = uri.toString();
                defaultDefinition = DefinitionType.HD;
            }
        }

        // Starts at the historyOffset set by setHistoryOffset, as direct addresses do.
        startPlayback(originURL, decoderType, videoRatio, historyOffset);
    }

    /**
     * 设置视频控制器
     */
    public void setMediaController(MediaController controller) {
        // Kept for the player views that later playbacks build.
        mediaController = controller;
        // Hides the old controller before swapping, then attaches the new one to the current
        // player.
        if (playerView != null) {
            if (playerView.mediaController != null) {
                playerView.mediaController.hide();
            }
            playerView.mediaController = controller;
            playerView.attachMediaController();
        }
    }

    /**
     * 注销播放器
     */
    public void release(final boolean cleartargetstate) {
        if (playerView != null) {
            playerView.release(cleartargetstate);
        }
    }

    /**
     * 播放
     */
    public void start() {
        if (playerView != null) {
            playerView.start();
        }
    }

    /**
     * 暂停
     */
    public void pause() {
        if (playerView != null) {
            playerView.pause();
        }
    }

    /**
     * 挂起
     */
    public void suspend() {
        // Releases with false and keeps the same player view, which resume reopens through
        // openVideo instead of building a new one.
        if (playerView != null) {
            playerView.release(false);
        }
    }

    /**
     * 恢复
     */
    public void resume() {
        if (playerView != null) {
            playerView.openVideo();
        }
    }

    /**
     * 获取总播放时长 单位ms
     */
    public int getDuration() {
        if (playerView != null) {
            return playerView.getDuration();
        }
        return 0;
    }

    /**
     * 获取当前播放时长 单位ms
     */
    public int getCurrentPosition() {
        if (playerView != null) {
            return playerView.getCurrentPosition();
        }
        return 0;
    }

    /**
     * 设置当前播放时长
     *
     * @param msec 毫秒
     */
    public void seekTo(int msec) {
        if (playerView != null) {
            playerView.seekTo(msec);
        }
    }

    /**
     * 是否正在播放状态
     */
    public boolean isPlaying() {
        return playerView != null && playerView.isPlaying();
    }

    public int getBufferPercentage() {
        if (playerView != null) {
            return playerView.getBufferPercentage();
        }
        return 0;
    }

    public boolean isInPlaybackState() {
        return (playerView != null && playerView.isInPlaybackState());
    }

    public boolean canPause() {
        return (playerView != null && playerView.canPause());
    }

    public boolean canSeekBackward() {
        return (playerView != null && playerView.canSeekBackward());
    }

    public boolean canSeekForward() {
        return (playerView != null && playerView.canSeekForward());
    }

    public int getAudioSessionId() {
        if (playerView != null) {
            return playerView.getAudioSessionId();
        }
        // -1 stands for no player view.
        return -1;
    }

    /**
     * 释放播放器，不先停止播放
     */
    public void releaseWithoutStop() {
        if (playerView != null) {
            playerView.releaseWithoutStop();
        }
    }

    public PlaybackMediaInfo getMediaInfo() {
        PlaybackMediaInfo mediaInfo = null;
        if (playerView != null) {
            mediaInfo = playerView.mediaPlayer.getMediaInfo();
        }
        return mediaInfo;
    }

    /**
     * 调整视频显示比例
     */
    public void setRatio(int value) {
        // Stored as well as applied, so the next startPlayback reuses it.
        videoRatio = value;
        if (null != playerView) {
            playerView.setVideoRatio(value);
        }
    }

    public void setHistoryOffset(int offset) {
        historyOffset = offset;
    }

    public void registerCallback(Callback callback) {
        this.callback = callback;
    }

    public int getRatio() {
        return 0;
    }

    /**
     * 设置解码方式
     */
    public void setDecoder(int decoderType) {
        // Only stored; it is applied at the next startPlayback, unlike toggleDecoder which
        // restarts at once.
        this.decoderType = decoderType;
    }

    public int getDecoder() {
        return decoderType;
    }

    /**
     * 将播放事件转发给外部回调，循环模式下播放完成后重新播放
     */
    final class EventForwarder implements Callback {

        @Override
        public final void onEvent(int eventCode, Object param) {
            switch (eventCode) {
                case EVENT_PLAY_COMPLETION:
                    // Completion resets the offset so the next play starts at 0. In REPEAT mode
                    // the partial stop keeps definitions and info, and the replay uses uri, which
                    // holds the last URL played; the completion event is still forwarded
                    // afterwards.
                    historyOffset = 0;
                    if (playMode == PlayMode.REPEAT) {
                        stopPlayback(false);
                        startPlayback(uri.toString(), decoderType, videoRatio, historyOffset);
                    }
                    break;
                default:
                    break;
            }

            // Every event, including completion in REPEAT mode, reaches the outer callback when
            // one is registered.
            if (callback != null) {
                callback.onEvent(eventCode, param);
            }
        }
    }

    /**
     * 开始播放
     *
     * @param originURI  待播放的url
     * @param decoder    解码
     * @param videoRatio 拉伸比例
     * @param offset     历史位置
     */
    final void startPlayback(String originURI, int decoder, int videoRatio, int offset) {
        // Sets uri first so REPEAT and toggleDecoder later replay this same address.
        uri = Uri.parse(originURI);

        // Removing the old view does not stop its media player; callers that switch mid-play stop
        // it first through stopPlayback(false).
        removeAllViews();
        playerView = null;

        // A null playType leaves playerView null, and setLayoutParams below throws.
        if (playType != null) {
            // 播放器模式：2 点播，1 直播
            switch (playType) {
                case NORMAL:
                    playerView = new VideoPlayerView(getContext(), 2);
                    break;
                case LIVE:
                    playerView = new VideoPlayerView(getContext(), 1);
                    break;
                default:
                    break;
            }
        }

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        playerView.setLayoutParams(layoutParams);
        addView(playerView);

        // An empty or null id leaves the new player's own value untouched.
        if (!TextUtils.isEmpty(rtmpSubscribeId)) {
            playerView.rtmpSubscribeId = rtmpSubscribeId;
        }

        playerView.readframeTimeout = readframeTimeout;
        playerView.prepareTimeout = prepareTimeout;

        // Null keys pass through unchanged when the video has no DRM.
        playerView.drmRkey = drmRkey;
        playerView.drmXkey = drmXkey;

        playerView.historyOffset = offset;
        playerView.decoder = decoder;
        playerView.setVideoRatio(videoRatio);
        // Reattaches the stored controller because each new player view starts without one.
        if (mediaController != null) {
            playerView.mediaController = mediaController;
            playerView.attachMediaController();
        }

        // videoUri must be set before openVideo, and the shared forwarder is attached before start
        // so playback events reach this class.
        playerView.videoUri = Uri.parse(originURI);
        playerView.openVideo();

        playerView.requestLayout();
        playerView.invalidate();

        // 注册回调
        playerView.callback = eventListener;
        playerView.start();
    }

    public void setPrepareTimeout(int prepareTimeout) {
        this.prepareTimeout = prepareTimeout;
    }

    public void setReadframeTimeout(int readframeTimeout) {
        this.readframeTimeout = readframeTimeout;
    }

    public void stopPlayback() {
        stopPlayback(true);
    }

    public void stopPlayback(boolean all) {
        // A full stop also clears offset, definitions and videoInfo; a partial stop keeps them so
        // a restart can resume with the same info.
        if (all) {
            historyOffset = 0;
            if (definitions != null) {
                definitions.clear();
            }
            videoInfo = null;
        }

        if (playerView != null) {
            // Acts only when a media player exists, so a second call sends no second STOP event.
            // State fields are zeroed directly, and STOP goes through the player's callback,
            // normally the shared forwarder, so the outer Callback sees it.
            if (playerView.mediaPlayer != null) {
                playerView.mediaPlayer.stop();
                playerView.mediaPlayer.release();
                playerView.mediaPlayer = null;
                playerView.currentState = 0;
                playerView.targetState = 0;
                if (playerView.callback != null) {
                    playerView.callback.onEvent(Callback.EVENT_PLAY_STOP, "EVENT_PLAY_STOP");
                }
            }
        }
    }

    /**
     * 屏幕配置变化时不做处理
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * 设置左右声道音量
     */
    public void setVolume(float left, float right) {
        // Affects only the current media player; a player built by a later startPlayback does not
        // inherit the volume.
        if (playerView != null) {
            if (playerView.mediaPlayer != null) {
                playerView.mediaPlayer.setVolume(left, right);
            }
        }
    }

    /**
     * 切换清晰度
     */
    public void toggleDefinition(DefinitionType type) {
        // Matches the enum name case-insensitively against the cloud type, so SHD matches "shd"; a
        // type not offered throws IllegalStateException. Without cloud info the current uri plays
        // again.
        String originURL;
        if (videoInfo != null) {
            UVideoDefinition videoDefinition = null;
            List<UVideoDefinition> definitions = videoInfo.getVideoDefinitions();
            for (UVideoDefinition vd : definitions) {
                if (type.name().equalsIgnoreCase(vd.type)) {
                    videoDefinition = vd;
                    break;
                }
            }

            if (null == videoDefinition) {
                throw new IllegalStateException("toggle definition failure, " + type.name() + " not found.");
            }

            String domain = videoInfo.getDomain();
            String filePath = videoDefinition.filePath;
            originURL = buildUrl(domain, filePath);
        } else {
            originURL = uri.toString();
        }

        // Saves the position so the new player resumes there, e.g. 42000 ms; when not in a
        // playback state the old offset is reused and nothing is stopped first.
        if (playerView.isInPlaybackState()) {
            historyOffset = playerView.getCurrentPosition();
            stopPlayback(false);
        }
        startPlayback(originURL, decoderType, videoRatio, historyOffset);
    }

    /**
     * 切换解码器
     */
    public void toggleDecoder(int decoderType) {
        // Any other value returns at once without restarting.
        if (decoderType == DECODER_VOD_HW || decoderType == DECODER_VOD_SW) {
            this.decoderType = decoderType;
        } else {
            return;
        }

        if (playerView.isInPlaybackState()) {
            historyOffset = playerView.getCurrentPosition();
            stopPlayback(false);
        }
        // Replays uri, the last address startPlayback used, so the current definition is kept.
        startPlayback(uri.toString(), decoderType, videoRatio, historyOffset);
    }

    public DefinitionType getDefaultDefinition() {
        return defaultDefinition;
    }

    /**
     * 设置播放类型
     */
    public void setPlayType(PlayType type) {
        playType = type;
    }

    public PlayType getPlayType() {
        return playType;
    }

    /**
     * 设置播放模式，播放一次或者重复播放
     */
    public void setPlayMode(PlayMode mode) {
        playMode = mode;
    }

    public PlayMode getPlayModel() {
        return playMode;
    }

    /**
     * Applies only to the current render view; a player built by a later startPlayback does not
     * get this setting.
     */
    public void setZOrderOnTop(boolean onTop) {
        if (null != playerView) {
            if (null != playerView.renderView) {
                playerView.renderView.setZOrderOnTop(onTop);
            }
        }
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        if (null != playerView) {
            if (null != playerView.renderView) {
                playerView.renderView.setZOrderMediaOverlay(isMediaOverlay);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Measurement is left to FrameLayout; only the measure specs are logged.
        Logger.debug("Aspect_VideoView", "onMeasure(" + MeasureSpec.toString(widthMeasureSpec) + ", " + MeasureSpec.toString(heightMeasureSpec) + ")");
    }
}

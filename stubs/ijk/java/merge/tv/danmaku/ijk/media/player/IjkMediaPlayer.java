/*
 * Stand-in for the ijk player library's IjkMediaPlayer, whose engine (decoder and renderer) is
 * native and cannot be had here. It plays through the platform player like AndroidMediaPlayer,
 * keeps the options and the speed it is given, delegates tracks to the platform player and answers
 * 0 for what only the native engine measures. Before it opens an http(s) source it asks the
 * native-invoke hook.
 */
package merge.tv.danmaku.ijk.media.player;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer extends AndroidMediaPlayer {
    public static final int FFP_PROPV_DECODER_AVCODEC = 1;
    public static final int FFP_PROPV_DECODER_MEDIACODEC = 2;
    private static final int CTRL_WILL_HTTP_OPEN = 0x20003;

    private final Map<String, String> options = new HashMap<>();
    private float speed = 1.0f;
    private OnControlMessageListener onControlMessageListener;
    private OnMediaCodecSelectListener onMediaCodecSelectListener;
    private OnNativeInvokeListener onNativeInvokeListener;

    public interface OnControlMessageListener {
        String onControlResolveSegmentUrl(int segment);
    }

    public interface OnMediaCodecSelectListener {
        String onMediaCodecSelect(IMediaPlayer mp, String mimeType, int profile, int level);
    }

    public interface OnNativeInvokeListener {
        boolean onNativeInvoke(int what, Bundle args);
    }

    /**
     * The native engine's log level; there is no native engine here.
     */
    public static void native_setLogLevel(int level) {
    }

    /**
     * The category is ignored, so one name set in two categories keeps only the last value. The
     * library keeps each category apart.
     */
    public void setOption(int category, String name, long value) {
        options.put(name, String.valueOf(value));
    }

    public void setOption(int category, String name, String value) {
        options.put(name, value);
    }

    public void setOnControlMessageListener(OnControlMessageListener listener) {
        onControlMessageListener = listener;
    }

    public void setOnMediaCodecSelectListener(OnMediaCodecSelectListener listener) {
        onMediaCodecSelectListener = listener;
    }

    public void setOnNativeInvokeListener(OnNativeInvokeListener listener) {
        onNativeInvokeListener = listener;
    }

    @Override
    public void prepareAsync() {
        if (!released && onNativeInvokeListener != null && dataSource != null && dataSource.startsWith("http")) {
            Bundle args = new Bundle();
            args.putString("url", dataSource);
            onNativeInvokeListener.onNativeInvoke(CTRL_WILL_HTTP_OPEN, args);
        }
        super.prepareAsync();
    }

    public int getSelectedTrack(int trackType) {
        return released ? -1 : mediaPlayer.getSelectedTrack(trackType);
    }

    public void selectTrack(int track) {
        if (!released) {
            mediaPlayer.selectTrack(track);
        }
    }

    public void deselectTrack(int track) {
        if (!released) {
            mediaPlayer.deselectTrack(track);
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed(float speed) {
        return this.speed;
    }

    public int getVideoDecoder() {
        // This is taken from the stored "mediacodec" option (1 gives 2, anything else gives 1),
        // not from the running engine as in the library.
        return "1".equals(options.get("mediacodec")) ? FFP_PROPV_DECODER_MEDIACODEC : FFP_PROPV_DECODER_AVCODEC;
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

    public long getVideoCachedPackets() {
        return 0;
    }

    public long getAudioCachedPackets() {
        return 0;
    }

    public long getAsyncStatisticBufBackwards() {
        return 0;
    }

    public long getAsyncStatisticBufForwards() {
        return 0;
    }

    public long getAsyncStatisticBufCapacity() {
        return 0;
    }

    public long getBitRate() {
        return 0;
    }

    public long getTcpSpeed() {
        return 0;
    }

    public long getSeekLoadDuration() {
        return 0;
    }

    /**
     * The native engine's stream metadata; the platform player reports none.
     */
    public Bundle getMediaMeta() {
        return new Bundle();
    }
}

/*
 * Stand-in for the ijk player library's IMediaPlayer (the library is served by no registry here
 * and its engine is native). It holds only the members that this project calls.
 */
package merge.tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.util.Map;

import merge.tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import merge.tv.danmaku.ijk.media.player.misc.ITrackInfo;

public interface IMediaPlayer {
    int MEDIA_INFO_BUFFERING_START = 701;
    int MEDIA_INFO_BUFFERING_END = 702;

    void setDisplay(SurfaceHolder sh);
    void setSurface(Surface surface);
    /**
     * Unlike ijk's IMediaPlayer, these setDataSource methods declare no exceptions; the library's
     * versions declare IOException and others.
     */
    void setDataSource(Context context, Uri uri);
    void setDataSource(Context context, Uri uri, Map<String, String> headers);
    void setDataSource(String path);
    void setDataSource(FileDescriptor fd);
    void setDataSource(IMediaDataSource mediaDataSource);
    String getDataSource();
    void prepareAsync();
    void start();
    void stop();
    void pause();
    void setWakeMode(Context context, int mode);
    void setScreenOnWhilePlaying(boolean screenOn);
    ITrackInfo[] getTrackInfo();
    long getDuration();
    int getVideoWidth();
    int getVideoHeight();
    int getVideoSarNum();
    int getVideoSarDen();
    boolean isPlaying();
    void seekTo(long msec);
    long getCurrentPosition();
    void release();
    void reset();
    void setLooping(boolean looping);
    boolean isLooping();
    void setVolume(float leftVolume, float rightVolume);
    int getAudioSessionId();
    MediaInfo getMediaInfo();
    void setLogEnabled(boolean enable);
    boolean isPlayable();
    void setAudioStreamType(int streamtype);
    void setKeepInBackground(boolean keepInBackground);

    void setOnPreparedListener(OnPreparedListener listener);
    void setOnCompletionListener(OnCompletionListener listener);
    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);
    void setOnSeekCompleteListener(OnSeekCompleteListener listener);
    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);
    void setOnErrorListener(OnErrorListener listener);
    void setOnInfoListener(OnInfoListener listener);

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IMediaPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }
}

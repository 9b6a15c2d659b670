/*
 * Stand-in for the ijk player library's AndroidMediaPlayer: it plays through the platform's
 * android.media.MediaPlayer and hands the platform's events to the IMediaPlayer listeners. A source
 * that the platform cannot open is reported as error (-10000, 0) when preparing. After release()
 * every call does nothing.
 */
package merge.tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

import merge.tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import merge.tv.danmaku.ijk.media.player.misc.ITrackInfo;

public class AndroidMediaPlayer implements IMediaPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

    protected final MediaPlayer mediaPlayer = new MediaPlayer();
    protected String dataSource;
    protected boolean released;
    private IOException openError;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    private interface Opener {
        void open() throws IOException;
    }

    public AndroidMediaPlayer() {
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
    }

    private void open(String source, Opener opener) {
        if (released) {
            return;
        }
        dataSource = source;
        openError = null;
        try {
            opener.open();
        } catch (IOException e) {
            // Unlike ijk's AndroidMediaPlayer, whose setDataSource throws the IOException to its
            // caller, this stub keeps the exception in openError until prepareAsync.
            openError = e;
        }
    }

    @Override
    public void setDataSource(final Context context, final Uri uri) {
        open(uri.toString(), () -> mediaPlayer.setDataSource(context, uri));
    }

    @Override
    public void setDataSource(final Context context, final Uri uri, final Map<String, String> headers) {
        open(uri.toString(), () -> mediaPlayer.setDataSource(context, uri, headers));
    }

    @Override
    public void setDataSource(final String path) {
        open(path, () -> mediaPlayer.setDataSource(path));
    }

    public void setDataSource(final String path, final Map<String, String> headers) {
        open(path, () -> mediaPlayer.setDataSource(path, headers));
    }

    @Override
    public void setDataSource(final FileDescriptor fd) {
        open(null, () -> mediaPlayer.setDataSource(fd));
    }

    @Override
    public void setDataSource(final IMediaDataSource source) {
        open(null, () -> mediaPlayer.setDataSource(new MediaDataSource() {
            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                return source.readAt(position, buffer, offset, size);
            }

            @Override
            public long getSize() throws IOException {
                return source.getSize();
            }

            @Override
            public void close() throws IOException {
                source.close();
            }
        }));
    }

    @Override
    public String getDataSource() {
        return dataSource;
    }

    @Override
    public void prepareAsync() {
        if (released) {
            return;
        }
        if (openError != null) {
            onError(mediaPlayer, -10000, 0);
        } else {
            mediaPlayer.prepareAsync();
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (!released) {
            mediaPlayer.setDisplay(sh);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (!released) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void start() {
        if (!released) {
            mediaPlayer.start();
        }
    }

    @Override
    public void stop() {
        if (!released) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void pause() {
        if (!released) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        if (!released) {
            mediaPlayer.setWakeMode(context, mode);
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (!released) {
            mediaPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        if (released) {
            return null;
        }
        MediaPlayer.TrackInfo[] tracks = mediaPlayer.getTrackInfo();
        ITrackInfo[] infos = new ITrackInfo[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            final MediaPlayer.TrackInfo track = tracks[i];
            infos[i] = () -> track.toString();
        }
        return infos;
    }

    @Override
    public long getDuration() {
        return released ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return released ? 0 : mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return released ? 0 : mediaPlayer.getVideoHeight();
    }

    /**
     * The platform player knows no sample aspect ratio: its pixels are square.
     */
    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    @Override
    public boolean isPlaying() {
        return !released && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        if (!released) {
            mediaPlayer.seekTo((int) msec);
        }
    }

    @Override
    public long getCurrentPosition() {
        return released ? 0 : mediaPlayer.getCurrentPosition();
    }

    @Override
    public void release() {
        if (!released) {
            released = true;
            mediaPlayer.release();
        }
    }

    @Override
    public void reset() {
        if (!released) {
            dataSource = null;
            openError = null;
            mediaPlayer.reset();
        }
    }

    @Override
    public void setLooping(boolean looping) {
        if (!released) {
            mediaPlayer.setLooping(looping);
        }
    }

    @Override
    public boolean isLooping() {
        return !released && mediaPlayer.isLooping();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (!released) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public int getAudioSessionId() {
        return released ? 0 : mediaPlayer.getAudioSessionId();
    }

    @Override
    public MediaInfo getMediaInfo() {
        // This stub returns a new, empty MediaInfo on every call. ijk's version fills in decoder
        // names and returns one shared instance.
        return new MediaInfo();
    }

    @Override
    public void setLogEnabled(boolean enable) {
    }

    @Override
    public boolean isPlayable() {
        return true;
    }

    @Override
    public void setAudioStreamType(int streamtype) {
        if (!released) {
            mediaPlayer.setAudioStreamType(streamtype);
        }
    }

    @Override
    public void setKeepInBackground(boolean keepInBackground) {
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(this);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (onBufferingUpdateListener != null) {
            onBufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (onSeekCompleteListener != null) {
            onSeekCompleteListener.onSeekComplete(this);
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (onVideoSizeChangedListener != null) {
            onVideoSizeChangedListener.onVideoSizeChanged(this, width, height, getVideoSarNum(), getVideoSarDen());
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return onErrorListener != null && onErrorListener.onError(this, what, extra);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return onInfoListener != null && onInfoListener.onInfo(this, what, extra);
    }
}

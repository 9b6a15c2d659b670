/*
 * Robolectric tests of UMediaPlayer run against the simulated platform player. Each test registers
 * sources, advances the simulated clock with Media.waitFor or Media.step, and checks the event
 * names that a Recorder collects. They cover which inner player the profile selects, the defaults
 * written into the profile, the state sequence of playback, each kind of data source, how errors
 * are routed, buffering and size events, the native-invoke hook, and the prepare and read-frame
 * timeouts. setUp registers "/video.mp4" as a 10-second source that prepares after 100 ms.
 */
package com.selvalio.uvod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.HandlerThread;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import merge.tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import merge.tv.danmaku.ijk.media.player.IMediaPlayer;
import merge.tv.danmaku.ijk.media.player.IjkMediaPlayer;
import merge.tv.danmaku.ijk.media.player.TextureMediaPlayer;
import merge.tv.danmaku.ijk.media.player.misc.IMediaDataSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UMediaPlayerTest {
    private Context context;
    /**
     * Tests schedule events on this shared source before opening it, so the events apply to
     * players that play "/video.mp4".
     */
    private ShadowMediaPlayer.MediaInfo video;
    private final Media.Recorder recorder = new Media.Recorder();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        video = Media.register("/video.mp4", 10000);
    }

    /**
     * The listener is attached before setDataSource and prepareAsync, so the first event,
     * PREPARING, is recorded.
     */
    private UMediaPlayer play(UMediaProfile profile, String path) {
        UMediaPlayer player = new UMediaPlayer(context, profile);
        player.setOnPlayerStateListener(recorder);
        player.setDataSource(path);
        player.prepareAsync();
        return player;
    }

    private static UMediaProfile profile(String key, int value) {
        UMediaProfile profile = new UMediaProfile();
        profile.setInteger(key, value);
        return profile;
    }

    @Test
    public void createsTheAndroidPlayerWithIjkOnlyFallbacks() {
        // player-name 1 selects the Android player. Calls it lacks fall back: setSpeed has no
        // effect, the speed reads 1.0, the track reads -1, the decoder and TCP speed read 0, and
        // the metadata is null.
        UMediaPlayer player = new UMediaPlayer(context, profile("player-name", 1));
        IMediaPlayer inner = player.getInternalMediaPlayer();
        assertTrue(inner instanceof AndroidMediaPlayer && !(inner instanceof IjkMediaPlayer));
        player.setSpeed(2f);
        assertEquals(1.0f, player.getSpeed(0f), 0f);
        assertEquals(-1, player.getSelectedTrack(1));
        assertEquals(0, player.getVideoDecoder());
        assertEquals(0, player.getTcpSpeed());
        assertNull(player.getMediaMeta());
        // Headers are an ijk feature: the Android player gets no source from them.
        player.setDataSource("/video.mp4", Collections.singletonMap("a", "b"));
        assertNull(player.getDataSource());
    }

    @Test
    public void createsTheIjkPlayerWithItsOwnCalls() {
        // mediacodec 1 makes the ijk player report the MediaCodec decoder. The default profile
        // reports avcodec.
        UMediaPlayer player = new UMediaPlayer(context, profile("mediacodec", 1));
        assertTrue(player.getInternalMediaPlayer() instanceof IjkMediaPlayer);
        assertEquals(IjkMediaPlayer.FFP_PROPV_DECODER_MEDIACODEC, player.getVideoDecoder());
        player.setSpeed(1.5f);
        assertEquals(1.5f, player.getSpeed(0f), 0f);
        assertTrue(player.getMediaMeta() != null);
        assertEquals(IjkMediaPlayer.FFP_PROPV_DECODER_AVCODEC, new UMediaPlayer(context).getVideoDecoder());
    }

    @Test
    public void writesLiveAndVodDefaultsOnlyWhereUnset() {
        // live-streaming selects the ijk player even though player-name is 1. Only keys that are
        // unset get defaults: prepare-timeout 5000, max-buffer-size 5 MB and max-cached-duration
        // 2000, while the explicit read-frame-timeout 777 is kept.
        UMediaProfile live = profile("live-streaming", 1);
        live.setInteger("player-name", 1);
        live.setInteger("read-frame-timeout", 777);
        assertTrue(new UMediaPlayer(context, live).getInternalMediaPlayer() instanceof IjkMediaPlayer);
        assertEquals(5000, live.getInteger("prepare-timeout"));
        assertEquals(777, live.getInteger("read-frame-timeout"));
        assertEquals(5 * 1024 * 1024, live.getInteger("max-buffer-size"));
        assertEquals(2000, live.getInteger("max-cached-duration"));

        // A video-on-demand profile gets prepare-timeout and read-frame-timeout of 10000, a 3 MB
        // buffer and 0 cached duration.
        UMediaProfile vod = new UMediaProfile();
        new UMediaPlayer(context, vod);
        assertEquals(10000, vod.getInteger("prepare-timeout"));
        assertEquals(10000, vod.getInteger("read-frame-timeout"));
        assertEquals(3 * 1024 * 1024, vod.getInteger("max-buffer-size"));
        assertEquals(0, vod.getInteger("max-cached-duration"));
    }

    @Test
    public void detachedSurfaceTextureWrapsThePlayer() {
        // The detached-surface-texture option wraps the inner player. Playback still reaches
        // START, and the track query still falls back to -1.
        UMediaPlayer player = play(profile("enable-detached-surface-texture", 1), "/video.mp4");
        assertTrue(player.getInternalMediaPlayer() instanceof TextureMediaPlayer);
        Media.waitFor(() -> recorder.events.contains("START"));
        assertEquals(-1, player.getSelectedTrack(1));
    }

    @Test
    public void playsASourceThroughItsStates() {
        final List<Long> prepareMs = new ArrayList<>();
        UMediaPlayer player = new UMediaPlayer(context);
        player.setOnPlayerStateListener(recorder);
        // A second state listener is added beside the first; recorder still receives every event.
        // The PREPARED event's extra1 carries the prepare time as a Long.
        player.setOnPlayerStateListener(new Media.Recorder() {
            @Override
            public void onPlayerStateChanged(State state, int extra0, Object extra1) {
                if (state == State.PREPARED) {
                    prepareMs.add((Long) extra1);
                }
            }
        });
        player.setDataSource("/video.mp4");
        player.prepareAsync();
        // START follows PREPARED with no start call, because start-on-prepared is on by default.
        Media.waitFor(() -> recorder.events.contains("START"));
        assertEquals(List.of("PREPARING", "PREPARED", "START"), recorder.events);
        assertTrue(prepareMs.get(0) >= 0);
        assertEquals("/video.mp4", player.getDataSource());
        assertEquals(10000, player.getDuration());
        assertTrue(player.isPlaying());

        // Seeking to 9000 of 10000 ms leaves 1000 ms, so COMPLETED arrives soon after playback
        // resumes.
        player.seekTo(9000);
        Media.waitFor(() -> recorder.events.contains("SEEK_END"));
        player.pause();
        assertFalse(player.isPlaying());
        player.start();
        Media.waitFor(() -> recorder.events.contains("COMPLETED"));
        player.stop();
        // pause and start each report an event, and stop reports STOP even after COMPLETED.
        assertEquals(List.of("PREPARING", "PREPARED", "START", "SEEK_END", "PAUSE", "START", "COMPLETED", "STOP"),
                recorder.events);
    }

    @Test
    public void playsEachKindOfSource() throws IOException {
        final FileDescriptor fd = new FileDescriptor();
        final IMediaDataSource dataSource = new IMediaDataSource() {
            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) {
                return -1;
            }

            @Override
            public long getSize() {
                return 0;
            }

            @Override
            public void close() {
            }
        };
        Uri uri = Uri.parse("file:///video.mp4");
        // The provider returns the same source for every data source, so the descriptor and
        // custom-source kinds, which have no path, still prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> video);
        // Kinds 0 to 4 are a Uri, a Uri with null headers, a path with null headers, a file
        // descriptor and an IMediaDataSource.
        for (int kind = 0; kind < 5; kind++) {
            Media.Recorder events = new Media.Recorder();
            UMediaPlayer player = new UMediaPlayer(context);
            player.setOnPlayerStateListener(events);
            switch (kind) {
            case 0: player.setDataSource(context, uri); break;
            case 1: player.setDataSource(context, uri, null); break;
            case 2: player.setDataSource("/video.mp4", null); break;
            case 3: player.setDataSource(fd); break;
            default: player.setDataSource(dataSource); break;
            }
            player.prepareAsync();
            Media.waitFor(() -> events.events.contains("PREPARED"));
        }
    }

    @Test
    public void startOnPreparedOffAndLiveSeeksIgnored() {
        UMediaProfile profile = profile("start-on-prepared", 0);
        profile.setInteger("live-streaming", 1);
        UMediaPlayer player = play(profile, "/video.mp4");
        Media.waitFor(() -> recorder.events.contains("PREPARED"));
        // 100 ms after PREPARED there is still no START, because start-on-prepared is 0.
        Media.step(100);
        assertFalse(recorder.events.contains("START"));
        player.start();
        // On a live profile the seek is ignored. No SEEK_END follows, and the position stays below
        // 5000 ms.
        player.seekTo(5000);
        Media.step(100);
        assertFalse(recorder.events.contains("SEEK_END"));
        assertTrue(player.getCurrentPosition() < 5000);
    }

    @Test
    public void resetKeepsListenersAndReleaseDropsThem() throws InterruptedException {
        UMediaPlayer player = play(new UMediaProfile(), "/video.mp4");
        Media.waitFor(() -> recorder.events.contains("START"));
        // After reset, the same listener records a second START, so reset keeps listeners.
        player.reset();
        player.setDataSource("/video.mp4");
        player.prepareAsync();
        Media.waitFor(() -> Collections.frequency(recorder.events, "START") == 2);
        player.release();
        recorder.events.clear();
        // After release, start produces no event and the player is not playing.
        player.start();
        assertTrue(recorder.events.isEmpty());
        assertFalse(player.isPlaying());
        // The private work thread is read by reflection, and it must end within a second of
        // release.
        HandlerThread workThread = ReflectionHelpers.getField(player, "workThread");
        workThread.join(1000);
        assertFalse(workThread.isAlive());
    }

    @Test
    public void errorsReachStateAndErrorListenersByKind() {
        final List<String> clientErrors = new ArrayList<>();
        UMediaPlayer.OnErrorListener errorListener = (mp, what, extra) -> clientErrors.add(what + "," + extra);
        // The missing source fails as soon as prepareAsync is called. IOERROR is already recorded
        // without waiting, and the client error listener is not called.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/missing.mp4"), new IOException("no such file"));
        UMediaPlayer missing = new UMediaPlayer(context);
        missing.setOnErrorListener(errorListener);
        missing.setOnPlayerStateListener(recorder);
        missing.setDataSource("/missing.mp4");
        missing.prepareAsync();
        assertEquals(List.of("PREPARING", "IOERROR"), recorder.events);
        assertTrue(clientErrors.isEmpty());

        // A platform error at 500 ms with codes 1 and 2 reaches the state listener as UNKNOWN and
        // the client error listener as "1,2". The error listener is attached after prepareAsync
        // and still hears it.
        video.scheduleErrorAtOffset(500, 1, 2);
        UMediaPlayer player = play(new UMediaProfile(), "/video.mp4");
        player.setOnErrorListener(errorListener);
        Media.waitFor(() -> recorder.events.contains("UNKNOWN"));
        assertEquals(List.of("1,2"), clientErrors);
    }

    @Test
    public void reportsBufferingAndVideoSize() {
        // A 200 ms underrun at 500 ms produces BUFFERING_START and BUFFERING_END, and info codes
        // 701 and 702 for the client.
        video.scheduleBufferUnderrunAtOffset(500, 200);
        Media.videoSizeAt(video, 100, 1920, 1080);
        // The buffering update is sent through the platform player's private listener field, with
        // 40 percent.
        video.scheduleEventAtOffset(300, (mp, smp) -> ReflectionHelpers.<MediaPlayer.OnBufferingUpdateListener>getField(
                mp, "mOnBufferingUpdateListener").onBufferingUpdate(mp, 40));
        final List<String> client = new ArrayList<>();
        UMediaPlayer player = play(new UMediaProfile(), "/video.mp4");
        // The platform player reports no sample aspect ratio, and the client receives 1:1.
        player.setOnVideoSizeChangedListener((mp, w, h, sarNum, sarDen) -> client.add(w + "x" + h + " " + sarNum + ":" + sarDen));
        player.setOnBufferingUpdateListener((mp, percent) -> client.add(percent + "%"));
        player.setOnInfoListener((mp, what, extra) -> client.add("info " + what));
        Media.waitFor(() -> recorder.events.contains("BUFFERING_END"));
        // The simulated platform player may run an event at an offset twice.
        assertEquals(List.of("PREPARING", "PREPARED", "START", "VIDEO_SIZE_CHANGED", "BUFFERING_UPDATE",
                "BUFFERING_START", "BUFFERING_END"), recorder.events.stream().distinct().collect(Collectors.toList()));
        assertEquals(List.of("1920x1080 1:1", "40%", "info 701", "info 702"), client.stream().distinct().collect(Collectors.toList()));
    }

    @Test
    public void singleSlotHookReplacesTheLastAndIsAskedBeforeHttpOpens() {
        final List<String> asked = new ArrayList<>();
        String url = "http://media.test/video.mp4";
        Media.register(url, 1000);
        UMediaPlayer player = new UMediaPlayer(context);
        // The second listener replaces the first, so only one entry appears. It is asked during
        // prepareAsync, before the assertion, with the URL in its arguments.
        player.setOnNativeInvokeListener((what, args) -> asked.add("replaced"));
        player.setOnNativeInvokeListener((what, args) -> asked.add(what + " " + args.getString("url")));
        player.setDataSource(url);
        player.prepareAsync();
        assertEquals(List.of(UMediaPlayer.OnNativeInvokeListener.CTRL_WILL_HTTP_OPEN + " " + url), asked);
    }

    @Test
    public void prepareTimeoutFiresForASourceThatNeverPrepares() {
        // A prepare delay of -1 keeps this source from ever finishing its prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/stalled.mp4"), new ShadowMediaPlayer.MediaInfo(1000, -1));
        // A reset while the prepare is pending ends its watch.
        UMediaPlayer reset = play(new UMediaProfile(), "/stalled.mp4");
        Media.step(20);
        reset.reset();
        for (int i = 0; i < 20; i++) {
            Media.step(10);
        }
        assertFalse(recorder.events.contains("PREPARE_TIMEOUT"));

        // A caller that gives up on the timeout releases the player; later listeners still hear it.
        UMediaPlayer player = new UMediaPlayer(context, profile("prepare-timeout", 50));
        player.setOnPlayerStateListener(new Media.Recorder() {
            @Override
            public void onPlayerError(Error error, int extra0, Object extra1) {
                player.release();
            }
        });
        // recorder is registered after the listener that releases the player, so this checks that
        // dispatch continues past the release.
        player.setOnPlayerStateListener(recorder);
        player.setDataSource("/stalled.mp4");
        player.prepareAsync();
        Media.waitFor(() -> recorder.events.contains("PREPARE_TIMEOUT"));
    }

    @Test
    public void readFrameTimeoutFiresForAStallWhilePlayingOnly() {
        // An underrun that starts at 200 ms and lasts 3000 ms far outlasts the 50 ms read-frame
        // timeout, while the player is still playing.
        video.scheduleBufferUnderrunAtOffset(200, 3000);
        UMediaPlayer player = play(profile("read-frame-timeout", 50), "/video.mp4");
        Media.waitFor(() -> recorder.events.contains("READ_FRAME_TIMEOUT"));
        // Released before the second player so its timer cannot add to this test.
        player.release();

        Media.Recorder paused = new Media.Recorder();
        UMediaPlayer pausing = new UMediaPlayer(context, profile("read-frame-timeout", 50));
        pausing.setOnPlayerStateListener(paused);
        // The info listener pauses at BUFFERING_START. 200 ms later there is still no
        // READ_FRAME_TIMEOUT, so the stall watch runs only while playing.
        pausing.setOnInfoListener((mp, what, extra) -> {
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                mp.pause();
            }
            return true;
        });
        pausing.setDataSource("/video.mp4");
        pausing.prepareAsync();
        Media.waitFor(() -> paused.events.contains("PAUSE"));
        for (int i = 0; i < 20; i++) {
            Media.step(10);
        }
        assertFalse(paused.events.contains("READ_FRAME_TIMEOUT"));
    }
}

package com.selvalio.uvod;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Test helpers: sources registered with Robolectric's simulated platform player, and waiting. */
public final class Media {
    private Media() {
    }

    /** Registers a source of the given length that prepares after 100 ms. */
    public static ShadowMediaPlayer.MediaInfo register(String path, int duration) {
        // The second argument is the preparation delay in ms, so the source prepares after 100 ms.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(duration, 100);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), info);
        return info;
    }

    /** At the offset, the platform player reports a video size through its own listener. */
    public static void videoSizeAt(ShadowMediaPlayer.MediaInfo info, int offset, int width, int height) {
        // Reflection reaches the platform player's private listener field, because the simulated
        // player offers no call to raise a video size event.
        info.scheduleEventAtOffset(offset, (mp, smp) -> ReflectionHelpers.<MediaPlayer.OnVideoSizeChangedListener>getField(
                mp, "mOnVideoSizeChangedListener").onVideoSizeChanged(mp, width, height));
    }

    /** Advances the simulated clock and real time together until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Up to 400 steps of 10 ms, about 4 s, are tried before the assertion fails.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            step(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void step(int ms) {
        try {
            // Real time passes as well, because UMediaPlayer does work on its own thread, which
            // the simulated clock does not advance.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Records every state listener event as text, such as "PREPARED" or "IOERROR". */
    public static class Recorder implements UPlayerStateListener {
        /**
         * Events arrive from the player's work thread while the test reads them on the main
         * thread.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onPlayerStateChanged(State state, int extra0, Object extra1) {
            events.add(state.name());
        }

        @Override
        public void onPlayerInfo(Info info, int extra0, Object extra1) {
            events.add(info.name());
        }

        @Override
        public void onPlayerError(Error error, int extra0, Object extra1) {
            events.add(error.name());
        }
    }
}

/*
 * Drives UVideoView on Robolectric's ShadowMediaPlayer. It covers playback and seek position
 * across a rebuild, rejection of bad sources, activity pause and resume, handing the player to
 * PlayerService, aspect-ratio sizing, switching the render view, the HUD and media-info dialog, a
 * caller's IMediaController, and track calls. setUp gives each test a fresh Activity and view,
 * with every data source answering with the video MediaInfo. Tests block on event names gathered
 * by the recorder.
 */
package com.selvalio.uvod.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selvalio.uvod.IMediaController;
import com.selvalio.uvod.Media;
import com.selvalio.uvod.UMediaProfile;
import com.selvalio.uvod.internal.PlayerService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class UVideoViewTest {
    private Activity activity;
    private ShadowMediaPlayer.MediaInfo video;
    private UVideoView view;
    /**
     * This is the listener the view reports state events to; tests clear it and then wait for
     * names such as START or SEEK_END.
     */
    private final Media.Recorder recorder = new Media.Recorder();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // MediaInfo takes a duration of 10000 ms, which getDuration later returns, and a
        // preparation delay of 100 ms.
        video = new ShadowMediaPlayer.MediaInfo(10000, 100);
        // The lambda reads the field on every open, so a test that reassigns video before playing
        // changes what the player sees.
        ShadowMediaPlayer.setMediaInfoProvider(source -> video);
        view = new UVideoView(activity);
        view.setOnPlayerStateListener(recorder);
    }

    /**
     * The view is attached before a path is set, and the method returns only once playback has
     * reported START.
     */
    private void playAttached() {
        activity.setContentView(view);
        view.setVideoPath("/video.mp4");
        Media.waitFor(() -> recorder.events.contains("START"));
    }

    /**
     * The render view is the first child of the view's first child. It is null when rendering is
     * off.
     */
    private View renderView() {
        ViewGroup player = (ViewGroup) view.getChildAt(0);
        return player.getChildCount() == 0 ? null : player.getChildAt(0);
    }

    @Test
    public void playsAPathAndKeepsThePositionAcrossARebuild() {
        playAttached();
        assertTrue(view.isInPlaybackState());
        assertTrue(view.isPlaying());
        assertEquals(10000, view.getDuration());
        view.seekTo(3000);
        Media.waitFor(() -> recorder.events.contains("SEEK_END"));
        view.pause();
        assertFalse(view.isPlaying());
        assertTrue(view.getCurrentPosition() >= 3000);

        // Events are cleared so the wait below matches only the SEEK_END from the rebuild.
        recorder.events.clear();
        // Setting the same path as a URI rebuilds the player and leaves the view out of playback
        // state, yet playback resumes at the saved 3000 ms through a seek.
        view.setVideoURI(Uri.parse("/video.mp4"));
        assertFalse(view.isInPlaybackState());
        Media.waitFor(() -> recorder.events.contains("SEEK_END"));
        assertTrue(view.getCurrentPosition() >= 3000);
        assertTrue(view.isPlaying());

        // Another source starts from its beginning.
        recorder.events.clear();
        // A different path does not reuse the saved position. The 100 ms step gives a stray seek
        // time to show up before the check.
        view.setVideoPath("/other.mp4");
        Media.waitFor(() -> recorder.events.contains("START"));
        Media.step(100);
        assertFalse(recorder.events.contains("SEEK_END"));
        assertTrue(view.getCurrentPosition() < 3000);
    }

    @Test
    public void rejectsAnEmptySourceAndReportsOneThatFailsToOpen() {
        // An empty path and a null URI each throw IllegalArgumentException. The AssertionError
        // runs only if no exception is thrown.
        try {
            view.setVideoPath("");
            throw new AssertionError();
        } catch (IllegalArgumentException expected) {
        }
        try {
            view.setVideoURI(null);
            throw new AssertionError();
        } catch (IllegalArgumentException expected) {
        }
        // This makes opening that URI throw IOException. The view reports IOERROR at once, so the
        // check needs no wait.
        ShadowMediaPlayer.addException(DataSource.toDataSource(activity, Uri.parse("/missing.mp4")), new IOException("missing"));
        view.setVideoPath("/missing.mp4");
        assertTrue(recorder.events.contains("IOERROR"));
        assertFalse(view.isInPlaybackState());
        view.onDestroy();
    }

    @Test
    public void pausesAndResumesWithTheActivity() {
        playAttached();
        // Without background play, onPause stops playback and leaves PlayerService with no player.
        view.onPause();
        assertFalse(view.isPlaying());
        assertNull(PlayerService.getPlayer());
        view.onResume();
        assertTrue(view.isPlaying());
        view.onDestroy();
        // onDestroy releases the view's internal player.
        assertNull(view.getInernalMediaPlayer());
    }

    @Test
    public void backgroundPlayHandsThePlayerToTheService() {
        UMediaProfile profile = new UMediaProfile();
        // With background play on, starting playback starts PlayerService. onPause then keeps
        // playing and hands the same player to the service, and onDestroy clears both references.
        profile.setInteger(UMediaProfile.KEY_ENABLE_BACKGROUND_PLAY, 1);
        view.setMediaPorfile(profile);
        playAttached();
        assertEquals(PlayerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        view.onPause();
        assertTrue(view.isPlaying());
        assertEquals(view.getInernalMediaPlayer(), PlayerService.getPlayer());
        view.onDestroy();
        assertNull(PlayerService.getPlayer());
        assertNull(view.getInernalMediaPlayer());
    }

    @Test
    public void sizesTheRenderViewByAspectRatio() {
        Media.videoSizeAt(video, 1, 1600, 900);
        view.setVideoPath("/video.mp4");
        // Both measure specs are EXACTLY 2000, so the parent is a 2000 by 2000 square for a 1600
        // by 900 video.
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 2000, 2000);
        Media.waitFor(() -> recorder.events.contains("VIDEO_SIZE_CHANGED"));
        // Expected sizes by ratio index. Fit parent: 2000 by 2000*900/1600 = 1125. Fill parent:
        // 2000*1600/900 ≈ 3555.6, which rounds to 3556, by 2000. Wrap keeps 1600 by 900. Index 3
        // gives MATCH_PARENT (-1) on both sides. 16:9 gives 2000 by 1125 and 4:3 gives 2000 by
        // 1500.
        String[] expected = {"2000x1125", "3556x2000", "1600x900", "-1x-1", "2000x1125", "2000x1500"};
        for (int ratio = 0; ratio < expected.length; ratio++) {
            assertEquals(ratio, view.applyAspectRatio(ratio));
            ViewGroup.LayoutParams lp = renderView().getLayoutParams();
            assertEquals(expected[ratio], lp.width + "x" + lp.height);
        }
        // The last applied index was the final one, so toggling wraps back to fit parent.
        assertEquals(UVideoView.VIDEO_RATIO_FIT_PARENT, view.toggleAspectRatio());
        assertEquals("4:3 fit parent", UVideoView.getAspectRatioText(activity, UVideoView.VIDEO_RATIO_4_3_FIT_PARENT));
    }

    @Test
    public void swapsTheRender() {
        view.setVideoPath("/video.mp4");
        assertTrue(renderView() instanceof SurfaceView);
        // toggleRender cycles from 1 (SurfaceView) to 2 (TextureView) to 0 (no render view).
        assertEquals(2, view.toggleRender());
        assertTrue(renderView() instanceof TextureView);
        assertEquals(0, view.toggleRender());
        assertNull(renderView());
        view.setRender(1);
        assertTrue(renderView() instanceof SurfaceView);
        assertEquals("TextureView", UVideoView.getRenderText(activity, 2));
        assertEquals("AndroidMediaPlayer", UVideoView.getPlayerText(activity, 1));
    }

    @Test
    public void fillsTheHudAndShowsMediaInfo() {
        TableLayout hud = new TableLayout(activity);
        view.setHudView(hud);
        playAttached();
        Media.step(500);
        // Half a second after START the HUD holds eight rows: the first is the decoder row and the
        // eighth gives the load cost in whole milliseconds.
        assertEquals(8, hud.getChildCount());
        TableRow decoder = (TableRow) hud.getChildAt(0);
        assertEquals("vdec", ((TextView) decoder.getChildAt(0)).getText().toString());
        assertEquals("avcodec", ((TextView) decoder.getChildAt(1)).getText().toString());
        String loadCost = ((TextView) ((TableRow) hud.getChildAt(7)).getChildAt(1)).getText().toString();
        assertTrue(loadCost, loadCost.matches("\\d+ ms"));

        view.showMediaInfo();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        // The dialog text starts with the player line, and the 10000 ms duration is shown as
        // 00:10.
        assertTrue(message, message.startsWith("Player: IjkMediaPlayer\n") && message.contains("Length: 00:10"));
    }

    /**
     * Records each call in order. show(int) ignores its timeout and calls show(), and showing
     * tracks the last show or hide. The stored MediaPlayerControl lets the test drive playback as
     * a controller would.
     */
    private static class Controller implements IMediaController {
        final List<String> calls = new ArrayList<>();
        MediaController.MediaPlayerControl player;
        boolean showing;

        @Override
        public void setMediaPlayer(MediaController.MediaPlayerControl player) {
            this.player = player;
        }

        @Override
        public void setAnchorView(View view) {
        }

        @Override
        public boolean isShowing() {
            return showing;
        }

        @Override
        public void showOnce(View view) {
        }

        @Override
        public void show(int timeout) {
            show();
        }

        @Override
        public void show() {
            showing = true;
            calls.add("show");
        }

        @Override
        public void hide() {
            showing = false;
            calls.add("hide");
        }

        @Override
        public void setEnabled(boolean enabled) {
            calls.add("enabled " + enabled);
        }
    }

    @Test
    public void drivesACallersController() {
        // The 1000 ms clip lets COMPLETED arrive quickly. It takes effect because the provider
        // reads the field when the view opens.
        video = new ShadowMediaPlayer.MediaInfo(1000, 100);
        Controller controller = new Controller();
        view.setMediaController(controller);
        playAttached();
        // On start the controller is disabled, enabled once prepared, then shown.
        assertEquals(List.of("enabled false", "enabled true", "show"), controller.calls);
        View player = view.getChildAt(0);
        // The controller is showing, so the first tap hides it and the second shows it again.
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(List.of("enabled false", "enabled true", "show", "hide", "show"), controller.calls);
        // Pausing through the controller pauses the view itself.
        controller.player.pause();
        assertFalse(view.isPlaying());
        assertTrue(controller.player.canSeekForward());
        controller.player.start();
        Media.waitFor(() -> recorder.events.contains("COMPLETED"));
        // Completion hides the controller.
        assertEquals("hide", controller.calls.get(controller.calls.size() - 1));
    }

    @Test
    public void passesTrackCallsToThePlayerAndReleaseClearsSettings() {
        UMediaProfile profile = new UMediaProfile();
        profile.setInteger(UMediaProfile.KEY_MEDIACODEC, 0);
        view.setMediaPorfile(profile);
        playAttached();
        // The player reports no tracks, so the array is empty and the selected track is -1.
        // Selecting and deselecting index 0 must still not throw.
        assertEquals(0, view.getTrackInfo().length);
        assertEquals(-1, view.getSelectedTrack(1));
        view.selectTrack(0);
        view.deselectTrack(0);
        // release(true) drops the track info and empties the profile the caller passed in, so that
        // object no longer holds its settings.
        view.release(true);
        assertNull(view.getTrackInfo());
        assertTrue(profile.getMap().isEmpty());
    }
}

/*
 * Tests how ReportManager and ReportParams build playback reports. A prepare on UMediaPlayer sends
 * exactly one report to a local ReportServer, with fields taken from the URL, the profile and the
 * app. Stream type is derived from the URL, and network type from the active network, which
 * Robolectric's shadow sets. Host and path fall back to defaults, and the query string follows
 * fixed rules for skipping and writing fields.
 */
package com.selvalio.uvod.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.selvalio.uvod.Media;
import com.selvalio.uvod.UMediaPlayer;
import com.selvalio.uvod.UMediaProfile;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import reportserver.ReportServer;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * This is the Robolectric application, used for the package name and the ConnectivityManager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachPrepareSendsOnePlaybackReport() throws Exception {
        // The URL's query part should appear in vurl but not in vid, which holds only the path.
        String url = "http://media.test/movies/video.mp4?token=a&expires=1";
        Media.register(url, 10000);
        // The server listens on port 8080, and the finally block stops it so later tests can bind
        // the same port again.
        ReportServer server = new ReportServer(8080);
        try {
            UMediaProfile profile = new UMediaProfile();
            profile.setInteger("player-name", 1);
            UMediaPlayer player = new UMediaPlayer(context, profile);
            player.setDataSource(url);
            player.prepareAsync();
            Media.waitFor(() -> server.getReports().size() == 1);
            Map<String, String> report = server.getReports().get(0);
            assertEquals("/movies/video.mp4", report.get("vid"));
            assertEquals("media.test", report.get("host"));
            assertEquals("1", report.get("step"));
            // format 1 is the same code getStreamType gives for an .mp4 URL below.
            assertEquals("1", report.get("format"));
            assertEquals("UVod-1.5.1", report.get("version"));
            assertEquals(context.getPackageName(), report.get("loc"));
            assertEquals(url, report.get("vurl"));
            assertEquals("2", report.get("pla"));
            // The expected value comes from the same method, so this check holds on whatever
            // network the test runs.
            assertEquals(String.valueOf(ReportManager.getNetworkType(context)), report.get("network"));
            // After another 100 ms there is still one report, so a single prepare sends no second
            // report.
            Media.step(100);
            assertEquals(1, server.getReports().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void sendReportFailsWithoutParamsOrServer() {
        // No ReportServer runs in this test, so even a fresh ReportParams fails to send.
        assertFalse(ReportManager.getInstance().sendReport(null));
        assertFalse(ReportManager.getInstance().sendReport(new ReportParams()));
    }

    @Test
    public void streamTypeFollowsTheSource() {
        // The extension match ignores case. An unknown extension and null both give 0.
        assertEquals(1, ReportManager.getStreamType("http://h/a/video.MP4"));
        assertEquals(2, ReportManager.getStreamType("http://h/live/stream.flv"));
        assertEquals(3, ReportManager.getStreamType("rtmp://h/live/stream"));
        assertEquals(4, ReportManager.getStreamType("http://h/live/index.m3u8"));
        assertEquals(0, ReportManager.getStreamType("http://h/a/video.mkv"));
        assertEquals(0, ReportManager.getStreamType(null));
    }

    /**
     * A negative type removes the active network. Any other value installs a connected NetworkInfo
     * with the given type and subtype, and then ReportManager is asked for its code.
     */
    private int networkType(int type, int subtype) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        return ReportManager.getNetworkType(context);
    }

    @Test
    public void networkTypeFollowsTheActiveNetwork() {
        assertEquals(1, networkType(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(6, networkType(ConnectivityManager.TYPE_ETHERNET, 0));
        assertEquals(4, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(5, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(2, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EVDO_A));
        assertEquals(3, networkType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_CDMA));
        // With no active network the code is 0.
        assertEquals(0, networkType(-1, 0));
    }

    @Test
    public void hostAndPathFallBackToUnknown() {
        ReportManager manager = ReportManager.getInstance();
        assertEquals("h.test", manager.getHost2("http://h.test/a.mp4"));
        // An empty string gives "unknown", but a path with no scheme gives null, so callers must
        // handle both results.
        assertEquals("unknown", manager.getHost2(""));
        assertNull(manager.getHost2("/local/a.mp4"));
        assertEquals("/a.mp4", ReportManager.getPath2("http://h.test/a.mp4"));
        assertEquals("unknown", ReportManager.getPath2(null));
    }

    @Test
    public void queryStringSkipsEmptyTextAndAlwaysWritesTheRest() {
        // Empty text fields are left out. step and format are always written, and pla, network, bi
        // and bt are written as the text null when unset. Every pair, including the last, ends
        // with &.
        assertEquals("step=0&pla=null&format=0&network=null&bi=null&bt=null&", new ReportParams().toQueryString());
        // The empty host is skipped, and the slash in the video id is percent-encoded as %2F.
        String query = new ReportParams().setVideoId("/a.mp4").setHost("").setPlatform("2")
                .setMetrics(3, "1", "", null, "0", "5").toQueryString();
        assertEquals("vid=%2Fa.mp4&step=3&pla=2&format=0&network=null&val=1&bi=0&bt=5&", query);
    }
}

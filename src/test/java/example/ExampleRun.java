/*
 * Runs ExampleActivity end to end under Robolectric. It registers the test path with Media, starts
 * a local report server on port 8080 and builds the activity with that path. It then steps Media,
 * pauses and resumes the activity, prints every HUD row, steps again and finally tears everything
 * down.
 */
package example;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selvalio.uvod.Media;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import reportserver.ReportServer;

/**
 * Runs ExampleActivity under Robolectric on a source registered with the simulated platform
 * player, with the report server stand-in: mvn -B test -Dtest=ExampleRun
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    private static final String PATH = "http://media.test/movies/sample.mp4";

    @Test
    public void run() throws Exception {
        // Routes android.util.Log output, including the activity's state, info and error lines, to
        // standard output.
        ShadowLog.stream = System.out;
        Media.register(PATH, 2000);
        ReportServer server = new ReportServer(8080);
        try {
            ActivityController<ExampleActivity> activity = Robolectric.buildActivity(ExampleActivity.class,
                    new Intent().putExtra(ExampleActivity.EXTRA_PATH, PATH)).setup();
            // Blocks until exactly one report has reached the server before any Media steps are
            // taken.
            Media.waitFor(() -> server.getReports().size() == 1);
            for (int i = 0; i < 50; i++) {
                Media.step(10);
            }
            // Pausing and resuming here makes the view's onPause and onResume run after playback
            // has been stepped 50 times.
            activity.pause().resume();
            // The content frame's first child is the LinearLayout built in onCreate. Its child 1
            // is the HUD because the video view was added first.
            ViewGroup layout = (ViewGroup) ((ViewGroup) activity.get().findViewById(android.R.id.content)).getChildAt(0);
            TableLayout hud = (TableLayout) layout.getChildAt(1);
            for (int i = 0; i < hud.getChildCount(); i++) {
                TableRow row = (TableRow) hud.getChildAt(i);
                // Each row is cast to two TextViews, label then value. A row with any other shape
                // makes the cast throw ClassCastException.
                System.out.println("HUD " + ((TextView) row.getChildAt(0)).getText() + ": " + ((TextView) row.getChildAt(1)).getText());
            }
            for (int i = 0; i < 200; i++) {
                Media.step(10);
            }
            activity.pause().stop().destroy();
        } finally {
            // Stopping in finally frees port 8080 even when the activity or a wait fails.
            server.stop();
        }
    }
}

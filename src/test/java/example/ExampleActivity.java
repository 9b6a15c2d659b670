/*
 * Builds, in code, a vertical layout with a UVideoView above a TableLayout that serves as its HUD.
 * It then configures the view with a profile, the HUD, a controller and a listener that logs every
 * player callback, and plays the path from the launching intent. The view receives the activity's
 * pause, resume and destroy events after the platform has handled them.
 */
package example;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TableLayout;

import com.selvalio.uvod.IMediaController;
import com.selvalio.uvod.UMediaProfile;
import com.selvalio.uvod.UPlayerStateListener;
import com.selvalio.uvod.widget.UVideoView;

/**
 * A caller's activity: one UVideoView with a profile, a HUD table and a controller, playing the
 * path it is given and following the activity's lifecycle.
 */
public class ExampleActivity extends Activity {
    public static final String EXTRA_PATH = "path";
    private static final String TAG = "Example";

    private UVideoView videoView;

    /** The parts the library leaves to its caller: a controller (the platform's, plus showOnce). */
    static class Controller extends MediaController implements IMediaController {
        Controller(Context context) {
            super(context);
        }

        @Override
        public void showOnce(View view) {
            // The view argument is ignored; this only shows the platform controller with its
            // default timeout.
            show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        videoView = new UVideoView(this);
        TableLayout hud = new TableLayout(this);
        // A height of 0 with weight 1 gives the video view all the vertical space the HUD table
        // leaves. The HUD is added second, so it sits below the video, and ExampleRun reads it as
        // child 1.
        layout.addView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(hud);
        setContentView(layout);

        UMediaProfile profile = new UMediaProfile();
        // A fresh profile gets a single integer setting, KEY_RENDER_TEXTURE = 1, and the next line
        // hands it to the view.
        profile.setInteger(UMediaProfile.KEY_RENDER_TEXTURE, 1);
        videoView.setMediaPorfile(profile);
        videoView.setHudView(hud);
        videoView.setMediaController(new Controller(this));
        // The listener only logs. State and info lines print extra1 and error lines print extra0,
        // so an error's object detail never reaches the log.
        videoView.setOnPlayerStateListener(new UPlayerStateListener() {
            @Override
            public void onPlayerStateChanged(State state, int extra0, Object extra1) {
                Log.i(TAG, "state " + state + " " + extra1);
            }

            @Override
            public void onPlayerInfo(Info info, int extra0, Object extra1) {
                Log.i(TAG, "info " + info + " " + extra1);
            }

            @Override
            public void onPlayerError(Error error, int extra0, Object extra1) {
                Log.i(TAG, "error " + error + " " + extra0);
            }
        });
        // The path is read from the EXTRA_PATH extra that ExampleRun puts on the intent. It is set
        // last, after the profile, HUD, controller and listener are all in place.
        videoView.setVideoPath(getIntent().getStringExtra(EXTRA_PATH));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each lifecycle override runs the platform's handling first and then passes the same
        // event to the view.
        videoView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.onDestroy();
    }
}

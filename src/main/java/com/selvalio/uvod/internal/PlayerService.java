/*
 * A started, non-bindable Service that holds one process-wide UMediaPlayer in a static field.
 * setPlayer swaps in a new player, stopping and releasing the previous one first, and getPlayer
 * hands the current one back.
 */
package com.selvalio.uvod.internal;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.selvalio.uvod.UMediaPlayer;

public class PlayerService extends Service {

    private static UMediaPlayer player = null;

    public static Intent createIntent(Context context) {
        return new Intent(context, PlayerService.class);
    }

    public static void start(Context context) {
        context.startService(createIntent(context));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void setPlayer(UMediaPlayer newPlayer) {

        // Passing the current instance again does nothing, so it is not released; passing null
        // releases the old player and leaves none.
        if (player != null && player != newPlayer) {
            if (player.isPlaying())
                player.stop();
            player.release();
            player = null;
        }

        player = newPlayer;
    }

    public static UMediaPlayer getPlayer() {
        return player;
    }
}

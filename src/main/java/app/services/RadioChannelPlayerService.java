/*
 * A started service that owns one MediaPlayer for its whole life. Each start command reads the
 * last played channel URL from AppSettings, resets the player and prepares the stream
 * asynchronously; the prepared callback then starts playback. With no URL, or when setup fails,
 * the service stops itself for that start. onDestroy releases the player, which cannot be used
 * after that.
 */
package app.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import app.App;
import app.utils.AppSettings;

/** Plays the stream of a radio channel. */
public class RadioChannelPlayerService extends Service {

    /**
     * Created along with the service object, on the main thread, so the player's callbacks come
     * through the main looper.
     */
    private final MediaPlayer player = new MediaPlayer();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    /** Plays the last played channel again; with none, the service stops itself. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String url = AppSettings.getLastPlayedChannelUrl(this);
        if (url == null) {
            // stopSelf(int) stops the service only if no later start has arrived since this
            // startId.
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        try {
            // reset returns the player to the idle state. setDataSource throws
            // IllegalStateException in any other state, so a second start while a stream plays
            // needs this reset.
            player.reset();
            player.setDataSource(url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Returns at once and onPrepared runs later, so this method never waits on the
            // network.
            player.prepareAsync();
        } catch (Throwable t) {
            App.newGo("RadioChannelPlayerService").e(t);
            // A bad URL or a failed setDataSource ends here, and the service stops unless a newer
            // start has come in.
            stopSelf(startId);
        }
        // Not sticky: if the system kills the process, the service is not recreated on its own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }

    public static final class IntentBuilder {

        private final Context context;

        private IntentBuilder(final Context context) {
            this.context = context;
        }

        public static IntentBuilder newLastPlayResumer(final Context context) {
            return new IntentBuilder(context);
        }

        public void start() {
            context.startService(new Intent(context, RadioChannelPlayerService.class));
        }
    }
}

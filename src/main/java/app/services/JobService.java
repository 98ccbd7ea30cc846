/*
 * Handles intents one at a time on an IntentService worker thread, so the network fetch never runs
 * on the main thread. The intent's action string picks the job: the ad-settings constant fetches
 * the server's ad-settings JSON and caches it with the fetch time, and any other action is read as
 * the name of a GoogleAnalytics.Action to send. IntentBuilder makes these explicit intents, either
 * started at once or wrapped in a PendingIntent for later delivery.
 */
package app.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.App;
import app.utils.AppSettings;
import app.utils.Constants;
import app.utils.GoogleAnalytics;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/** Runs the app's background jobs: analytics events and the ad settings update. */
public class JobService extends IntentService {

    /**
     * Must differ from every GoogleAnalytics.Action name, because onHandleIntent checks for it
     * before it reads the action as an enum name.
     */
    private static final String ACTION_UPDATE_AD_SETTINGS = "UPDATE_AD_SETTINGS";

    public JobService() {
        // IntentService uses this name for its worker thread.
        super("JobService");
    }

    /** The intent's action is the ad settings update or the analytics action to send. */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (ACTION_UPDATE_AD_SETTINGS.equals(intent.getAction()))
            updateAdSettings();
        else
            GoogleAnalytics.Action.valueOf(intent.getAction()).sendEvent(this);
    }

    /** A failed fetch leaves the cached settings and their time as they were. */
    private void updateAdSettings() {
        // The server's Uri is turned into a java.net.URL, and try-with-resources closes the stream
        // even when the read fails.
        try (InputStream in = new URL(RadioWebService.ServerFactory.getServer(this)
                .getUrlOfAdSettings().toString()).openStream()) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // body as one token. An empty body makes next() throw, and the catch below absorbs it,
            // so the cache is left as it was.
            AppSettings.Ads.setSettings(this,
                    new Scanner(in, Constants.UTF8).useDelimiter("\\A").next(),
                    System.currentTimeMillis());
        } catch (Throwable t) {
            // Any failure, whether network or read, ends here, and the service goes on to its next
            // intent.
            App.newGo("JobService").e(t);
        }
    }

    public static final class IntentBuilder {

        private final Context context;
        private final Intent intent;

        private IntentBuilder(final Context context, final String action) {
            this.context = context;
            // The action carries the job, the data is null, and the component is always
            // JobService.
            intent = new Intent(action, null, context, JobService.class);
        }

        public static IntentBuilder newAnalyticsEventSender(final Context context,
                                                            final GoogleAnalytics.Action action) {
            return new IntentBuilder(context, action.name());
        }

        public static IntentBuilder newAdSettingsUpdater(final Context context) {
            return new IntentBuilder(context, ACTION_UPDATE_AD_SETTINGS);
        }

        /**
         * PendingIntents are matched on action, component and request code, so an analytics intent
         * and the ad-settings intent never stand for the same PendingIntent, even with equal
         * request codes.
         */
        public PendingIntent buildPendingIntent(final int requestCode, final int flags) {
            return PendingIntent.getService(context, requestCode, intent, flags);
        }

        public void start() {
            context.startService(intent);
        }
    }
}

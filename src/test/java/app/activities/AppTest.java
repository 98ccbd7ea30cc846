/*
 * Drives the app through Robolectric. Each test starts MainActivity with a full setup, then drains
 * the services that start asked for: JobService intents run inline on the test thread, and the
 * other intents are handed back. GoogleAnalytics, AppTracker, MobileAds and the other library
 * classes keep what they were given in static fields, which the tests read; takeSentEvents also
 * clears HITS. Preferences written through AppSettings last from one start to the next within a
 * test, so the order of starts decides the app start count and the cached ad settings.
 */
package app.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;

import app.App;
import app.BuildConfig;
import app.R;
import app.ads.AdMob;
import app.services.JobService;
import app.services.RadioChannelPlayerService;
import app.utils.AppSettings;

import com.apptracker.android.listener.AppModuleListener;
import com.apptracker.android.track.AppTracker;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;

import dik.arch.Da;
import dlessa.android.ads.RewardedVideoEventListener;
import dlessa.android.leadbolt.Leadbolt;

import haibison.android.fad7.ActivityWithFragments;
import haibison.android.fad7.Fad7;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The Application that Robolectric created for this test, cast to App so the tests can call
     * its onCreate and its static listener methods.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    /**
     * Used to show that starting a subclass of MainActivity sends no start events.
     */
    public static class SubActivity extends MainActivity {
    }

    private static MainActivity start() {
        // setup() runs create, start, postCreate, resume and visible, so every start job of the
        // activity has run before this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the started JobService intents; returns the other started services. */
    private List<Intent> runStartedServices() {
        final List<Intent> others = new ArrayList<>();
        // getNextStartedService removes the intent it returns and gives null once none are left.
        // handleIntent calls onHandleIntent directly, so a JobService's fetch or analytics hit is
        // finished before the loop goes on.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
            if (intent.getComponent().getClassName().equals(JobService.class.getName()))
                Robolectric.buildIntentService(JobService.class, intent).create().handleIntent();
            else
                others.add(intent);
        return others;
    }

    private static String takeSentEvents() {
        // An empty HITS prints as "[]". Map key order is not fixed, so tests check single
        // parameters with contains.
        final String hits = GoogleAnalytics.HITS.toString();
        GoogleAnalytics.HITS.clear();
        return hits;
    }

    private void setInstallAge(final long age) {
        // Sets the package's first install time to this long before now; the tests vary it across
        // the three-day mark.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(BuildConfig.APPLICATION_ID)
                .firstInstallTime = System.currentTimeMillis() - age;
    }

    @Test
    public void onCreateSetsUpTheLibraries() {
        // All three flags are set to true first, so the assertion below shows that onCreate turns
        // them off.
        Da.DEBUG = dlessa.android.ad_mob.AdMob.DEBUG = Leadbolt.DEBUG = true;
        // Supported AdMob with an app id, so onCreate is expected to pass that id to
        // MobileAds.initialize.
        AppSettings.Ads.setSettings(app,
                "{\"ad_mob_supported\": true, \"ad_mob_app_id\": \"ca-app-pub-1~2\"}", 1);
        // Robolectric already called onCreate before the test began; this second call runs after
        // the flags and settings above are in place.
        app.onCreate();

        assertFalse(Da.DEBUG || dlessa.android.ad_mob.AdMob.DEBUG || Leadbolt.DEBUG);
        assertEquals(app.getString(R.string.facebook_sdk__app_id), FacebookSdk.applicationId);
        assertTrue(FacebookSdk.initialized && Fresco.initialized);
        assertSame(app, AppEventsLogger.activatedApp);
        assertEquals("ca-app-pub-1~2", MobileAds.appId);
        assertEquals(app.getString(R.string.leadbolt__api_key), AppTracker.sessionApiKey);
        // AppTracker.startSession copies moduleListener, so the two match only if the listener was
        // set before the session started.
        assertSame(AppTracker.moduleListener, AppTracker.sessionModuleListener);
    }

    @Test
    public void leadboltEventsReachEveryListenerUntilItIsRemoved() {
        final List<String> events = new ArrayList<>();
        final RewardedVideoEventListener interstitial = record("i", events);
        final RewardedVideoEventListener rewarded = record("r", events);
        App.addLeadboltInterstitialEventListener(interstitial);
        App.addLeadboltRewardedVideoEventListener(rewarded);

        final AppModuleListener leadbolt = AppTracker.moduleListener;
        // The location does not select a listener: both listeners receive every event, including
        // the "video" close.
        leadbolt.onModuleLoaded("inapp");
        leadbolt.onModuleFailed("inapp", "no fill", false);
        leadbolt.onModuleClosed("video", true);
        leadbolt.onModuleClosed("inapp", false);
        App.removeLeadboltInterstitialEventListener(interstitial);
        App.removeLeadboltRewardedVideoEventListener(rewarded);
        leadbolt.onModuleLoaded("inapp");

        // Traced: loaded reaches both; the failure reaches both with code 0; the rewarded close
        // gives closed and then rewarded with a null item for "r" only, since "i" logs no reward;
        // the plain close reaches both; the last load, made after removal, reaches neither.
        assertEquals("[i loaded, r loaded, i failed 0, r failed 0, i closed, r closed,"
                + " r rewarded null, i closed, r closed]", events.toString());
    }

    /**
     * Both listeners append to one shared list, so the list also records the order between them.
     */
    private static RewardedVideoEventListener record(final String name, final List<String> events) {
        return new RewardedVideoEventListener() {
            @Override
            public void onLoaded() {
                events.add(name + " loaded");
            }

            @Override
            public void onFailedToLoad(int errorCode) {
                events.add(name + " failed " + errorCode);
            }

            @Override
            public void onClosed() {
                events.add(name + " closed");
            }

            @Override
            public void onRewarded(Object rewardItem) {
                events.add(name + " rewarded " + rewardItem);
            }
        };
    }

    @Test
    public void itHasAToolbarIsPortraitOnNormalScreensAndAsksForPhonePermissions() {
        final MainActivity activity = start();
        assertNotNull(activity.getActionBar());
        // Uses the default qualifiers, which are a normal-size screen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        final PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.PROCESS_OUTGOING_CALLS}, request.requestedPermissions);
        // Both permissions are denied through the request's own code, so ActivityWithFragments'
        // check on that code lets the denial path run. The activity does not finish, so the
        // handler did not ask to finish.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(activity.isFinishing());

        // An explicit false overrides the extra that the plain start above got, and then no action
        // bar is set.
        final Intent intent = new Intent(app, MainActivity.class)
                .putExtra(ActivityWithFragments.EXTRA_USE_TOOLBAR_AS_ACTION_BAR, false);
        assertNull(Robolectric.buildActivity(MainActivity.class, intent).setup().get()
                .getActionBar());

        // A smallest width of 600dp counts as a large screen, which leaves the orientation
        // unlocked.
        RuntimeEnvironment.setQualifiers("sw600dp");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
                start().getRequestedOrientation());
    }

    @Test
    public void backPopsTheChildOfAFad7BeforeItClosesTheScreen() {
        final MainActivity activity = start();
        final Fad7 fad7 = new Fad7();
        // commitNow attaches the fragment synchronously, so its child manager can be used right
        // away.
        activity.getSupportFragmentManager().beginTransaction().add(fad7, "fad7").commitNow();
        fad7.getChildFragmentManager().beginTransaction().add(new Fragment(), "child")
                .addToBackStack(null).commit();
        // commit only schedules the change; this runs it now, so the child exists before back is
        // pressed.
        fad7.getChildFragmentManager().executePendingTransactions();

        activity.onBackPressed();
        // The first back press pops the child's back stack instead of closing the screen.
        assertNull(fad7.getChildFragmentManager().findFragmentByTag("child"));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFirstStartSchedulesItsEventInThreeDays() throws Exception {
        final long now = System.currentTimeMillis();
        // A start and its recreation. The count read below is 1, so the recreation was not counted
        // as a start.
        Robolectric.buildActivity(MainActivity.class).setup().recreate();
        assertEquals(2, AppSettings.incrementAppStartCount(app));

        final ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm();
        // 3 × 86,400,000 = 259,200,000 ms from now, allowing one minute either way for the time
        // the test itself takes.
        assertEquals(now + 3 * DateUtils.DAY_IN_MILLIS, alarm.getTriggerAtMs(), 60000);
        // Firing the alarm's PendingIntent starts JobService, which runSharedServices then runs
        // inline; exactly one service was started.
        alarm.operation.send();
        assertEquals(1, runStartedServices().size());
        assertTrue(takeSentEvents().contains("&ea=USER_KEPT_APP_FOR_3PLUS_DAYS"));
    }

    @Test
    public void laterStartsOfMainActivityAloneSendTheirEvents() {
        takeSentEvents();
        // Counts traced: this call makes 1, the start below makes 2, and the start at three days
        // makes 3, which requires that the subclass start is not counted.
        AppSettings.incrementAppStartCount(app);
        setInstallAge(DateUtils.DAY_IN_MILLIS);
        start();
        Robolectric.buildActivity(SubActivity.class).setup();
        runStartedServices();
        // At one day old and the second start, neither the age event nor the third-start event is
        // due.
        assertEquals("[]", takeSentEvents());

        // One minute over three days, so the age stays past the mark even as the test runs.
        setInstallAge(3 * DateUtils.DAY_IN_MILLIS + DateUtils.MINUTE_IN_MILLIS);
        start();
        runStartedServices();
        final String events = takeSentEvents();
        assertTrue(events.contains("&ea=USER_OPENS_APP_AT_3RD_TIME"));
        assertTrue(events.contains("&ea=USER_KEPT_APP_FOR_3PLUS_DAYS"));
    }

    @Test
    public void theLastPlayIsPlayedAgainAtTheStart() {
        start();
        // No URL is stored yet, so the player service stops itself.
        assertTrue(shadowOf(startPlayer()).isStoppedBySelf());

        final String url = "http://127.0.0.1/stream.mp3";
        // Registers the stream with ShadowMediaPlayer so it can be prepared: 60000 ms long,
        // prepared after a 0 ms delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        // The service's player is created together with the service, so it is the first player
        // this listener records.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        AppSettings.getPreferences(app).edit().putString("last_played_channel_url", url).apply();
        start();
        startPlayer();
        // Running the main looper delivers the prepared callback, which starts playback.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(players.get(0).isPlaying());
    }

    private RadioChannelPlayerService startPlayer() {
        // Takes the first service that is not JobService, which is expected to be the player
        // intent from the start. It then runs onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(RadioChannelPlayerService.class,
                runStartedServices().get(0)).create().startCommand(0, 1).get();
    }

    @Test
    public void aStartUpdatesAdSettingsHalfAnHourOldFromTheServer() throws Exception {
        start();
        runStartedServices();
        // No server is listening yet, so the fetch fails and the sync time stays 0.
        assertEquals(0, AppSettings.Ads.getLastServerSynced(app));

        final int port = Uri.parse(app.getString(R.string.radio_web_service__base_url)).getPort();
        // Serves the files in stubs/server on the base URL's port. -u turns off output buffering.
        final Process server = new ProcessBuilder("python3", "-u", "-m", "http.server", "" + port,
                "--bind", "127.0.0.1", "--directory", "stubs/server").start();
        try {
            // Blocks until the server prints its first byte, which it does once it is listening.
            server.getInputStream().read();
            final long now = System.currentTimeMillis();
            start();
            runStartedServices();
            assertTrue(AppSettings.Ads.getLastServerSynced(app) >= now);
            assertEquals("pub-0000000000000000", AdMob.getPublisherId(app));

            // A sync 29 minutes old counts as fresh, so the start below must not fetch, and the
            // "{}" written here stays in place.
            AppSettings.Ads.setSettings(app, "{}", now - 29 * DateUtils.MINUTE_IN_MILLIS);
            start();
            runStartedServices();
            assertEquals("{}", AppSettings.Ads.getSettings(app).toString());
        } finally {
            // In finally, so the server process and its port are freed even when an assertion
            // fails.
            server.destroy();
        }
    }

    @Test
    public void aFreshStartStoresTheAdConsentOrAsksForIt() {
        AppSettings.Ads.setSettings(app,
                "{\"user_consent_form_enabled\": true, \"ad_mob_publisher_id\": \"pub-1\"}", 1);
        // A single instance for the whole process, so the status set here is the answer the app
        // receives.
        final ConsentInformation consentInformation = ConsentInformation.getInstance(app);
        consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        start();
        // A known status is stored as it is, and no form is shown.
        assertEquals("NON_PERSONALIZED", storedConsentStatus());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        consentInformation.setConsentStatus(ConsentStatus.UNKNOWN);
        final MainActivity activity = start();
        final AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The message is the privacy policies URL built from the server base URL.
        assertEquals("http://127.0.0.1:8765/privacy-policies.html",
                shadowOf(form).getMessage().toString());
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs anything that was posted after the click, before the stored status is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("PERSONALIZED", storedConsentStatus());

        consentInformation.setConsentStatus(ConsentStatus.UNKNOWN);
        // Given a saved-state Bundle, the start is not fresh, so no new form is shown.
        Robolectric.buildActivity(MainActivity.class).setup(new Bundle());
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
        // Calling this directly shows a new form even though the activity is not fresh.
        activity.collectUserAdConsent();
        assertNotSame(form, ShadowAlertDialog.getLatestAlertDialog());
    }

    private String storedConsentStatus() {
        return AppSettings.getPreferences(app).getString("ads.ad_mob_consent_status", null);
    }
}

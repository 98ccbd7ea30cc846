/*
 * Sets up process-wide libraries at application start and relays Leadbolt ad events to listeners
 * held in two static lists. onCreate copies the build's debug flag into three static DEBUG fields
 * and always initializes Fresco. Facebook, Mobile Ads and the AppTracker session are each started
 * only when their own checks pass. Other code registers listeners through the add and remove
 * methods, and the module listener built in onCreate walks both lists. attachBaseContext installs
 * MultiDex first.
 */
package app;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import com.apptracker.android.listener.AppModuleListener;
import com.apptracker.android.track.AppTracker;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.MobileAds;

import dik.arch.Da;

import dlessa.android.ad_mob.AdMob;
import dlessa.android.ads.InterstitialEventListener;
import dlessa.android.ads.RewardedVideoEventListener;
import dlessa.android.leadbolt.Leadbolt;

import haibison.android.go.Go;
import haibison.android.underdogs.NonNull;
import haibison.android.underdogs.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class App extends Application {

    /**
     * Shared by every registration call and by the AppTracker callbacks; ArrayList keeps
     * duplicates, so a listener added twice is notified twice, and remove drops only its first
     * occurrence.
     */
    private static final List<InterstitialEventListener> LEADBOLT_INTERSTITIAL_EVENT_LISTENERS
            = new ArrayList<>();
    private static final List<RewardedVideoEventListener> LEADBOLT_REWARDED_VIDEO_EVENT_LISTENERS
            = new ArrayList<>();

    /**
     * Each call returns a new Go built from the build's TAG and the given sub tag, which may be
     * null.
     */
    @NonNull
    public static Go newGo(@Nullable final String subTag) {
        return new Go(BuildConfig.TAG, subTag);
    }

    /**
     * Listeners must not add or remove themselves from inside a callback, because the for-each
     * loops in onCreate iterate these ArrayLists directly and would throw
     * ConcurrentModificationException.
     */
    public static void addLeadboltInterstitialEventListener(final InterstitialEventListener l) {
        LEADBOLT_INTERSTITIAL_EVENT_LISTENERS.add(l);
    }

    public static void removeLeadboltInterstitialEventListener(final InterstitialEventListener l) {
        LEADBOLT_INTERSTITIAL_EVENT_LISTENERS.remove(l);
    }

    public static void addLeadboltRewardedVideoEventListener(final RewardedVideoEventListener l) {
        LEADBOLT_REWARDED_VIDEO_EVENT_LISTENERS.add(l);
    }

    public static void removeLeadboltRewardedVideoEventListener(final RewardedVideoEventListener l) {
        LEADBOLT_REWARDED_VIDEO_EVENT_LISTENERS.remove(l);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Da.DEBUG = BuildConfig.DEBUG;

        AdMob.DEBUG = BuildConfig.DEBUG;
        Leadbolt.DEBUG = BuildConfig.DEBUG;

        // Facebook needs both the resource flag and API level 15 (ICE_CREAM_SANDWICH_MR1) or
        // higher; the app id is set before sdkInitialize.
        if (getResources().getBoolean(R.bool.facebook_sdk__enabled)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                FacebookSdk.setApplicationId(getString(R.string.facebook_sdk__app_id));
                FacebookSdk.sdkInitialize(getApplicationContext());
                AppEventsLogger.activateApp(this);
            }
        }

        Fresco.initialize(getApplicationContext());

        // Mobile Ads starts only when the AdMob helper reports support and also returns a non-null
        // app id.
        if (app.ads.AdMob.isSupported(this)) {
            final String appId = app.ads.AdMob.getAppId(this);
            if (appId != null)
                MobileAds.initialize(getApplicationContext(), appId);
        }

        if (Leadbolt.isEnabled(this)) {
            final String apiKey = Leadbolt.getApiKey(this);
            if (apiKey != null) {
                // Installed before startSession, so events raised by the session are forwarded.
                // Every event goes to all listeners of both lists, whatever the location.
                AppTracker.setModuleListener(new AppModuleListener() {
                    @Override
                    public void onModuleLoaded(String location) {
                        for (final InterstitialEventListener l : LEADBOLT_INTERSTITIAL_EVENT_LISTENERS)
                            l.onLoaded();

                        for (final RewardedVideoEventListener l : LEADBOLT_REWARDED_VIDEO_EVENT_LISTENERS)
                            l.onLoaded();
                    }

                    @Override
                    public void onModuleFailed(String location, String error, boolean isCache) {
                        // The error text and cache flag are dropped, and each listener receives
                        // the fixed code 0.
                        for (final InterstitialEventListener l : LEADBOLT_INTERSTITIAL_EVENT_LISTENERS)
                            l.onFailedToLoad(0);

                        for (final RewardedVideoEventListener l : LEADBOLT_REWARDED_VIDEO_EVENT_LISTENERS)
                            l.onFailedToLoad(0);
                    }

                    @Override
                    public void onModuleClicked(String location) {

                    }

                    @Override
                    public void onModuleClosed(String location, boolean rewarded) {
                        for (final InterstitialEventListener l : LEADBOLT_INTERSTITIAL_EVENT_LISTENERS)
                            l.onClosed();

                        // Each rewarded-video listener gets onClosed first, then onRewarded(null)
                        // only when the module reports a reward; all interstitial listeners are
                        // closed before any of these.
                        for (final RewardedVideoEventListener l : LEADBOLT_REWARDED_VIDEO_EVENT_LISTENERS) {
                            l.onClosed();
                            if (rewarded)
                                l.onRewarded(null);
                        }
                    }

                    @Override
                    public void onModuleCached(String location) {

                    }
                });

                AppTracker.startSession(getApplicationContext(), apiKey, true);

            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, so the base context is attached when MultiDex
        // installs.
        MultiDex.install(this);
    }
}

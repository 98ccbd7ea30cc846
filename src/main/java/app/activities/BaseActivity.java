/*
 * Gives the app's activities shared start-up, back-press and ad-consent behaviour. onCreate sets
 * the toolbar as action bar unless the intent already decides, and locks portrait on small
 * screens. Only an exact MainActivity then counts starts, sends or schedules retention analytics,
 * resumes last play, sets a phone-permission handler and refreshes stale ad settings. On a fresh
 * creation it asks the consent SDK for the user's status, showing the consent form when that
 * status is unknown. Back presses go first to Fad7 fragments anywhere in the fragment tree.
 */
package app.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;

import app.App;
import app.BuildConfig;
import app.R;
import app.ads.Ads;
import app.services.JobService;
import app.services.RadioChannelPlayerService;
import app.services.RadioWebService;
import app.utils.AppSettings;
import app.utils.GoogleAnalytics;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import haibison.android.ads.AdMob;
import haibison.android.fad7.ActivityWithFragments;
import haibison.android.fad7.Fad7;
import haibison.android.go.Go;
import haibison.android.underdogs.CallSuper;
import haibison.android.underdogs.NonNull;
import haibison.android.underdogs.Nullable;
import haibison.android.wls.CommandReceiver;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public class BaseActivity extends ActivityWithFragments {

    private final Go go = App.newGo("BaseActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only an intent lacking the extra is changed, so an explicit choice by the caller stands;
        // it is set before super.onCreate runs.
        if (!getIntent().hasExtra(EXTRA_USE_TOOLBAR_AS_ACTION_BAR))
            assignIntentBuilder().setUseToolbarAsActionBar();

        super.onCreate(savedInstanceState);

        // Portrait is locked unless the large_screen resource is true.
        if (!getResources().getBoolean(R.bool.large_screen))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The exact class is compared, so subclasses of MainActivity skip this block. A recreation
        // after a configuration change counts no start (0) and resumes no play.
        if (getClass() == MainActivity.class) {
            final int appStartCount = savedInstanceState == null
                    ? AppSettings.incrementAppStartCount(this) : 0;

            /*
             * Log some analytics event for user kept the app for long time
             * since installation.
             */
            switch (appStartCount) {
                // At the first counted start, a one-off analytics command is scheduled 3 days
                // ahead (3 × 86,400,000 = 259,200,000 ms after now) under a fresh random UUID;
                // FLAG_CANCEL_CURRENT replaces any matching pending intent.
                case 1:
                    final PendingIntent pi = JobService.IntentBuilder
                            .newAnalyticsEventSender(this,
                                    GoogleAnalytics.Action.USER_KEPT_APP_FOR_3PLUS_DAYS)
                            .buildPendingIntent(0, PendingIntent.FLAG_CANCEL_CURRENT);
                    CommandReceiver.scheduleCommand(this, pi, UUID.randomUUID(),
                            System.currentTimeMillis() + 3 * DateUtils.DAY_IN_MILLIS, 30000);
                    break;

                case 3:
                    GoogleAnalytics.Action.USER_OPENS_APP_AT_3RD_TIME.sendEvent(this);
                    break;
            }

            // On later starts the same event is sent at once if the install is over 3 days old, so
            // it is sent again on each such start; a recreation (count 0) skips this. Any failure,
            // such as the package lookup throwing, goes to go.e and onCreate continues.
            if (appStartCount > 1)
                try {
                    final PackageInfo packageInfo = getPackageManager()
                            .getPackageInfo(BuildConfig.APPLICATION_ID, 0);
                    if (System.currentTimeMillis() - packageInfo.firstInstallTime > 3 * DateUtils.DAY_IN_MILLIS)
                        JobService.IntentBuilder
                                .newAnalyticsEventSender(this,
                                        GoogleAnalytics.Action.USER_KEPT_APP_FOR_3PLUS_DAYS)
                                .start();
                } catch (Throwable t) {
                    go.e(t);
                }


            // The resumer runs only on a fresh creation, so a configuration change does not
            // trigger it again.
            if (savedInstanceState == null)
                RadioChannelPlayerService.IntentBuilder.newLastPlayResumer(this).start();

            // Asks for READ_PHONE_STATE and PROCESS_OUTGOING_CALLS; returning false keeps the
            // activity open if the user refuses, and no detail or denial message is given.
            setPermissionsHandler(new PermissionsHandler() {
                @Override
                public boolean shouldFinishWhenRequestingPermissionsNotApproved() {
                    return false;
                }

                @Override
                public String[] getPermissions() {
                    return new String[]{
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.PROCESS_OUTGOING_CALLS
                    };
                }

                @Override
                public CharSequence getPermissionsDetailsMessage() {
                    return null;
                }

                @Override
                public CharSequence getUserDenialExplainingMessage() {
                    return null;
                }

                @Override
                public void onPermissionsApproved() {
                }
            });

            // Ad settings are refreshed when the last sync is at least 30 minutes old: a sync 45
            // minutes ago gives 2,700,000 ms, which meets the 1,800,000 ms limit.
            final long cachedSettingsAge = System.currentTimeMillis()
                    - AppSettings.Ads.getLastServerSynced(this);
            if (cachedSettingsAge >= DateUtils.MINUTE_IN_MILLIS * 30L)
                JobService.IntentBuilder.newAdSettingsUpdater(this)
                        .start();
        }

        // Limited to fresh creation so a configuration change does not repeat the consent request.
        if (savedInstanceState == null) {
            checkToUpdateAdConsentStatuses();
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs only when no fragment in the tree consumed the event.
        if (!checkIfSubFragmentsHandledBackPressEvent(getSupportFragmentManager())) {
            super.onBackPressed();
        }
    }

    //---------------------------------------------------------------------------------------------
    // EVENT HANDLERS
    //---------------------------------------------------------------------------------------------

    @CallSuper
    protected boolean handleCommonMenuItemClicks(final int itemId) {
        // The base class handles no item id; overriders are marked to call super.
        return false;
    }

    /**
     * Some fragments may contain sub fragments from support library. Those fragments are
     * not handled by {@link #onBackPressed()}. This method checks sub fragments recursively to
     * call {@link Fad7#onBackPressed()}.
     *
     * @param fm the fragment manager, could be {@code null}.
     * @return {@code true} if a fragment handled the event, {@code false} otherwise.
     */
    protected boolean checkIfSubFragmentsHandledBackPressEvent(@Nullable final FragmentManager fm) {
        boolean result = false;

        final List<Fragment> fragments = fm != null ? fm.getFragments() : null;
        if (fragments != null)
            for (final Fragment f : fragments) {
                if (f instanceof Fad7) {
                    // The walk does not stop at the first handler: every Fad7 in the tree gets
                    // onBackPressed, and any true makes the whole result true. A null manager or
                    // list yields false.
                    if (((Fad7) f).onBackPressed())
                        result = true;
                }

                final FragmentManager childFragmentManager;
                // A fragment whose child manager cannot be read, including a null list entry, is
                // passed to go.e and skipped instead of ending the walk.
                try {
                    childFragmentManager = f.getChildFragmentManager();
                } catch (Throwable t) {
                    go.e(t);
                    continue;
                }

                // Recursion runs even when result is already true, so nested Fad7 fragments also
                // see the press.
                final boolean subFragmentsHandled
                        = checkIfSubFragmentsHandledBackPressEvent(childFragmentManager);
                if (!result)
                    result = subFragmentsHandled;
            }

        return result;
    }

    @CallSuper
    protected void setupCommonOptionMenu(@SuppressWarnings("unused") @NonNull final Menu menu) {
    }

    /**
     * Consent is checked only when the Ads setting enables the form and only for exactly
     * MainActivity, not its subclasses.
     */
    private void checkToUpdateAdConsentStatuses() {
        if (Ads.isUserConsentFormEnabled(this)) {
            if (getClass() == MainActivity.class) {
                updateAdConsentStatusesForAdMob();
            }
        }
    }

    private void updateAdConsentStatusesForAdMob() {
        final ConsentInformation consentInformation = ConsentInformation
                .getInstance(this);

        // Every id in AdMob.TEST_DEVICE_IDS is registered with the consent SDK before the update
        // request is sent.
        for (final String deviceId : AdMob.TEST_DEVICE_IDS)
            consentInformation.addTestDevice(deviceId);

        final String[] publisherIds = {
                app.ads.AdMob.getPublisherId(this)
        };
        consentInformation.requestConsentInfoUpdate(
                publisherIds,
                new ConsentInfoUpdateListener() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                        Log.d(BuildConfig.TAG, BaseActivity.this.getClass() + "#onConsentInfoUpdated() -> "
                                + consentStatus);

                        // PERSONALIZED and NON_PERSONALIZED are stored as they are; UNKNOWN opens
                        // the consent form. On failure nothing is stored and only a debug line is
                        // logged.
                        switch (consentStatus) {
                            case PERSONALIZED:
                            case NON_PERSONALIZED:
                                AppSettings.Ads.setAdMobConsentStatus(BaseActivity.this,
                                        consentStatus);
                                break;
                            case UNKNOWN:
                                collectUserAdConsentForAdMob();
                                break;
                        }
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onFailedToUpdateConsentInfo(String errorDescription) {
                        Log.d(BuildConfig.TAG,
                                BaseActivity.this.getClass() + "#onFailedToUpdateConsentInfo() -> "
                                        + errorDescription);
                    }
                });
    }

    /**
     * Lets subclasses open the consent form on demand, whatever the stored status or activity
     * class, as long as the Ads setting enables it.
     */
    protected final void collectUserAdConsent() {
        if (Ads.isUserConsentFormEnabled(this)) {
            collectUserAdConsentForAdMob();
        }
    }

    @SuppressLint("LongLogTag")
    private void collectUserAdConsentForAdMob() {
        URL privacyUrl = null;
        // The privacy policy address is turned into a URL through its string form; if that fails,
        // the error is logged and no form is built.
        try {
            privacyUrl = new URL(RadioWebService.ServerFactory.getServer(this)
                    .getUrlOfPrivacyPolicies(this).toString());
        } catch (MalformedURLException e) {
            Log.e(BuildConfig.TAG, e.getMessage(), e);
            return;
        }

        // The listener is made inside the builder chain before the form exists, so it reads the
        // form through this holder, filled once build returns.
        final AtomicReference<ConsentForm> form = new AtomicReference<>();
        form.set(new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        Log.d(BuildConfig.TAG,
                                BaseActivity.this.getClass() + "#onConsentFormLoaded()");
                        // The form is shown only while the activity is not finishing.
                        if (!isFinishing())
                            form.get().show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus,
                                                    Boolean userPrefersAdFree) {
                        // Whatever status the form returns is stored; userPrefersAdFree is
                        // ignored.
                        AppSettings.Ads.setAdMobConsentStatus(BaseActivity.this, consentStatus);
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.e(BuildConfig.TAG,
                                BaseActivity.this.getClass() + "#onConsentFormError() -> " + errorDescription);

                    }
                }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build());
        // Only load is called here; showing happens in onConsentFormLoaded.
        form.get().load();
    }
}

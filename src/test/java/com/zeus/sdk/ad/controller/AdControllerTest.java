/*
 * Robolectric tests that drive the SDK as a game does: write a strategy JSON to a temporary file,
 * start the SDK with its file: URL, advance the main looper's clock and drain the ad worker, then
 * check views, dialogs, listener calls and the state recorded by ChannelCallbackHelper. The SDK,
 * the worker thread and the callback helper are singletons shared by every test, so tearDown
 * destroys the controller after each one. The only ad network is adnetwork.PlaceholderAdPlugin,
 * named in the strategy; the assertions expect its containers to hold a TextView with the ad
 * type's name.
 */
package com.zeus.sdk.ad.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.IExitAdListener;
import com.zeus.sdk.ad.base.INativeAdListener;
import com.zeus.sdk.ad.base.INativeIconAdListener;
import com.zeus.sdk.ad.base.ISplashAdListener;
import com.zeus.sdk.ad.core.controller.strategy.AdCache;
import com.zeus.sdk.ad.core.controller.strategy.AdLoader;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.plugin.IAdPlugin;
import com.zeus.sdk.ad.tool.PluginTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adnetwork.PlaceholderAdPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
    /**
     * Strategy text after its opening brace: both rule sets plus the final closing brace, so
     * strategy() prepends plugins and flags, while '{' + RULES gives a strategy with rules only.
     * org.json accepts the single quotes. 'revive' is listed for reward VIDEO and INTERSTITIAL,
     * 'retry' for reward INTERSTITIAL only, 'bonus' for general VIDEO only.
     */
    private static final String RULES = "'general': {'BANNER': ['home'], 'INTERSTITIAL': ['pause'], 'NATIVE': ['home'],"
            + " 'NATIVE_ICON': ['home'], 'SPLASH': ['launch'], 'VIDEO': ['bonus']},"
            + " 'reward': {'VIDEO': ['revive'], 'INTERSTITIAL': ['revive', 'retry']}}";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Listener callbacks in arrival order, filled by Recorder.
     */
    private final List<String> calls = new ArrayList<>();
    private final Recorder listener = new Recorder();
    private Activity activity;
    private FrameLayout content;
    private File strategyFile;
    /**
     * Null when a test destroyed the controller itself, so tearDown skips it.
     */
    private AdController controller;

    /**
     * Sets the two flags read by PluginTools.invokeInterstitial and isWhitelist; example:
     * strategy(true, false) gives invokeInterstitial true and whitelist false.
     */
    private static String strategy(boolean invokeInterstitial, boolean whitelist) {
        return "{'plugins': ['adnetwork.PlaceholderAdPlugin'], 'invokeInterstitial': " + invokeInterstitial
                + ", 'whitelist': " + whitelist + ", " + RULES;
    }

    @Before
    public void setUp() throws Exception {
        // setup() takes the activity through create, start and resume; content is the frame where
        // banner, sized native and icon containers are added.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        strategyFile = folder.newFile("strategy.json");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Keeps shown ads and plugins from carrying into the next test through the singleton;
            // idling runs what destroy queued on the main looper.
            controller.destroy();
            ShadowLooper.idleMainLooper();
        }
    }

    /** Starts the SDK as a game does, then lets the clean-up 3 s later load the ads. */
    private void start(String strategy) throws Exception {
        // Written before init so the first strategy read finds it; each later start rewrites the
        // same file.
        Files.writeString(strategyFile.toPath(), strategy);
        init(strategyFile.toURI().toString());
        passTime(3);
    }

    private void init(String serverUrl) {
        AresAdSdk.getInstance().init(activity, serverUrl);
        controller = AresAdSdk.getInstance().getAdController();
    }

    private static void passTime(int seconds) throws Exception {
        // Advances the main looper's clock, running tasks that fall due, then waits for the
        // worker.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        drainWorker();
    }

    /** Waits for the worker to run what was posted to it, then runs what it handed to the UI thread. */
    private static void drainWorker() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The worker is one thread running tasks in order, so when this marker runs every task
        // posted earlier without a delay has finished; delayed tasks are not waited for.
        PluginTools.post(done::countDown);
        // Fails the test if the marker has not run within 5 s, for instance when no worker was
        // started and the post was dropped.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        ShadowLooper.idleMainLooper();
    }

    private static AdCallbackType state(AdType adType) {
        // Null if nothing was recorded; the helper is a singleton, so a value can remain from an
        // earlier test.
        return ChannelCallbackHelper.getInstance().getCurrentCallbackType(adType);
    }

    private static String text(ViewGroup container) {
        // Expects the plugin to have put a TextView first in the container.
        return ((TextView) container.getChildAt(0)).getText().toString();
    }

    private void setNetwork(NetworkInfo info) {
        // A null info makes the shadow report no active network.
        ShadowConnectivityManager manager = shadowOf(activity.getSystemService(ConnectivityManager.class));
        manager.setActiveNetworkInfo(info);
        // The broadcast reaches receivers registered for connectivity changes; idling the main
        // looper delivers it.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startLoadsAdsThreeSecondsAfterInit() throws Exception {
        Files.writeString(strategyFile.toPath(), strategy(true, true));
        init(strategyFile.toURI().toString());
        // Expects nothing loaded after 2 s and ads loaded once the third second passes.
        passTime(2);
        assertFalse(controller.hasPreloadedAd());
        passTime(1);
        assertTrue(controller.hasPreloadedAd());
    }

    @Test
    public void bannerShowsAtTheBottomUntilItsLayoutIsUpdated() throws Exception {
        start(strategy(true, true));
        // Expected as the content frame's first child, at the default BOTTOM gravity.
        controller.showBannerAd(activity, 1, "home");
        FrameLayout banner = (FrameLayout) content.getChildAt(0);
        assertEquals("BANNER", text(banner));
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);

        // Asserted without idling, so the relayout must happen at once when called on the main
        // thread; TOP moves the offset 30 to topMargin.
        controller.updateBannerLayout(Gravity.TOP, 30);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.TOP, params.gravity);
        assertEquals(30, params.topMargin);
    }

    @Test
    public void nativeAdShowsInTheParentReportsAndHides() throws Exception {
        start(strategy(true, true));
        FrameLayout parent = new FrameLayout(activity);
        // The listener hears show at once, and the container becomes the parent's first child.
        controller.showNativeAd(activity, parent, "home", listener);
        assertEquals(Arrays.asList("show"), calls);
        assertEquals("NATIVE", text((ViewGroup) parent.getChildAt(0)));

        controller.reportNativeAdClick(parent);
        // The drain also runs the native reload queued by the show, so a native ad is expected in
        // the cache again below.
        drainWorker();
        assertEquals(AdCallbackType.CLICK_AD, state(AdType.NATIVE));
        assertTrue(controller.hasNativeAd(activity, "home"));
        controller.hideNativeAd();
        drainWorker();
        // Hiding must detach the container from the parent.
        assertEquals(0, parent.getChildCount());

        // Margins 10 and 20 and gravity END are expected on the container in the content frame.
        controller.showNativeAdWithSize(activity, "home", true, 50, 10, 20, Gravity.END);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getChildAt(0).getLayoutParams();
        assertEquals(Gravity.END, params.gravity);
        assertEquals(10, params.leftMargin);
    }

    @Test
    public void nativeIconShowsAtItsPlaceAndSize() throws Exception {
        start(strategy(true, true));
        controller.showNativeIconAd(activity, "home", false, 5, 6, 40, 50, listener);
        assertEquals(Arrays.asList("show"), calls);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getChildAt(0).getLayoutParams();
        // Margins 5 and 6 and a 40 by 50 size are expected on the icon container.
        assertEquals(Arrays.asList(5, 6, 40, 50), Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));

        controller.hideNativeIconAd();
        drainWorker();
        assertEquals(0, content.getChildCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void splashShowsForItsTimeoutThenStartsTheGame() throws Exception {
        start(strategy(true, true));
        FrameLayout parent = new FrameLayout(activity);
        // Timeout 2000 ms; the game class here is Activity itself.
        controller.showSplashAd(activity, Activity.class, parent, 2000, "launch", listener);
        assertEquals("SPLASH", text((ViewGroup) parent.getChildAt(0)));
        // After 2 s of main-looper time the delayed task must have closed the splash, started the
        // game and finished the splash activity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, parent.getChildCount());
        assertEquals(Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitAdOkButtonExits() throws Exception {
        start(strategy(true, true));
        controller.showExitAd(activity, "quit", listener);
        // The dialog the exit ad just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // OK must reach the listener as exit; the dismissal that follows closes the native ad,
        // expected to leave CLOSE_AD as its state.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("exit"), calls);
        assertEquals(AdCallbackType.CLOSE_AD, state(AdType.NATIVE));
    }

    @Test
    public void interstitialIsRefusedWhileOneShows() throws Exception {
        start(strategy(true, true));
        controller.showInterstitialAd(activity, "pause", false);
        // The full-screen ad is expected to appear as a dialog.
        assertEquals(AdCallbackType.SHOW_AD, state(AdType.INTERSTITIAL));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Refills the interstitial cache, so the refusal below comes from the ad on screen, not
        // from an empty cache.
        drainWorker();
        controller.showInterstitialAd(activity, "pause", false);
        // Still one dialog: the second request was refused.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        controller.closeAd(AdType.INTERSTITIAL);
        // Runs the close queued on the main looper before the next request.
        ShadowLooper.idleMainLooper();
        // 'revive' with reward on is accepted once the first interstitial is closed.
        controller.showInterstitialAd(activity, "revive", true);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rewardVideoShowsFullScreen() throws Exception {
        start(strategy(true, true));
        // 'revive' is a reward VIDEO event, expected to show a video full screen.
        controller.showRewardAd(activity, "revive", true);
        assertEquals(AdCallbackType.SHOW_AD, state(AdType.VIDEO));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void closeAllThenDestroyDropsEveryAd() throws Exception {
        start(strategy(true, true));
        controller.showBannerAd(activity, 1, "home");
        controller.showVideoAd(activity, "revive");
        // NONE is expected to close every shown ad: the banner leaves the content frame and the
        // video reports CLOSE_AD.
        controller.closeAd(AdType.NONE);
        ShadowLooper.idleMainLooper();
        assertEquals(0, content.getChildCount());
        assertEquals(AdCallbackType.CLOSE_AD, state(AdType.VIDEO));

        // Lets the reloads queued by the two shows fill the cache before destroy empties it.
        drainWorker();
        assertTrue(controller.hasPreloadedAd());
        controller.destroy();
        assertFalse(controller.hasPreloadedAd());
        assertFalse(controller.hasVideoAd(activity, "revive"));
        // Already destroyed, so tearDown must skip it.
        controller = null;
    }

    @Test
    public void offlineRequestsFailWithTheirCodes() throws Exception {
        start(strategy(true, true));
        // Offline from here on.
        setNetwork(null);
        controller.showNativeAd(activity, new FrameLayout(activity), "home", listener);
        controller.showNativeIconAd(activity, "home", false, 0, 0, 1, 1, listener);
        drainWorker();
        controller.showSplashAd(activity, null, null, 1, "launch", listener);
        // Expected in call order: native error 2004, icon error 1701, then the splash failure; a
        // null class and parent suffice because the splash must fail.
        assertEquals(Arrays.asList("error 2004", "error 1701", "failed"), calls);
    }

    @Test
    public void requestsOutsideTheRulesOrWithoutAdsAreRefused() throws Exception {
        start(strategy(true, true));
        // 'pause' is not listed for NATIVE_ICON in the general rules, so error 1707 is expected.
        controller.showNativeIconAd(activity, "pause", false, 0, 0, 1, 1, listener);
        drainWorker();
        controller.showBannerAd(activity, 1, "pause");
        // The banner for 'pause' must add nothing to the content frame.
        assertEquals(0, content.getChildCount());

        // Rules with no plugins list and no flags, so no ad can load: the splash fails and the
        // exit ad calls exit at once without a dialog.
        start("{" + RULES);
        controller.showSplashAd(activity, null, null, 1, "launch", listener);
        controller.showExitAd(activity, "quit", listener);
        assertEquals(Arrays.asList("error 1707", "failed", "exit"), calls);
    }

    @Test
    public void videoFallsBackToRewardInterstitialOnlyWhenBothFlagsHold() throws Exception {
        // 'retry' is listed only under reward INTERSTITIAL; with just one of the two flags true,
        // asking for a video must open no dialog.
        start(strategy(true, false));
        controller.showVideoAd(activity, "retry");
        start(strategy(false, true));
        controller.showVideoAd(activity, "retry");
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        start(strategy(true, true));
        controller.showVideoAd(activity, "retry");
        // With both flags true, an interstitial is expected to stand in for the video.
        assertEquals(AdCallbackType.SHOW_AD, state(AdType.INTERSTITIAL));
    }

    @Test
    public void rewardTypePrefersVideoThenInterstitial() throws Exception {
        start(strategy(true, true));
        // Each answer follows the reward rules: 'revive' is listed for VIDEO, 'retry' only for
        // INTERSTITIAL, 'bonus' for neither.
        assertEquals(AdType.VIDEO, controller.getRewardAdType(activity, "revive"));
        assertEquals(AdType.INTERSTITIAL, controller.getRewardAdType(activity, "retry"));
        assertEquals(AdType.NONE, controller.getRewardAdType(activity, "bonus"));
    }

    @Test
    public void adOlderThanAnHourIsNotServed() throws Exception {
        start(strategy(true, true));
        // 61 minutes exceeds AdCache's one-hour limit. The shadowed clock drives
        // SystemClock.elapsedRealtime, and no worker drain runs, so no reload replaces the stale
        // ad.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        assertFalse(controller.hasVideoAd(activity, "revive"));
    }

    @Test
    public void loaderCachesTheFirstPluginThatFills() {
        IAdPlugin empty = new PlaceholderAdPlugin() {
            @Override
            public boolean loadAd(AdType adType) {
                return false;
            }
        };
        IAdPlugin first = new PlaceholderAdPlugin();
        AdCache cache = new AdCache();
        // Expected: the empty plugin is skipped, the first that fills is cached and the third is
        // never asked.
        new AdLoader().load(Arrays.asList(empty, first, new PlaceholderAdPlugin()), AdType.VIDEO, cache);
        // The same instance, not merely an equal plugin.
        assertSame(first, cache.get(AdType.VIDEO));
    }

    @Test
    public void unreadableStrategyKeepsTheOldOne() throws Exception {
        start(strategy(true, true));
        // Drops the ads but leaves in place the strategy read by the first start.
        controller.destroy();
        // A file that does not exist makes the strategy read fail; the earlier rules must still
        // let 'revive' through once ads load.
        init(new File(folder.getRoot(), "missing.json").toURI().toString());
        passTime(3);
        assertTrue(controller.hasVideoAd(activity, "revive"));
    }

    @Test
    public void cleanUpRunsAgainOnTheFirstReturnOfTheNetworkOnly() throws Exception {
        start(strategy(true, true));
        NetworkInfo online = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        // The new file lists 'again' where 'revive' was, showing whether the strategy was read
        // again.
        Files.writeString(strategyFile.toPath(), strategy(true, true).replace("'revive'", "'again'"));
        setNetwork(null);
        // First drop and return of the network; after 3 s the rewritten strategy is expected in
        // effect.
        setNetwork(online);
        passTime(3);
        assertTrue(controller.hasVideoAd(activity, "again"));

        // Restores 'revive' in the file; a second drop and return must not reread it, so 'revive'
        // stays refused.
        Files.writeString(strategyFile.toPath(), strategy(true, true));
        setNetwork(null);
        setNetwork(online);
        passTime(3);
        assertFalse(controller.hasVideoAd(activity, "revive"));
    }

    /**
     * Implements all four listener interfaces and records each callback as a short word in calls;
     * errors carry their code, for example "error 2004".
     */
    private class Recorder implements INativeAdListener, INativeIconAdListener, ISplashAdListener, IExitAdListener {
        @Override
        public void onAdShow() {
            calls.add("show");
        }

        @Override
        public void onAdError(int code, String msg) {
            calls.add("error " + code);
        }

        @Override
        public void onAdFailed(String msg) {
            calls.add("failed");
        }

        @Override
        public void onExit() {
            calls.add("exit");
        }
    }
}

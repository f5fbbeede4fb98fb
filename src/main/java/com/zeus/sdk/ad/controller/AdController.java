/*
 * Gates and dispatches ad requests for an app. Most show and has calls first check connectivity
 * through PluginTools, then ask the AdEstimator whether the ad type and event may show under
 * general or reward rules, and only then hand the work to AdPluginManager, usually on the
 * activity's UI thread. The constructor builds one AdCache that the plugin manager and the
 * estimator share. init stores the context, runs AdInitializer, posts a delayed update of
 * estimator, cache and plugin manager, starts a ten-minute refresh timer, and registers a
 * connectivity receiver that repeats the update the first time the network comes back. destroy
 * clears pluginManager, and every posted runnable re-checks it, so tasks that run late do nothing.
 */
package com.zeus.sdk.ad.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.core.controller.queue.AdRequestQueue;
import com.zeus.sdk.ad.core.controller.strategy.AdCache;
import com.zeus.sdk.ad.core.controller.strategy.AdEstimator;
import com.zeus.sdk.ad.core.controller.strategy.AdLoader;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.IExitAdListener;
import com.zeus.sdk.ad.base.INativeAdListener;
import com.zeus.sdk.ad.base.INativeIconAdListener;
import com.zeus.sdk.ad.base.ISplashAdListener;
import com.zeus.sdk.ad.plugin.AdPluginManager;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.tool.AdInitializer;
import com.zeus.sdk.ad.tool.AdLog;
import com.zeus.sdk.ad.tool.PluginTools;
import com.zeus.sdk.ad.tool.TimeUtils;
import com.zeus.sdk.tools.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AdController {
    private static final String TAG = AdController.class.getName();
    /**
     * pluginManager and estimator are both constructed with this one instance, and hasPreloadedAd
     * reads it too.
     */
    private final AdCache adCache;
    private AdLoader adLoader;
    /**
     * Set to null by destroy. Every use checks it for null first, including the uses inside
     * runnables that may run after destroy.
     */
    private AdPluginManager pluginManager;
    private AdEstimator estimator;
    private final AdRequestQueue requestQueue;

    /**
     * Both are rebuilt by each startPeriodicTask because a cancelled Timer or TimerTask cannot be
     * scheduled again; stopPeriodicTask nulls both.
     */
    private Timer timer;
    private TimerTask timerTask;
    private NetworkReceiver networkReceiver;
    /**
     * Stored by init. The receiver methods do nothing while it is null, so no receiver is
     * registered before init.
     */
    private Context context;
    /**
     * Starts true, so the first broadcast seen with the network up is not treated as a restore;
     * only an observed change from false to true counts.
     */
    private boolean lastNetworkAvailable = true;
    /**
     * Set by the receiver and never cleared, so the restore-triggered update runs at most once per
     * controller.
     */
    private boolean networkRestored = false;

    /**
     * Build order matters: pluginManager and estimator need adCache, and requestQueue needs
     * pluginManager. pluginManager exists from here on, so show calls made before init still reach
     * it.
     */
    public AdController() {
        adCache = new AdCache();
        adLoader = new AdLoader();
        pluginManager = new AdPluginManager(adCache, adLoader);
        estimator = new AdEstimator(adCache);
        requestQueue = new AdRequestQueue(pluginManager);
    }

    /**
     * Returns the estimator's general-rule verdict for this type and event. estimator is set here
     * in the constructor and destroy leaves it alone, so the false branch is only a guard.
     */
    private boolean canShowGeneralAd(AdType adType, String eventType) {
        AdLog.info("start general ad estimate, adType:" + adType + ", eventType:" + eventType);
        if (estimator != null) {
            return estimator.estimateGeneralAd(adType, eventType);
        }
        return false;
    }

    /**
     * Same shape as canShowGeneralAd but asks the reward rules. Used for rewarded video, rewarded
     * interstitials and the video and interstitial has checks.
     */
    private boolean canShowRewardAd(AdType adType, String eventType) {
        AdLog.info("start reward ad estimate, adType:" + adType + ", eventType:" + eventType);
        if (estimator != null) {
            return estimator.estimateRewardAd(adType, eventType);
        }
        return false;
    }

    /**
     * Posts one deferred pass with a delay argument of 3000 that updates the estimator, then the
     * cache, then the plugin manager. Each is null-checked because the pass can run after destroy
     * has cleared pluginManager. Called from init and on the first network restore.
     */
    private void scheduleCleanup() {
        PluginTools.post(new Runnable() {
            @Override
            public void run() {
                if (estimator != null) {
                    estimator.update();
                }
                if (adCache != null) {
                    adCache.update();
                }
                if (pluginManager != null) {
                    pluginManager.update();
                }
            }
        }, 3000);
    }

    private void startPeriodicTask() {
        // Stopping first means repeated calls, such as a second init, never leave two timers
        // scheduled.
        stopPeriodicTask();

        if (timer == null) {
            timer = new Timer();
        }

        // This is null after stopPeriodicTask, so a fresh task is always built; scheduling a
        // cancelled TimerTask would throw.
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    int currentHour = TimeUtils.getCurrentHour();
                    // Refreshes only when getCurrentHour returns 11 or 12, both ends inclusive;
                    // other ticks do nothing. The task runs on the Timer's own background thread,
                    // not on the UI thread.
                    if (currentHour >= 11 && currentHour <= 12) {
                        //11点到12点之间刷新广告
                        if (pluginManager != null) {
                            pluginManager.periodicRefresh();
                        }
                    }
                }
            };
        }

        // First run after 10 * 60 * 1000 = 600000 ms, then every 600000 ms with fixed delay, so
        // nothing refreshes in the first ten minutes after init.
        timer.schedule(timerTask, 10 * 60 * 1000, 10 * 60 * 1000);
    }

    /**
     * Does nothing when no timer is running. It cancels and drops both objects so that
     * startPeriodicTask can rebuild them.
     */
    private void stopPeriodicTask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * The receiver reference is kept so that unregisterNetworkReceiver can remove this exact
     * instance later.
     */
    private void registerNetworkReceiver() {
        if (context != null) {
            LogUtils.d(TAG, "NetworkState register");
            networkReceiver = new NetworkReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(networkReceiver, filter);
        }
    }

    private void unregisterNetworkReceiver() {
        // Both checks keep unregisterReceiver from being called for a receiver that was never
        // registered or was already removed, which Android rejects with IllegalArgumentException.
        // Nulling the reference makes a second destroy do nothing here.
        if (context != null && networkReceiver != null) {
            LogUtils.d(TAG, "NetworkState unregister");
            context.unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * Forwards directly on the caller's thread with no network or estimator check, unlike the show
     * methods.
     */
    public void updateBannerLayout(final int gravity, final int offsetY) {
        if (pluginManager != null) {
            pluginManager.updateBannerLayout(gravity, offsetY);
        }
    }

    /**
     * Gate order is network, then the general BANNER estimate, then a UI-thread show. Either
     * refusal only logs; no callback reports it.
     */
    public void showBannerAd(final Activity activity, final int bannerSize, final String eventType) {

        if (PluginTools.isNetworkAvailable()) {
            if (canShowGeneralAd(AdType.BANNER, eventType)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-checked inside the runnable because destroy may clear pluginManager
                        // before the posted task runs.
                        if (pluginManager != null) {
                            pluginManager.showBannerAd(activity, bannerSize, eventType);
                        }
                    }
                });
            }
        } else {
            LogUtils.e(TAG, "network is unavailable,can't show banner ad.");
            AdLog.error("network is unavailable,can't show banner ad.");
        }
    }

    /**
     * A refused estimate produces no listener call. Being offline reports onAdError with code 2004
     * on the UI thread.
     */
    public void showNativeAd(final Activity activity, final ViewGroup parent, final String eventType, final INativeAdListener listener) {

        if (PluginTools.isNetworkAvailable()) {
            if (canShowGeneralAd(AdType.NATIVE, eventType)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pluginManager != null) {
                            pluginManager.showNativeAd(activity, parent, eventType, listener);
                        }
                    }
                });
            }
        } else {
            LogUtils.e(TAG, "network is unavailable,can't show native ad.");
            AdLog.error("network is unavailable,can't show native ad.");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdError(2004, "network is unavailable,can't show native ad.");
                    }
                }
            });
        }
    }

    /**
     * Each of the two refusals reaches the listener on the UI thread: onAdFailed with a generic
     * message when the estimator refuses, and a network message when offline.
     */
    public void showSplashAd(final Activity activity, Class<Activity> clazz, final ViewGroup adParent
            , final int splashTimeout, final String eventType, final ISplashAdListener listener) {
        if (PluginTools.isNetworkAvailable()) {
            if (canShowGeneralAd(AdType.SPLASH, eventType)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pluginManager != null) {
                            pluginManager.showSplashAd(activity, clazz, adParent, splashTimeout, eventType, listener);
                        }
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdFailed("can't show splash ad.");
                        }
                    }
                });
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdFailed("network is unavailable,can't show splash ad.");
                    }
                }
            });
            AdLog.error("network is unavailable,can't show splash ad.");
        }
    }

    /**
     * No network or estimator gate. The request goes to the plugin manager on the UI thread
     * whenever the manager still exists.
     */
    public void showExitAd(final Activity activity, final String eventType, final IExitAdListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pluginManager != null) {
                    pluginManager.showExitAd(activity, eventType, listener);
                }
            }
        });
    }

    public void showInterstitialAd(final Activity activity, final String eventType, final boolean reward) {
        if (PluginTools.isNetworkAvailable()) {
            // A second request is dropped while the current callback type for INTERSTITIAL is
            // SHOW_AD.
            if (AdCallbackType.SHOW_AD.equals(ChannelCallbackHelper.getInstance().getCurrentCallbackType(AdType.INTERSTITIAL))) {
                LogUtils.w(TAG, "the interstitial is showing!,can't show interstitial ad again.");
                AdLog.error("the interstitial is showing!,can't show interstitial ad again.");
                return;
            }

            // reward selects the reward rules and showRewardInterstitialAd; otherwise the general
            // rules and showInterstitialAd apply.
            if (reward) {
                if (canShowRewardAd(AdType.INTERSTITIAL, eventType)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pluginManager != null) {
                                pluginManager.showRewardInterstitialAd(activity, eventType, reward);
                            }
                        }
                    });
                }
            } else {
                if (canShowGeneralAd(AdType.INTERSTITIAL, eventType)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pluginManager != null) {
                                pluginManager.showInterstitialAd(activity, eventType);
                            }
                        }
                    });
                }
            }
        } else {
            LogUtils.e(TAG, "network is unavailable,can't show interstitial ad.");
            AdLog.error("network is unavailable,can't show interstitial ad.");
        }
    }

    /**
     * Passes a null listener, so this path gives the caller no success or error callback.
     */
    public void showNativeAdWithSize(final Activity activity, final String eventType, final boolean showadImg, final int showadImgSize, final int x, final int y, final int align) {
        if (PluginTools.isNetworkAvailable()) {
            if (canShowGeneralAd(AdType.NATIVE, eventType)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pluginManager != null) {
                            pluginManager.showNativeAdWithSize(activity, eventType, showadImg, showadImgSize, x, y, align, null);
                        }
                    }
                });
            }
        } else {
            LogUtils.e(TAG, "network is unavailable,can't show native ad.");
            AdLog.error("network is unavailable,can't show native ad.");
        }
    }

    /**
     * Failure callbacks go through PluginTools.post rather than the activity: code 1707 when the
     * estimator refuses NATIVE_ICON, and 1701 when offline.
     */
    public void showNativeIconAd(final Activity activity, final String eventType, final boolean hasoutnativeicon, final int x, final int y, final int width, final int height, final INativeIconAdListener listener) {
        if (PluginTools.isNetworkAvailable()) {
            if (canShowGeneralAd(AdType.NATIVE_ICON, eventType)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pluginManager != null) {
                            pluginManager.showNativeIconAd(activity, eventType, hasoutnativeicon, x, y, width, height, listener);
                        }
                    }
                });
            } else {
                PluginTools.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdError(1707, "undefined on server.");
                        }
                    }
                });
            }
        } else {
            LogUtils.e(TAG, "network is unavailable,can't show native ad.");
            AdLog.error("network is unavailable,can't show native ad.");
            PluginTools.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdError(1701, "network is unavailable.");
                    }
                }
            });
        }
    }

    /**
     * context must be set before registerNetworkReceiver, which does nothing without it.
     * AdInitializer.init runs first, then the deferred update pass, the refresh timer and the
     * receiver.
     */
    public void init(Context context) {
        this.context = context;

        AdInitializer.init();
        scheduleCleanup();
        startPeriodicTask();
        registerNetworkReceiver();
    }

    /**
     * The log lines run at once; the plugin call runs later through PluginTools.post.
     */
    public void reportNativeAdShow(final View adView) {
        LogUtils.d(TAG, "onNativeAdShow");
        AdLog.info("onNativeAdShow");
        PluginTools.post(new Runnable() {
            @Override
            public void run() {
                if (pluginManager != null) {
                    pluginManager.onNativeAdShow(adView);
                }
            }
        });
    }

    /**
     * AdType.NONE is mapped to closeAd(null), and any other type passes through unchanged. The
     * close runs on the SDK instance's current activity. If that activity is null nothing is
     * closed, but the call is still logged.
     */
    public void closeAd(final AdType adType) {
        if (AresAdSdk.getInstance().getActivity() != null) {
            AresAdSdk.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pluginManager != null) {
                        if (adType == AdType.NONE) {
                            pluginManager.closeAd(null);
                        } else {
                            pluginManager.closeAd(adType);
                        }
                    }
                }
            });
        }

        LogUtils.d(TAG, "call close ad:" + adType);
        AdLog.info("call close ad:" + adType);
    }

    /**
     * Reports only whether adCache holds anything, with no network or estimator check.
     */
    public boolean hasPreloadedAd() {
        return adCache != null && adCache.hasCache();
    }

    /**
     * Uses the reward rules for INTERSTITIAL. It returns false when offline, refused, or after
     * destroy, and it logs the result on every call.
     */
    public boolean hasInterstitialAd(final Activity activity, final String eventType) {
        boolean result = false;
        if (PluginTools.isNetworkAvailable()) {
            if (canShowRewardAd(AdType.INTERSTITIAL, eventType)) {
                if (pluginManager != null) {
                    result = pluginManager.hasInterstitialAd(activity, eventType);
                }
            }
        }

        LogUtils.d(TAG, "hasInterstitialAd:eventType=" + eventType + ",result=" + result);
        AdLog.info("hasInterstitialAd:eventType=" + eventType + ",result=" + result);
        return result;
    }

    public void hideNativeAd() {
        LogUtils.d(TAG, "hideNativeAd");
        AdLog.info("hideNativeAd");
        PluginTools.post(new Runnable() {
            @Override
            public void run() {
                if (pluginManager != null) {
                    pluginManager.hideNativeAd();
                }
            }
        });
    }

    /**
     * Tries a rewarded video first and falls back to a rewarded interstitial. hasVideoAd repeats
     * the network and VIDEO reward checks before it asks the plugin manager.
     */
    public void showVideoAd(final Activity activity, final String eventType) {
        if (PluginTools.isNetworkAvailable()) {
            if (canShowRewardAd(AdType.VIDEO, eventType)) {
                if (hasVideoAd(activity, eventType)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pluginManager != null) {
                                pluginManager.showVideoAd(activity, eventType, true);
                            }
                        }
                    });
                } else if (PluginTools.invokeInterstitial() && PluginTools.isWhitelist() && canShowRewardAd(AdType.INTERSTITIAL, eventType)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pluginManager != null) {
                                pluginManager.showRewardInterstitialAd(activity, eventType, true);
                            }
                        }
                    });
                }
            } else if (PluginTools.invokeInterstitial() && PluginTools.isWhitelist() && canShowRewardAd(AdType.INTERSTITIAL, eventType)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pluginManager != null) {
                            pluginManager.showRewardInterstitialAd(activity, eventType, true);
                        }
                    }
                });
            }
        } else {
            LogUtils.e(TAG, "network is unavailable,can't show video ad.");
            AdLog.error("network is unavailable,can't show video ad.");
        }
    }

    /**
     * With reward true this follows showVideoAd's video-then-interstitial path but forwards the
     * caller's reward flag.
     */
    public void showRewardAd(final Activity activity, final String eventType, final boolean reward) {
        if (PluginTools.isNetworkAvailable()) {
            if (reward) {
                if (canShowRewardAd(AdType.VIDEO, eventType)) {
                    if (hasVideoAd(activity, eventType)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pluginManager != null) {
                                    pluginManager.showVideoAd(activity, eventType, reward);
                                }
                            }
                        });
                    } else if (PluginTools.invokeInterstitial() && PluginTools.isWhitelist() && canShowRewardAd(AdType.INTERSTITIAL, eventType)) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (pluginManager != null) {
                                    pluginManager.showRewardInterstitialAd(activity, eventType, reward);
                                }
                            }
                        });
                    }
                } else if (PluginTools.invokeInterstitial() && PluginTools.isWhitelist() && canShowRewardAd(AdType.INTERSTITIAL, eventType)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pluginManager != null) {
                                pluginManager.showRewardInterstitialAd(activity, eventType, reward);
                            }
                        }
                    });
                }
            } else {
                // With reward false only the general VIDEO estimate is checked and
                // showNormalVideoAd is used, with no interstitial fallback.
                if (canShowGeneralAd(AdType.VIDEO, eventType)) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pluginManager != null) {
                                pluginManager.showNormalVideoAd(activity, eventType);
                            }
                        }
                    });
                }
            }
        } else {
            LogUtils.e(TAG, "network is unavailable,can't show video ad.");
            AdLog.error("network is unavailable,can't show video ad.");
        }
    }

    public void reportNativeAdClick(final View adView) {
        LogUtils.d(TAG, "onNativeAdClick");
        AdLog.info("onNativeAdClick");
        // Like reportNativeAdShow, the click is forwarded later and is dropped if pluginManager is
        // null by then.
        PluginTools.post(new Runnable() {
            @Override
            public void run() {
                if (pluginManager != null) {
                    pluginManager.onNativeAdClick(adView);
                }
            }
        });
    }

    /**
     * Has no network check of its own; hasVideoAd and hasInterstitialAd each check the network and
     * the reward rules. Video wins when both ads are available. Interstitial is considered only
     * when both PluginTools flags are true, and NONE means neither ad is available.
     */
    public AdType getRewardAdType(Activity activity, String eventType) {
        AdType result = AdType.NONE;

        if (hasVideoAd(activity, eventType)) {
            result = AdType.VIDEO;
        } else if (PluginTools.invokeInterstitial() && PluginTools.isWhitelist() && hasInterstitialAd(activity, eventType)) {
            result = AdType.INTERSTITIAL;
        }

        LogUtils.d(TAG, "hasRewardAd:eventType=" + eventType + ",result=" + result);
        AdLog.info("hasRewardAd:eventType=" + eventType + ",result=" + result);
        return result;
    }

    public void hideNativeIconAd() {
        LogUtils.d(TAG, "hideNativeIconAd");
        AdLog.info("hideNativeIconAd");
        // Posted like hideNativeAd, so the hide happens later and is skipped if destroy has
        // cleared pluginManager first.
        PluginTools.post(new Runnable() {
            @Override
            public void run() {
                if (pluginManager != null) {
                    pluginManager.hideNativeIconAd();
                }
            }
        });
    }

    /**
     * pluginManager is set to null, the timer stopped and the receiver unregistered even if
     * destroy() on it throws an exception. After that, every show, has and hide call here becomes
     * a no-op or returns false.
     */
    public void destroy() {
        try {
            if (pluginManager != null) {
                pluginManager.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            pluginManager = null;
            // After this no further refresh ticks run. adCache and estimator are left in place.
            stopPeriodicTask();
            unregisterNetworkReceiver();
        }
    }

    /**
     * Checks three gates in order: network, the VIDEO reward estimate, and the plugin manager
     * being present. Any failing gate yields false. showVideoAd, showRewardAd and getRewardAdType
     * call it, so its log line appears on those paths too.
     */
    public boolean hasVideoAd(final Activity activity, final String eventType) {
        boolean result = false;
        if (PluginTools.isNetworkAvailable()) {
            if (canShowRewardAd(AdType.VIDEO, eventType)) {
                if (pluginManager != null) {
                    result = pluginManager.hasVideoAd(activity, eventType);
                }
            }
        }


        LogUtils.d(TAG, "hasVideoAd:eventType=" + eventType + ",result=" + result);
        AdLog.info("hasVideoAd:eventType=" + eventType + ",result=" + result);
        return result;
    }

    public boolean hasNativeAd(final Activity activity, final String eventType) {
        boolean result = false;
        if (PluginTools.isNetworkAvailable()) {
            // Uses the general rules for NATIVE, matching showNativeAd, whereas the video and
            // interstitial checks use the reward rules.
            if (canShowGeneralAd(AdType.NATIVE, eventType)) {
                if (pluginManager != null) {
                    result = pluginManager.hasNativeAd(activity, eventType);
                }
            }
        }

        LogUtils.d(TAG, "hasNativeAd:eventType=" + eventType + ",result=" + result);
        AdLog.info("hasNativeAd:eventType=" + eventType + ",result=" + result);
        return result;
    }

    /**
     * A non-static inner class, so it can read and update the controller's network fields and call
     * scheduleCleanup. onReceive runs on the main thread.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other actions are ignored; only connectivity changes touch the state.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                boolean currentNetworkAvailable = PluginTools.isNetworkAvailable();

                // Example: lastNetworkAvailable false, current true and networkRestored false
                // triggers the pass. The same drop-and-restore later is skipped because
                // networkRestored stays true.
                if (!lastNetworkAvailable && currentNetworkAvailable && !networkRestored) {
                    //网络恢复时，执行清理
                    scheduleCleanup();
                    networkRestored = true;
                }

                // Recorded on every connectivity broadcast, including those after the restore, so
                // the next comparison uses the latest reading.
                lastNetworkAvailable = currentNetworkAvailable;
            }
        }
    }

}

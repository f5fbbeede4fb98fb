/*
 * Owns the ad plugins and the ads on screen. update creates by reflection each plugin class named
 * in the strategy's plugins array, then loads every ad type the cache lacks; AdLoader asks the
 * plugins in list order and caches the first that fills. A show closes any ad of that type already
 * on screen, adds a fresh FrameLayout to the given parent, or none for full screen, hands it to
 * the plugin and posts a reload of that type to the worker. shownPlugins and shownContainers hold
 * at most one shown ad per type until closeNow removes it.
 */
package com.zeus.sdk.ad.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.IExitAdListener;
import com.zeus.sdk.ad.base.INativeAdListener;
import com.zeus.sdk.ad.base.INativeIconAdListener;
import com.zeus.sdk.ad.base.ISplashAdListener;
import com.zeus.sdk.ad.core.controller.strategy.AdCache;
import com.zeus.sdk.ad.core.controller.strategy.AdLoader;
import com.zeus.sdk.ad.tool.AdLog;
import com.zeus.sdk.ad.tool.PluginTools;
import com.zeus.sdk.tools.LogUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Creates the plugins that the strategy names, keeps the cache filled and shows the cached ads.
 * The shown ads are touched on the UI thread only.
 */
public class AdPluginManager {
    private static final String TAG = AdPluginManager.class.getName();
    private final AdCache adCache;
    private final AdLoader adLoader;
    /**
     * Copy-on-write, so a loader iterating it on the worker works on a stable snapshot while
     * update adds plugins.
     */
    private final List<IAdPlugin> plugins = new CopyOnWriteArrayList<>();
    /**
     * Unsynchronized EnumMaps, read and written in show, closeNow and the UI-thread runnables. A
     * full-screen ad maps to a null container.
     */
    private final Map<AdType, IAdPlugin> shownPlugins = new EnumMap<>(AdType.class);
    private final Map<AdType, View> shownContainers = new EnumMap<>(AdType.class);
    /**
     * Volatile because updateBannerLayout may write from any thread while bannerParams reads on
     * the UI thread. The offset starts at 0.
     */
    private volatile int bannerGravity = Gravity.BOTTOM;
    private volatile int bannerOffsetY;

    public AdPluginManager(AdCache adCache, AdLoader adLoader) {
        this.adCache = adCache;
        this.adLoader = adLoader;
    }

    /**
     * Creates each plugin that the strategy names and that is not yet made, then loads each ad
     * type that the cache lacks.
     */
    public void update() {
        JSONArray names = PluginTools.getStrategy().optJSONArray("plugins");
        // A missing or non-array plugins key leaves names null and skips creation, but the load
        // below still runs with the plugins already made.
        for (int i = 0; names != null && i < names.length(); i++) {
            String name = names.optString(i);
            boolean made = false;
            for (IAdPlugin plugin : plugins) {
                // Matches by exact class name, so a name listed twice, or made by an earlier
                // update, yields a single instance.
                made |= plugin.getClass().getName().equals(name);
            }
            if (!made) {
                try {
                    // Needs a no-argument constructor that can be called from here. Any reflection
                    // failure, or a class that is not an IAdPlugin, is logged and the next name is
                    // tried.
                    plugins.add((IAdPlugin) Class.forName(name).getDeclaredConstructor().newInstance());
                } catch (Exception e) {
                    LogUtils.e(TAG, "can't create plugin " + name + ":" + e);
                    AdLog.error("can't create plugin " + name + ":" + e);
                }
            }
        }
        // Only types without a fresh cached ad are loaded. This runs on the caller's thread and
        // blocks on each plugin's loadAd.
        load(true);
    }

    public void periodicRefresh() {
        PluginTools.post(new Runnable() {
            @Override
            public void run() {
                // Reloads every type on the worker, replacing ads that are still fresh. The task
                // is dropped if the worker was never started.
                load(false);
            }
        });
    }

    private void load(boolean missingOnly) {
        for (AdType adType : AdType.values()) {
            // With missingOnly, a type is skipped only when the cache holds an ad younger than an
            // hour, so an expired entry counts as missing. Example: a VIDEO ad cached 61 minutes
            // ago is reloaded, one cached 5 minutes ago is not.
            if (adType != AdType.NONE && !(missingOnly && adCache.get(adType) != null)) {
                adLoader.load(plugins, adType, adCache);
            }
        }
    }

    /**
     * Takes the type's ad out of the cache and lets its plugin show it in a new container inside
     * parent, or full screen when parent is null. The next ad of that type is then loaded.
     */
    private boolean show(Activity activity, final AdType adType, ViewGroup parent, ViewGroup.LayoutParams params, Bundle extras) {
        // Null both when nothing was loaded and when the ad is older than an hour.
        IAdPlugin plugin = adCache.get(adType);
        if (plugin == null) {
            LogUtils.w(TAG, "no " + adType + " ad loaded, can't show it.");
            AdLog.error("no " + adType + " ad loaded, can't show it.");
            return false;
        }
        // Removed before showing, so a second call cannot show the same loaded ad again; it fails
        // until the reload below fills the cache.
        adCache.remove(adType);
        // Closes and detaches the ad of this type already on screen, keeping one shown ad per
        // type.
        closeNow(adType);
        FrameLayout container = null;
        if (parent != null) {
            container = new FrameLayout(activity);
            // With a null parent no container is made and the plugin shows full screen; params may
            // then be null.
            parent.addView(container, params);
        }
        shownPlugins.put(adType, plugin);
        shownContainers.put(adType, container);
        // The result is true once the plugin has been called; the plugin's own outcome is not
        // reported back.
        plugin.showAd(activity, adType, container, extras);
        PluginTools.post(new Runnable() {
            @Override
            public void run() {
                // The refill runs on the worker with the plugin list as it is then.
                adLoader.load(plugins, adType, adCache);
            }
        });
        return true;
    }

    /**
     * Does nothing when no ad of this type is shown, as both removes return null. The container is
     * detached only while it still has a parent.
     */
    private void closeNow(AdType adType) {
        IAdPlugin plugin = shownPlugins.remove(adType);
        View container = shownContainers.remove(adType);
        if (plugin != null) {
            plugin.closeAd(adType);
        }
        if (container != null && container.getParent() != null) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
    }

    private void runOnUiThread(Runnable runnable) {
        Activity activity = AresAdSdk.getInstance().getActivity();
        if (activity != null) {
            // Activity.runOnUiThread runs the task at once when already on the UI thread and posts
            // it otherwise. Before init there is no activity and the task is dropped.
            activity.runOnUiThread(runnable);
        }
    }

    private FrameLayout.LayoutParams bannerParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, bannerGravity);
        // Only the vertical part of the gravity picks the margin: TOP puts the offset on top,
        // BOTTOM, CENTER_VERTICAL or none on the bottom. Example: TOP with offset 30 gives
        // topMargin 30; the default BOTTOM with offset 0 gives no margin.
        if ((bannerGravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            params.topMargin = bannerOffsetY;
        } else {
            params.bottomMargin = bannerOffsetY;
        }
        return params;
    }

    public void updateBannerLayout(int gravity, int offsetY) {
        // Stored first, so later banner shows use the new layout even when no banner is up now.
        bannerGravity = gravity;
        bannerOffsetY = offsetY;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null when no banner is on screen; the new values then wait for the next show.
                View banner = shownContainers.get(AdType.BANNER);
                if (banner != null) {
                    banner.setLayoutParams(bannerParams());
                }
            }
        });
    }

    public void showBannerAd(Activity activity, int bannerSize, String eventType) {
        Bundle extras = new Bundle();
        extras.putInt("bannerSize", bannerSize);
        // Added to the activity's content frame; the plugin gets the bannerSize through the
        // extras.
        show(activity, AdType.BANNER, activity.findViewById(android.R.id.content), bannerParams(), extras);
    }

    public void showNativeAd(Activity activity, ViewGroup parent, String eventType, INativeAdListener listener) {
        // The container fills parent. The listener hears onAdShow, or error 2001 when no native ad
        // is cached.
        onNativeShown(show(activity, AdType.NATIVE, parent, new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT), new Bundle()), listener);
    }

    public void showNativeAdWithSize(Activity activity, String eventType, boolean showadImg, int showadImgSize, int x, int y, int align, INativeAdListener listener) {
        // Wrap-content at gravity align, with x and y as left and top margins. The extras carry
        // the image flag and size for the plugin.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, align);
        params.leftMargin = x;
        params.topMargin = y;
        Bundle extras = new Bundle();
        extras.putBoolean("showadImg", showadImg);
        extras.putInt("showadImgSize", showadImgSize);
        onNativeShown(show(activity, AdType.NATIVE, activity.findViewById(android.R.id.content), params, extras), listener);
    }

    private void onNativeShown(boolean shown, INativeAdListener listener) {
        if (listener != null) {
            if (shown) {
                listener.onAdShow();
            } else {
                listener.onAdError(2001, "no native ad.");
            }
        }
    }

    public void showNativeIconAd(Activity activity, String eventType, boolean hasoutnativeicon, int x, int y, int width, int height, INativeIconAdListener listener) {
        // Exact width and height with x and y as left and top margins in the content frame. No
        // cached icon gives error 1702.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.leftMargin = x;
        params.topMargin = y;
        Bundle extras = new Bundle();
        extras.putBoolean("hasoutnativeicon", hasoutnativeicon);
        boolean shown = show(activity, AdType.NATIVE_ICON, activity.findViewById(android.R.id.content), params, extras);
        if (listener != null) {
            if (shown) {
                listener.onAdShow();
            } else {
                listener.onAdError(1702, "no native icon ad.");
            }
        }
    }

    /**
     * The splash shows for splashTimeout ms, then clazz starts and the splash activity finishes.
     */
    public void showSplashAd(final Activity activity, final Class<Activity> clazz, ViewGroup adParent, int splashTimeout, String eventType, ISplashAdListener listener) {
        // Without a cached splash the listener, if any, gets onAdFailed and nothing is scheduled,
        // so clazz is not started here.
        if (!show(activity, AdType.SPLASH, adParent, new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT), new Bundle())) {
            if (listener != null) {
                listener.onAdFailed("no splash ad.");
            }
            return;
        }
        // Runs on the main looper after splashTimeout ms even if the splash was closed earlier;
        // closeNow is then a no-op.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                closeNow(AdType.SPLASH);
                // Starts clazz from the splash activity and finishes that same activity, not the
                // one stored in the SDK.
                activity.startActivity(new Intent(activity, clazz));
                activity.finish();
            }
        }, splashTimeout);
    }

    /**
     * Shows a native ad in a dialog whose OK button exits; without a native ad the game exits at once.
     */
    public void showExitAd(Activity activity, String eventType, final IExitAdListener listener) {
        // The ad's container goes inside this frame, which then becomes the dialog's view.
        FrameLayout content = new FrameLayout(activity);
        // This uses the NATIVE slot, so a native ad already on screen elsewhere is closed by show
        // first.
        if (!show(activity, AdType.NATIVE, content, new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT), new Bundle())) {
            if (listener != null) {
                listener.onExit();
            }
            return;
        }
        // OK calls onExit; Cancel or back only dismiss. Every dismissal, OK included, closes the
        // native ad and detaches its container.
        new AlertDialog.Builder(activity)
                .setView(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onExit();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        closeNow(AdType.NATIVE);
                    }
                })
                .show();
    }

    public void showInterstitialAd(Activity activity, String eventType) {
        showFullScreen(activity, AdType.INTERSTITIAL, false);
    }

    public void showRewardInterstitialAd(Activity activity, String eventType, boolean reward) {
        showFullScreen(activity, AdType.INTERSTITIAL, reward);
    }

    public void showVideoAd(Activity activity, String eventType, boolean reward) {
        showFullScreen(activity, AdType.VIDEO, reward);
    }

    public void showNormalVideoAd(Activity activity, String eventType) {
        showFullScreen(activity, AdType.VIDEO, false);
    }

    private void showFullScreen(Activity activity, AdType adType, boolean reward) {
        Bundle extras = new Bundle();
        extras.putBoolean("reward", reward);
        // Null parent and params make show go full screen; the reward flag reaches the plugin in
        // the extras.
        show(activity, adType, null, null, extras);
    }

    public boolean hasInterstitialAd(Activity activity, String eventType) {
        // True only for a cached ad younger than an hour; a shown ad stops counting until its
        // reload lands.
        return adCache.get(AdType.INTERSTITIAL) != null;
    }

    public boolean hasVideoAd(Activity activity, String eventType) {
        return adCache.get(AdType.VIDEO) != null;
    }

    public boolean hasNativeAd(Activity activity, String eventType) {
        return adCache.get(AdType.NATIVE) != null;
    }

    public void onNativeAdShow(View adView) {
        ChannelCallbackHelper.getInstance().onCallback(AdType.NATIVE, AdCallbackType.SHOW_AD);
    }

    public void onNativeAdClick(View adView) {
        ChannelCallbackHelper.getInstance().onCallback(AdType.NATIVE, AdCallbackType.CLICK_AD);
    }

    public void hideNativeAd() {
        closeAd(AdType.NATIVE);
    }

    public void hideNativeIconAd() {
        closeAd(AdType.NATIVE_ICON);
    }

    /**
     * Closes the shown ad of this type, or every shown ad when adType is null.
     */
    public void closeAd(final AdType adType) {
        // The closing runs on the UI thread, at once when called there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adType != null) {
                    closeNow(adType);
                } else {
                    // Iterates a copy because closeNow removes keys from shownPlugins inside the
                    // loop.
                    for (AdType shown : new ArrayList<>(shownPlugins.keySet())) {
                        closeNow(shown);
                    }
                }
            }
        });
    }

    /**
     * Closes every shown ad and drops the plugins with the ads they loaded.
     */
    public void destroy() {
        // Shown ads close on the UI thread, possibly after this method returns, while the plugin
        // list and every cache entry are cleared right away.
        closeAd(null);
        plugins.clear();
        for (AdType adType : AdType.values()) {
            adCache.remove(adType);
        }
    }
}

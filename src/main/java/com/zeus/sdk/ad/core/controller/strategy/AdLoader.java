package com.zeus.sdk.ad.core.controller.strategy;

import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.plugin.IAdPlugin;
import com.zeus.sdk.ad.tool.AdLog;
import com.zeus.sdk.tools.LogUtils;

import java.util.List;

public class AdLoader {
    private static final String TAG = AdLoader.class.getName();

    /**
     * Asks the plugins in order and caches the first that loads an ad of this type.
     */
    public void load(List<IAdPlugin> plugins, AdType adType, AdCache cache) {
        // List order is priority. Once a plugin loads, later plugins are not asked. If none loads,
        // the cache keeps whatever it held for this type.
        for (IAdPlugin plugin : plugins) {
            if (plugin.loadAd(adType)) {
                cache.put(adType, plugin);
                return;
            }
        }
        LogUtils.w(TAG, "no plugin loaded ad:" + adType);
        AdLog.error("no plugin loaded ad:" + adType);
    }
}

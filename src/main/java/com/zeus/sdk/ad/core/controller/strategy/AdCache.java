package com.zeus.sdk.ad.core.controller.strategy;

import android.os.SystemClock;

import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.plugin.IAdPlugin;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Loaded ads, one per type, with the plugin that loaded each and when. The worker writes, the UI
 * thread reads.
 */
public class AdCache {
    /**
     * One hour in ms: 60 * 60 * 1000 = 3,600,000. Ages use elapsedRealtime, so wall-clock changes
     * do not move them.
     */
    private static final long MAX_AGE = 60 * 60 * 1000;
    private final Map<AdType, IAdPlugin> plugins = new EnumMap<>(AdType.class);
    private final Map<AdType, Long> loadTimes = new EnumMap<>(AdType.class);

    /**
     * A second put for a type replaces the older ad and restarts its age.
     */
    public synchronized void put(AdType adType, IAdPlugin plugin) {
        plugins.put(adType, plugin);
        loadTimes.put(adType, SystemClock.elapsedRealtime());
    }

    /**
     * Returns the plugin holding a loaded ad of this type, or null when none is younger than an hour.
     */
    public synchronized IAdPlugin get(AdType adType) {
        Long loadTime = loadTimes.get(adType);
        // An ad exactly an hour old is still served; only a longer age hides it. Expired entries
        // stay in the maps until update or remove drops them.
        if (loadTime == null || SystemClock.elapsedRealtime() - loadTime > MAX_AGE) {
            return null;
        }
        return plugins.get(adType);
    }

    public synchronized void remove(AdType adType) {
        plugins.remove(adType);
        loadTimes.remove(adType);
    }

    /**
     * Also counts entries past the hour that update has not yet dropped.
     */
    public synchronized boolean hasCache() {
        return !plugins.isEmpty();
    }

    /**
     * Drops the ads older than an hour.
     */
    public synchronized void update() {
        Iterator<Map.Entry<AdType, Long>> iterator = loadTimes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<AdType, Long> entry = iterator.next();
            if (SystemClock.elapsedRealtime() - entry.getValue() > MAX_AGE) {
                // Both maps change together, so a type never keeps a plugin without a load time.
                plugins.remove(entry.getKey());
                // Removed through the iterator so the walk over loadTimes stays valid.
                iterator.remove();
            }
        }
    }
}

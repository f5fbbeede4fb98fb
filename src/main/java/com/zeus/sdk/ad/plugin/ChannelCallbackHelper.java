/*
 * Singleton that records, per ad type, the latest callback reported (shown, clicked or closed) and
 * logs each report. getCurrentCallbackType reads it back, null before any report for that type.
 */
package com.zeus.sdk.ad.plugin;

import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.tool.AdLog;
import com.zeus.sdk.tools.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ChannelCallbackHelper {
    private static final String TAG = ChannelCallbackHelper.class.getName();
    private static final ChannelCallbackHelper INSTANCE = new ChannelCallbackHelper();
    /**
     * ConcurrentHashMap lets reports arrive from any thread; it rejects null keys and values, so a
     * null argument throws.
     */
    private final Map<AdType, AdCallbackType> callbackTypes = new ConcurrentHashMap<>();

    public static ChannelCallbackHelper getInstance() {
        return INSTANCE;
    }

    public void onCallback(AdType adType, AdCallbackType callbackType) {
        // Only the latest callback per type is kept; each report overwrites the one before.
        callbackTypes.put(adType, callbackType);
        LogUtils.d(TAG, "callback:" + adType + " " + callbackType);
        AdLog.info("callback:" + adType + " " + callbackType);
    }

    public AdCallbackType getCurrentCallbackType(AdType adType) {
        return callbackTypes.get(adType);
    }
}

/*
 * Decides whether an ad request may go ahead. update blocks while it reads the whole strategy JSON
 * from the SDK's server URL into PluginTools. Each estimate looks the event name up in that
 * document's general or reward rule set under the ad type, then asks AdCache for a loaded ad
 * younger than an hour. A refusal is written with its reason to both logs.
 */
package com.zeus.sdk.ad.core.controller.strategy;

import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.tool.AdLog;
import com.zeus.sdk.ad.tool.PluginTools;
import com.zeus.sdk.tools.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class AdEstimator {
    private static final String TAG = AdEstimator.class.getName();
    private final AdCache adCache;

    public AdEstimator(AdCache adCache) {
        this.adCache = adCache;
    }

    /**
     * Reads the strategy from the ad server. On failure the old strategy stays.
     */
    public void update() {
        String serverUrl = AresAdSdk.getInstance().getServerUrl();
        try (InputStream in = new URL(serverUrl).openStream()) {
            // \\A matches only at the start of input, so next() returns the whole stream as one
            // token.
            PluginTools.setStrategy(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
            LogUtils.d(TAG, "strategy updated from " + serverUrl);
        } catch (Exception e) {
            LogUtils.e(TAG, "strategy update failed:" + e);
            AdLog.error("strategy update failed:" + e);
        }
    }

    public boolean estimateGeneralAd(AdType adType, String eventType) {
        return estimate("general", adType, eventType);
    }

    public boolean estimateRewardAd(AdType adType, String eventType) {
        return estimate("reward", adType, eventType);
    }

    /**
     * True when the rule set lists eventType under the ad type and an ad of that type is loaded.
     */
    private boolean estimate(String ruleSet, AdType adType, String eventType) {
        JSONObject rules = PluginTools.getStrategy().optJSONObject(ruleSet);
        JSONArray events = rules != null ? rules.optJSONArray(adType.name()) : null;
        boolean listed = false;
        // Scans every entry without stopping early. A missing rule set or type key leaves listed
        // false. Example with the test rules: reward VIDEO holds ['revive'], so 'revive' is listed
        // and 'bonus' is not.
        for (int i = 0; events != null && i < events.length(); i++) {
            listed |= events.optString(i).equals(eventType);
        }
        String reason = null;
        // The rule check comes first, so an unlisted event reports that reason even when no ad is
        // loaded either.
        if (!listed) {
            reason = eventType + " is not allowed for " + adType + " in " + ruleSet + " rules";
        } else if (adCache.get(adType) == null) {
            reason = "no " + adType + " ad loaded";
        }
        if (reason != null) {
            LogUtils.w(TAG, "estimate refused: " + reason);
            AdLog.error("estimate refused: " + reason);
        }
        return reason == null;
    }
}

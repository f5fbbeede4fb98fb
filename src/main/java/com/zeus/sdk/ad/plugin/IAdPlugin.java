package com.zeus.sdk.ad.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.zeus.sdk.ad.base.AdType;

/**
 * The ad network behind a plugin.
 */
public interface IAdPlugin {
    /**
     * Returns true when an ad of this type is loaded; the loader then caches this plugin.
     */
    boolean loadAd(AdType adType);

    /**
     * Shows the loaded ad inside container, or full screen when container is null.
     */
    void showAd(Activity activity, AdType adType, ViewGroup container, Bundle extras);

    void closeAd(AdType adType);
}

/*
 * Keeps a reference to the AdPluginManager passed to its constructor.
 */
package com.zeus.sdk.ad.core.controller.queue;

import com.zeus.sdk.ad.plugin.AdPluginManager;

public class AdRequestQueue {
    private final AdPluginManager pluginManager;

    public AdRequestQueue(AdPluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }
}

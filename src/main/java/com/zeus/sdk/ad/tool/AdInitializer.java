/*
 * Starts the shared ad worker thread held by PluginTools.
 */
package com.zeus.sdk.ad.tool;

public class AdInitializer {

    public static void init() {
        PluginTools.start();
    }
}

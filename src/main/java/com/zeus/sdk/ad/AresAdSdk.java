/*
 * Process-wide singleton that holds the game's Activity, the strategy URL and the AdController
 * built by init. Other classes read these back through getInstance, for instance the activity for
 * UI work and the URL for the strategy read.
 */
package com.zeus.sdk.ad;

import android.app.Activity;

import com.zeus.sdk.ad.controller.AdController;

public class AresAdSdk {
    private static final AresAdSdk INSTANCE = new AresAdSdk();
    private Activity activity;
    private String serverUrl;
    private AdController adController;

    public static AresAdSdk getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the SDK: the strategy is read from serverUrl, an http: or file: URL.
     */
    public void init(Activity activity, String serverUrl) {
        this.activity = activity;
        this.serverUrl = serverUrl;
        // The activity and URL are stored first, so anything the new controller reads through
        // getInstance during its init already sees them. Each call builds a fresh controller.
        adController = new AdController();
        adController.init(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public AdController getAdController() {
        return adController;
    }
}

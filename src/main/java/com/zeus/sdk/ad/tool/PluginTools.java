/*
 * Static state shared by the ad code: one worker HandlerThread with its Handler, on which
 * background tasks queue, and the current strategy JSON that the estimator, the plugin manager and
 * the flag readers consult. start must have run before post does anything; until then posted tasks
 * are dropped. Strategy reads and writes share the class lock, so each thread gets the latest
 * document.
 */
package com.zeus.sdk.ad.tool;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;

import com.zeus.sdk.ad.AresAdSdk;

import org.json.JSONObject;

public class PluginTools {
    private static HandlerThread workerThread;
    private static Handler handler;
    /**
     * Starts as an empty object, so before the first successful read there are no rules and both
     * flags are false.
     */
    private static JSONObject strategy = new JSONObject();

    /**
     * Starts a fresh worker thread; a previous one quits once its pending work is done.
     */
    static synchronized void start() {
        if (workerThread != null) {
            // quitSafely still runs messages already due but drops delayed ones, so delayed posts
            // on the old worker are lost.
            workerThread.quitSafely();
        }
        workerThread = new HandlerThread("ad-worker");
        workerThread.start();
        // getLooper waits until the new thread has prepared its looper.
        handler = new Handler(workerThread.getLooper());
    }

    public static void post(Runnable runnable) {
        post(runnable, 0);
    }

    public static synchronized void post(Runnable runnable, long delayMillis) {
        if (handler != null) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    public static boolean isNetworkAvailable() {
        Activity activity = AresAdSdk.getInstance().getActivity();
        if (activity == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static synchronized JSONObject getStrategy() {
        return strategy;
    }

    public static synchronized void setStrategy(JSONObject strategy) {
        PluginTools.strategy = strategy;
    }

    public static boolean invokeInterstitial() {
        // optBoolean gives false when the key is absent or not a boolean, as with a strategy that
        // holds only rules.
        return getStrategy().optBoolean("invokeInterstitial");
    }

    public static boolean isWhitelist() {
        return getStrategy().optBoolean("whitelist");
    }
}

/*
 * Receives a message when no splash ad could be shown.
 */
package com.zeus.sdk.ad.base;

public interface ISplashAdListener {
    void onAdFailed(String msg);
}

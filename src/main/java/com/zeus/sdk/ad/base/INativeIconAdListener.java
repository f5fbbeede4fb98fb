/*
 * Hears whether a native icon ad was shown, or an error code.
 */
package com.zeus.sdk.ad.base;

public interface INativeIconAdListener {
    void onAdShow();

    void onAdError(int code, String msg);
}

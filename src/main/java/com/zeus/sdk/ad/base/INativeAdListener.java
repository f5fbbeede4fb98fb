/*
 * Hears whether a native ad was shown, or an error code.
 */
package com.zeus.sdk.ad.base;

public interface INativeAdListener {
    void onAdShow();

    void onAdError(int code, String msg);
}

/*
 * Ad formats; NONE names no format and AdPluginManager never loads it.
 */
package com.zeus.sdk.ad.base;

public enum AdType {
    NONE, BANNER, INTERSTITIAL, VIDEO, SPLASH, NATIVE, NATIVE_ICON
}

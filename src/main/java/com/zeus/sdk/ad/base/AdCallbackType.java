/*
 * Kinds of ad event recorded by ChannelCallbackHelper: shown, clicked, closed.
 */
package com.zeus.sdk.ad.base;

public enum AdCallbackType {
    SHOW_AD, CLICK_AD, CLOSE_AD
}

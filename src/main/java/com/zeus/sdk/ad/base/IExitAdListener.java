/*
 * Told when the game should exit after the exit-ad flow.
 */
package com.zeus.sdk.ad.base;

public interface IExitAdListener {
    void onExit();
}

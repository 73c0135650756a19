/*
 * Single callback with no arguments, run for game exit.
 */
package com.sybevio.app.sdk.framework;

public interface PoolExitListener {
    void onExitGame();
}

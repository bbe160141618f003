package com.lansosdk.LanSongAe;

/**
 * Cancels loading AE json.
 */
public interface LSOLoadAeCancellable {

    /** Stops the load; true when it was still running. */
    boolean cancel(boolean mayInterruptIfRunning);
}

package com.lansosdk.LanSongAe;

/**
 * Cancels loading AE json.
 */
public interface LSOLoadAeCancellable {
}

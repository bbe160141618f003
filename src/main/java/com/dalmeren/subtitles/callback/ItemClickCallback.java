/*
 * Passes a tapped item's position and the item, untyped, to a listener.
 */
package com.dalmeren.subtitles.callback;

public interface ItemClickCallback {
    void onItemClick(int position, Object item);
}

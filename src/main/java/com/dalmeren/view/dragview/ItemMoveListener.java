/*
 * Receives item moves and swipe removals, by adapter position, from the touch helper.
 */
package com.dalmeren.view.dragview;

public interface ItemMoveListener {
    boolean moveItem(int fromPosition, int toPosition);
    void removeItem(int position);
}

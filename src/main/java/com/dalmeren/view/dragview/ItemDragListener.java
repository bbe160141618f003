/*
 * Implemented by view holders to hear when a drag starts and ends.
 */
package com.dalmeren.view.dragview;

public interface ItemDragListener {
    void onDragStart();

    void onDragEnd();
}

/*
 * Callback for a click on a list item, given its position and data.
 */
package com.dalmeren.view;

public interface ItemClickListener<T> {
    /**
     * Item Click事件
     */
    void onItemClick(int position,T object);
}

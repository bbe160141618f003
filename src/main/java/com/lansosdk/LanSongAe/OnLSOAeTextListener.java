/*
 * Callback that maps one text string to the text shown in its place.
 */
package com.lansosdk.LanSongAe;

public interface OnLSOAeTextListener {
    String getReplacementText(String text);
}

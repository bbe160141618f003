package com.lansosdk.LanSongAe.util;

/**
 * Lib.
 */
public class LibLoader {
}

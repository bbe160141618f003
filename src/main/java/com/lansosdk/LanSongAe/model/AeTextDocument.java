package com.lansosdk.LanSongAe.model;

/**
 * Text.
 */
public class AeTextDocument {
}

package com.lansosdk.box;

/**
 * Audio.
 */
public class LanSongAudio {
}

package com.lansosdk.box;

/**
 * Audio recorded alongside a draw pad.
 */
public class AudioLine {
}

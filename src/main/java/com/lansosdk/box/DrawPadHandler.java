package com.lansosdk.box;

/**
 * Handler of a draw pad thread.
 */
public class DrawPadHandler extends android.os.Handler {
}

package com.lansosdk.box;

/**
 * Refreshes a view layer's layout.
 */
final class RefreshHandler extends android.os.Handler {
}

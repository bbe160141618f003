package com.lansosdk.box;

import java.util.List;

/**
 * Called on each draw of an adjust animation with its filters and progress.
 */
public interface OnLanSongSDKAdjustAnimationListener {
	/**
	 * filters is an untyped List; cast its elements before use.
	 */
	void onAdjustAnimation(List filters, float progress);
}

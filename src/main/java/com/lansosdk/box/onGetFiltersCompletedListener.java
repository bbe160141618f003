package com.lansosdk.box;

/**
 * Called when all filtered bitmaps are out.
 */
public interface onGetFiltersCompletedListener {
	/**
	 * v is the run that finished; no more bitmaps follow this call.
	 */
	void onCompleted(BitmapGetFilters v);
}

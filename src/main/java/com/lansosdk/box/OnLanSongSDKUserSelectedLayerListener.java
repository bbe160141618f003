package com.lansosdk.box;

/**
 * Called when the user touches a layer in the view.
 */
public interface OnLanSongSDKUserSelectedLayerListener {
	/**
	 * onSelected gets the touched layer; onCancel carries no layer at all.
	 */
	void onSelected(LSOLayer layer);
	void onCancel();
}

package com.lansosdk.box;

/**
 * Assets.
 */
public class AssetRecycler {
}

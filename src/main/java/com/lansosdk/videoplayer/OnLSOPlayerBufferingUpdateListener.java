package com.lansosdk.videoplayer;

public interface OnLSOPlayerBufferingUpdateListener {
}
